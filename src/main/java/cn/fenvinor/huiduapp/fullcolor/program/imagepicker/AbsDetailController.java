/*
 * Base for a detail view that shows a list of picker items from a given position and can be taken
 * off the parent it was built with; subclasses get the delegate from setDelegate and are told of
 * pause and resume.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * 详情控制者
 */
public abstract class AbsDetailController {

    protected Context mContext;
    protected ViewGroup mParent;
    protected ImagePickerDelegate mDelegate;

    public AbsDetailController(Context context, ViewGroup parent) {
        mParent = parent;
        mContext = context;
    }

    public void setDelegate(ImagePickerDelegate delegate) {
        this.mDelegate = delegate;
    }

    public abstract void onPause();

    public abstract void onResume();

    /**
     * 显示资源
     */
    public abstract void display(List<PickerItemModel> itemModels, int position);

    public abstract void remove();
}
