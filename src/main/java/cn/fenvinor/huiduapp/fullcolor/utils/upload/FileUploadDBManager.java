/*
 * Declares an empty public class with no fields, methods or shared state.
 */
package cn.fenvinor.huiduapp.fullcolor.utils.upload;

public class FileUploadDBManager {
}
