/*
 * Shows the thumbnail grid for camera images, those with DCIM or Camera paths.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.throwafling;

public class FcAlbumFragment extends BaseThrowFlingFragment {
    @Override
    protected void setBrowseType() {
        browse_type = BROWSE_TYPE.ALBUM;
    }

}
