/*
 * Data for one picker entry: path, name, preview paths, and the selection and video flags, with
 * equality by path.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

public class PickerItemModel {
    /**
     * 资源路径
     */
    public String path;
    /**
     * 资源预览路径
     */
    public String preview;
    /**
     * 资源名称
     */
    public String name;
    /**
     * 资源是否被选中
     */
    public boolean isSelected;
    /**
     * 此资源是否是视频类型
     */
    public boolean isVideo;
    /**
     * 视频预览图路径
     */
    public String videoPreview;

    @Override
    public boolean equals(Object o) {
        // Equality uses path alone, so two models for the same file match even if their selection
        // differs; the receiver's path must be non-null.
        return o != null && o instanceof PickerItemModel && path.equals(((PickerItemModel) o).path);
    }
}
