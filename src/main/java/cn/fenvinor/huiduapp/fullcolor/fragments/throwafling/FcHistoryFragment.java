/*
 * Shows the thumbnail grid filled from the saved click history.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.throwafling;

public class FcHistoryFragment extends BaseThrowFlingFragment {

    @Override
    protected void setBrowseType() {
        browse_type = BROWSE_TYPE.HISTORY;
    }

}
