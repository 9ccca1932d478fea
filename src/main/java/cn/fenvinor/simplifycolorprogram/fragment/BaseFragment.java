package cn.fenvinor.simplifycolorprogram.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;

/**
 * A settings page of the simplified editor: it knows its host and names its tab.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The editor that hosts the pages. It is shared by all pages, so a page made while the area
     * style changes can name its tab (getTitle) before it is attached.
     */
    protected static SimplifyColorProgramActivity mContext;

    @Override
    public void onAttach(Context context) {
        mContext = (SimplifyColorProgramActivity) context;
        super.onAttach(context);
    }

    /** The tab label of this page. */
    public abstract String getTitle();
}
