/*
 * Edits one image area through a two-tab settings page: a picture tab (preview, pixel size,
 * keep-aspect switch, pick button) and an effects tab (no-effects switch and show, clear, speed
 * and stop rows). createView builds the widgets and adapters; onEnter must run next, binding the
 * ImageAreaView passed as its first argument and filling the widgets from it. The listeners then
 * write changes straight into that area. Option rows push a shared list page or the hold-time page
 * with a request code, and onResult maps the returned position back through the same adapter.
 * Picking a new image goes through onConfirm, which loads the bitmap via ImageLoader callbacks and
 * starts LoadImageInfoTask to show the resolution and lock effects for GIFs.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.program.FcImagePickerFragment;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.ImagePickerCallBack;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.PickerItemModel;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.HoldTimePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.ListViewPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.SpecialEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.FrameEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.IndexedEnumAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.constant.TransitionEffect;
import com.galtedex.fullcolorprogram.constant.ShowEffect;
import com.galtedex.fullcolorprogram.text.UriUtils;
import com.galtedex.fullcolorprogram.view.widget.ImageAreaView;
import com.fenvinor.applibs.common.util.ImageUtils;
import com.fenvinor.applibs.common.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageSettingPage extends TabViewSettingPage implements CustomSwitch.OnCheckedChangeListener,
        View.OnClickListener, ImagePickerCallBack, ImageLoadingListener {

    /**
     * Tab title string ids, index-aligned with views: 0 is the picture tab, 1 the effects tab.
     */
    private int[] titles = new int[]{R.string.picture, R.string.effects};
    /**
     * Stays null until createView fills it, which getTabViewCount and getTabView check for.
     */
    private View[] views;

    private ImageView selectImageView;
    private Button selectImage;
    private CustomSwitch aspectRatioSwitch;
    private TextView mTxtImageReolution;
    private LinearLayout lltKeepAspect;

    /**
     * Passed to the pushed option pages and matched in onResult to tell which setting a returned
     * result belongs to.
     */
    private static final int REQUEST_CODE_IMAGE_EFFECT = 1;
    private static final int REQUEST_CODE_IMAGE_CLEAR_EFFECT = 2;
    private static final int REQUEST_CODE_IMAGE_SPEED = 3;
    private static final int REQUEST_CODE_IMAGE_STOP = 4;
    private LinearLayout lltShowSettingLayout;
    private LinearLayout lltClearSettingLayout;
    private LinearLayout lltSpeedSettingLayout;
    private LinearLayout lltStopSettingLayout;
    private LinearLayout lltEffectSwitch;
    private HoldTimePage holdTimePage;
    private CustomSwitch effectSwitch;

    /**
     * Set only in onEnter when its first argument is an ImageAreaView; the listeners use it
     * without a null check, so they rely on onEnter having run first.
     */
    private ImageAreaView imageAreaView;

    private TextView mTxtInEffectsName;
    private TextView mTxtClearScreenName;
    private TextView mTxtSpeedValueTip;
    private TextView mTxtStopValueTip;

    private ListViewPage mListViewPage;
    private SpecialEffectAdapter mCleanAdapter;
    private FrameEffectAdapter mShowAdapter;
    private IndexedEnumAdapter mSpeedAdapter;
    private FcProgramActivity mContext;

    @Override
    public View createView(Context activity, ViewGroup container) {
        // The cast requires the host context to be an FcProgramActivity; any other context throws
        // ClassCastException.
        mContext = (FcProgramActivity) activity;
        views = new View[2];
        LayoutInflater inflater = LayoutInflater.from(activity);
        views[0] = inflater.inflate(R.layout.view_image_setting, null);
        views[1] = inflater.inflate(R.layout.view_image_effect_setting, null);

        // Picture widgets are looked up in views[0] and effect widgets in views[1]; a lookup in
        // the wrong tab returns null.
        selectImageView = (ImageView) views[0].findViewById(R.id.imageSelect);
        aspectRatioSwitch = (CustomSwitch) views[0].findViewById(R.id.AspectRatioSwitch);
        mTxtImageReolution = (TextView) views[0].findViewById(R.id.imageReolution);
        lltKeepAspect = (LinearLayout) views[0].findViewById(R.id.lltKeepVideoAspect);
        selectImage = (Button) views[0].findViewById(R.id.selectImage);
        aspectRatioSwitch.setOnCheckedChangeListener(this);
        selectImage.setOnClickListener(this);

        effectSwitch = (CustomSwitch) views[1].findViewById(R.id.no_effects_switch);
        lltShowSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltShowSetting);
        lltClearSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltClearSetting);
        lltSpeedSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltSpeedSetting);
        lltStopSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltStopSetting);
        lltEffectSwitch = (LinearLayout) views[1].findViewById(R.id.lltEffectSwitch);

        effectSwitch.setOnCheckedChangeListener(this);
        lltShowSettingLayout.setOnClickListener(this);
        lltClearSettingLayout.setOnClickListener(this);
        lltSpeedSettingLayout.setOnClickListener(this);
        lltStopSettingLayout.setOnClickListener(this);

        mTxtInEffectsName = (TextView) views[1].findViewById(R.id.txtEffectsName);
        mTxtClearScreenName = (TextView) views[1].findViewById(R.id.txtClearScreenName);
        mTxtSpeedValueTip = (TextView) views[1].findViewById(R.id.txtSpeedName);
        mTxtStopValueTip = (TextView) views[1].findViewById(R.id.txtStopName);

        // Created once and reused for every stop-setting push.
        holdTimePage = new HoldTimePage();
        holdTimePage.setTitle(mContext.getResources().getString(R.string.stop_setting));
        holdTimePage.setRequestCode(REQUEST_CODE_IMAGE_STOP);

        mListViewPage = new ListViewPage();
        // Each adapter is built once from the full enum value array; onResult turns a list
        // position back into a value through these same instances.
        mCleanAdapter = new SpecialEffectAdapter(activity, TransitionEffect.values());
        mShowAdapter = new FrameEffectAdapter(activity, ShowEffect.values());
        mSpeedAdapter = new IndexedEnumAdapter(activity);

        // Runs after views is filled, so getTabViewCount and getTabView return the two tabs rather
        // than 0 and null.
        return super.createView(activity, container);
    }

    @Override
    public void onEnter(Object... args) {
        // Only the first argument is read; any other type leaves the page unchanged.
        if (args == null || args[0] == null) return;
        if (args[0] instanceof ImageAreaView) {
            imageAreaView = (ImageAreaView) args[0];
            String path = imageAreaView.getFilePath();
            ImageLoader.getInstance().displayImage(path, selectImageView);
            // The preview loads through ImageLoader while the task reads size and MIME type off
            // the UI thread; its onPostExecute also resets the effect switch.
            new LoadImageInfoTask().execute(path);

            aspectRatioSwitch.setChecked(imageAreaView.isKeepAspectRadio());

            // The switch means "no effects", so its state is the inverse of isEffectEnable:
            // effects enabled gives an unchecked switch and opaque, clickable rows.
            effectSwitch.setChecked(!imageAreaView.isEffectEnable());
            setEffectViewEnable(imageAreaView.isEffectEnable());

            mTxtInEffectsName.setText(imageAreaView.getInEffectType().getLabelRes());
            mTxtClearScreenName.setText(imageAreaView.getOutEffectType().getLabelRes());
            // Speed is shown one-based: the constant at ordinal 0 reads "1", ordinal 2 reads "3".
            mTxtSpeedValueTip.setText(String.valueOf(imageAreaView.getEffectSpeed().ordinal()+1));
            mTxtStopValueTip.setText(String.valueOf(imageAreaView.getHoldTime()));

            // Preselects the current values so the lists open with them marked.
            mCleanAdapter.setSelectedEffect(imageAreaView.getOutEffectType());
            mShowAdapter.setSelectedEffect(imageAreaView.getInEffectType());
            mSpeedAdapter.setSelected(imageAreaView.getEffectSpeed());
        }
    }

    /**
     * Redraws only the show and clear labels; the speed and stop labels keep their text.
     */
    private void resetEffectView(){
        mTxtInEffectsName.setText(imageAreaView.getInEffectType().getLabelRes());
        mTxtClearScreenName.setText(imageAreaView.getOutEffectType().getLabelRes());
    }

    @Override
    protected int getTabViewCount() {
        // 0 before createView, 2 afterwards.
        return views == null ? 0 : views.length;
    }

    @Override
    protected View getTabView(int position) {
        // Once views exist, position must be 0 or 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return views == null ? null : views[position];
    }

    @Override
    protected CharSequence getTabViewTitle(int position, Resources mResources) {
        return mResources.getString(titles[position]);
    }

    @Override
    public void onCheckedChanged(CustomSwitch switchButton, boolean isChecked) {
        // One listener serves both switches, telling them apart by view id.
        switch (switchButton.getId()) {
            case R.id.no_effects_switch:
                // Checked means effects off, so the area gets the negation and the rows are dimmed
                // or restored to match.
                imageAreaView.setEffectEnable(!isChecked);
                setEffectViewEnable(!isChecked);
                resetEffectView();
                break;
            case R.id.AspectRatioSwitch:
                // Stored as is: the switch and the area share the same meaning here.
                imageAreaView.setKeepAspectRadio(isChecked);
                break;
        }
    }

    // Dims and locks the show, clear and speed options; the stop option stays usable
    private void setEffectViewEnable(boolean enable) {
        // Rows are dimmed to 0.4 alpha and made non-clickable together, so a dimmed row never
        // reaches onClick; enabling restores both.
        if (enable) {
            lltShowSettingLayout.setAlpha(1);
            lltClearSettingLayout.setAlpha(1);
            lltSpeedSettingLayout.setAlpha(1);
            lltShowSettingLayout.setClickable(true);
            lltClearSettingLayout.setClickable(true);
            lltSpeedSettingLayout.setClickable(true);
        } else {
            lltShowSettingLayout.setAlpha(0.4f);
            lltClearSettingLayout.setAlpha(0.4f);
            lltSpeedSettingLayout.setAlpha(0.4f);
            lltShowSettingLayout.setClickable(false);
            lltClearSettingLayout.setClickable(false);
            lltSpeedSettingLayout.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lltSpeedSetting:
                // Re-syncs the selection before each push, since the value may have changed since
                // onEnter.
                mSpeedAdapter.setSelected(imageAreaView.getEffectSpeed());
                // The current speed's ordinal is passed as the item to mark as selected.
                push(getListViewPage(R.string.speed_setting, REQUEST_CODE_IMAGE_SPEED, mSpeedAdapter, imageAreaView.getEffectSpeed().ordinal()));
                break;
            case R.id.lltShowSetting:
                mShowAdapter.setSelectedEffect(imageAreaView.getInEffectType());
                push(getListViewPage(R.string.show, REQUEST_CODE_IMAGE_EFFECT, mShowAdapter, imageAreaView.getInEffectType().ordinal()));
                break;
            case R.id.lltClearSetting:
                mCleanAdapter.setSelectedEffect(imageAreaView.getOutEffectType());
                push(getListViewPage(R.string.clear_screen, REQUEST_CODE_IMAGE_CLEAR_EFFECT, mCleanAdapter, imageAreaView.getOutEffectType().ordinal()));
                break;
            case R.id.lltStopSetting:
                // The area itself is handed over; onResult for this code only re-reads getHoldTime
                // from the area rather than taking a value from args.
                holdTimePage.setShowArgs(imageAreaView);
                push(holdTimePage);
                break;
            case R.id.selectImage:
                selectImage();
                break;
        }
    }

    private void selectImage() {
        FcImagePickerFragment imagePickerFragment = new FcImagePickerFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        // At most one image may be picked; onConfirm reads only the first entry.
        args.putInt("maxCount", 1);
        args.putInt("lastPage", 3);
        imagePickerFragment.setArguments(args);
        imagePickerFragment.setCallBack(this);
        // This page is the picker's callback, so the chosen image comes back through onConfirm.
        mContext.showProgramItem(imagePickerFragment, true);
    }

    /**
     * One list page serves speed, show and clear; each call overwrites its title, request code and
     * adapter, so only the last pushed setting receives the result.
     */
    private ListViewPage getListViewPage(int titleResId, int requestCode, BaseAdapter adapter, int selectedEffectItem) {
        if (mListViewPage == null) {
            mListViewPage = new ListViewPage();
        }
        mListViewPage.setTitle(mContext.getResources().getString(titleResId));
        mListViewPage.setRequestCode(requestCode);
        mListViewPage.setShowArgs(adapter, selectedEffectItem);
        return mListViewPage;
    }

    @Override
    public void onResult(int requestCode, Object... args) {
        // Results without arguments are ignored; otherwise the first argument must be an Integer
        // position or the cast throws.
        if (args == null || args.length == 0) return;
        int position = (int) args[0];
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_EFFECT:
                // The position is looked up in the same adapter that filled the list, so it names
                // the effect the user tapped.
                imageAreaView.setInEffectType(mShowAdapter.getEffect(position));
                break;
            case REQUEST_CODE_IMAGE_CLEAR_EFFECT:
                imageAreaView.setOutEffectType(mCleanAdapter.getEffect(position));
                break;
            case REQUEST_CODE_IMAGE_SPEED:
                imageAreaView.setEffectSpeed(mSpeedAdapter.getValue(position));
                break;
            case REQUEST_CODE_IMAGE_STOP:
                // Hold time is read back from the area, not from the returned position.
                mTxtStopValueTip.setText(String.valueOf(imageAreaView.getHoldTime()));
                break;
        }
    }

    @Override
    public void onConfirm(List<PickerItemModel> pickerList) {
        // A null or empty list changes nothing.
        if (pickerList != null && pickerList.size() > 0) {
            PickerItemModel model = pickerList.get(0);
            String path = "file://" + model.path;
            imageAreaView.setFilePath(path);
            imageAreaView.getModel().setName(model.name);
            // With this page as listener, the bitmap arrives in onLoadingComplete.
            ImageLoader.getInstance().loadImage(path, this);
            new LoadImageInfoTask().execute(path);
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        // Only logged: the area keeps the new path but its previous bitmap.
        LogUtils.d("ImageSettingPage", "onLoadingFailed: " + s);
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // The same bitmap goes to both the edited area and the preview.
        imageAreaView.setImageBitmap(bitmap);
        selectImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

    /**
     * Inner class so it can update the page's widgets; doInBackground runs on a worker thread and
     * onPostExecute on the UI thread.
     */
    private class LoadImageInfoTask extends AsyncTask<String, Object, ImageUtils.ImageInfo> {
        @Override
        protected ImageUtils.ImageInfo doInBackground(String... params) {
            // Exactly one path is expected per execute call.
            String path = params[0];
            Uri uri = Uri.parse(path);
            // Only the schemes "http" and "https" go to the network lookup; every other URI is
            // resolved to a local path.
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                return ImageUtils.getNetImageInfo(path);
            } else {
                return ImageUtils.getImageInfo(UriUtils.getPath(uri, mContext));
            }
        }

        @Override
        protected void onPostExecute(ImageUtils.ImageInfo imageInfo) {
            if (imageInfo != null) {
                // An image 1920 wide and 1080 high shows "1920 * 1080"; a null result shows "0 *
                // 0".
                mTxtImageReolution.setText(imageInfo.width + " * " + imageInfo.height);
            } else {
                mTxtImageReolution.setText("0 * 0");
            }
            String mimeType = imageInfo != null ? imageInfo.mimeType : null;
            // GIF images cannot use show/clear effects
            if ("image/gif".equals(mimeType)) {
                // Forces effects off in the area and locks the switch; for other types the switch
                // is re-enabled but the area's effect flag is left as it was.
                imageAreaView.setEffectEnable(false);
                effectSwitch.setEnabled(false);
                lltEffectSwitch.setAlpha(0.4f);
            } else {
                effectSwitch.setEnabled(true);
                lltEffectSwitch.setAlpha(1f);
            }
            // Runs for every result, re-syncing the switch and rows from the area after a possible
            // change above.
            effectSwitch.setChecked(!imageAreaView.isEffectEnable());
            setEffectViewEnable(imageAreaView.isEffectEnable());
        }
    }
}
