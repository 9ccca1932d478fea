/*
 * Shows the thumbnail grid for device images outside DCIM or Camera paths.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.throwafling;

public class FcLocalFragment extends BaseThrowFlingFragment {
    @Override
    protected void setBrowseType() {
        browse_type = BROWSE_TYPE.LOCAL;
    }
}
