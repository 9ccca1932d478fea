/*
 * Declares a program page fragment that adds nothing to BaseProgramFragment.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

public class FcWebSendFragment extends BaseProgramFragment {
}
