/*
 * Builds a two-tab settings page for one ImageAreaView: a picture tab (preview, keep-aspect
 * switch, image picker button, resolution text) and an effects tab (a "no effects" switch plus
 * rows for entry effect, clear effect, speed and hold time). onCreateView must run first, because
 * it inflates both tabs and creates the adapters and sub-pages. onInitView then binds the
 * ImageAreaView passed as its first argument and copies its state into the widgets. Every later
 * edit is written straight back to that ImageAreaView. Row clicks open the shared ListViewPage or
 * the HoldTimePage through startView, and their choices return through onResults keyed by request
 * code; a picked image returns through onResultFromActivity.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.HoldTimePage;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.ListViewPage;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.adapter.CleanEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.adapter.ShowEffectAdapter;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.adapter.SpeedAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.effect.CleanEffectType;
import com.galtedex.fullcolorprogram.effect.ShowEffectsType;
import com.galtedex.fullcolorprogram.util.FileUtils;
import com.galtedex.fullcolorprogram.view.widget.ImageAreaView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageSettingPage extends TabViewSettingPage implements CustomSwitch.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * 进入特技
     */
    private static final int REQUEST_CODE_IMAGE_EFFECT = 1;
    /**
     * 清除特技
     */
    private static final int REQUEST_CODE_IMAGE_CLEAR_EFFECT = 2;
    /**
     * 速度
     */
    private static final int REQUEST_CODE_IMAGE_SPEED = 3;
    /**
     * 停留时间
     */
    private static final int REQUEST_CODE_IMAGE_STOP = 4;

    /**
     * 设置标签文本
     */
    private int[] titles = { R.string.picture, R.string.effects };
    /**
     * 标签页视图
     */
    private View[] views;

    private Activity mContext;

    /**
     * 选择图片能否保持图片的比例
     */
    private CustomSwitch aspectRatioSwitch;
    /**
     * 无特技开关
     */
    private CustomSwitch effectSwitch;

    private ImageAreaView imageAreaView;
    /**
     * 进入特技布局
     */
    private LinearLayout lltShowSettingLayout;
    /**
     * 清屏特技布局
     */
    private LinearLayout lltClearSettingLayout;
    /**
     * 速度设置布局
     */
    private LinearLayout lltSpeedSettingLayout;
    /**
     * 停留时间布局
     */
    private LinearLayout lltStopSettingLayout;
    /**
     * 进入特技
     */
    private TextView mTxtInEffectsName;
    /**
     * 清屏特技
     */
    private TextView mTxtClearScreenName;
    /**
     * 速度
     */
    private TextView mTxtSpeedValueTip;
    /**
     * 停留时间
     */
    private TextView mTxtStopValueTip;

    private ImageView selectImageView;

    private Button selectImage;

    private static final int SELECT_PIC_KITKAT = 100;// 4.4以上选择图片
    private static final int SELECT_PIC = 101;// 4.4以下选择图片

    /** 进入特技列表适配器 */
    private ShowEffectAdapter mShowAdapter;

    /** 清屏特技列表适配器 */
    private CleanEffectAdapter mCleanAdapter;

    /** 速度列表适配器 */
    private SpeedAdapter mSpeedAdapter;

    /**
     * 图片的分辨率
     */
    private TextView mTxtImageReolution;

    // 公用的子Page
    private HoldTimePage holdTimePage;
    private ListViewPage mListViewPage;

    @Override
    public View onCreateView(Context context, ViewGroup parent) {
        // The context must be an Activity, because the image picker is started with
        // startActivityForResult on it; any other Context fails this cast.
        this.mContext = (Activity) context;
        // Index 0 is the picture tab and index 1 is the effects tab, matching the order of the
        // titles array.
        views = new View[2];
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The views are inflated without a parent; the pager adapter in the base class attaches
        // them when a tab is instantiated.
        views[0] = mInflater.inflate(R.layout.view_image_setting, null);
        views[1] = mInflater.inflate(R.layout.view_image_effect_setting, null);

        selectImageView = (ImageView) views[0].findViewById(R.id.imageSelect);
        aspectRatioSwitch = (CustomSwitch) views[0].findViewById(R.id.AspectRatioSwitch);
        mTxtImageReolution = (TextView) views[0].findViewById(R.id.imageReolution);
        selectImage = (Button) views[0].findViewById(R.id.selectImage);
        aspectRatioSwitch.setOnCheckedChangeListener(this);
        selectImage.setOnClickListener(this);
        // 初始化监听事件
        effectSwitch = (CustomSwitch) views[1].findViewById(R.id.no_effects_switch);
        lltShowSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltShowSetting);
        lltClearSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltClearSetting);
        lltSpeedSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltSpeedSetting);
        lltStopSettingLayout = (LinearLayout) views[1].findViewById(R.id.lltStopSetting);
        effectSwitch.setOnCheckedChangeListener(this);
        lltShowSettingLayout.setOnClickListener(this);
        lltClearSettingLayout.setOnClickListener(this);
        lltSpeedSettingLayout.setOnClickListener(this);
        lltStopSettingLayout.setOnClickListener(this);

        mTxtInEffectsName = (TextView) views[1].findViewById(R.id.txtEffectsName);
        mTxtClearScreenName = (TextView) views[1].findViewById(R.id.txtClearScreenName);
        mTxtSpeedValueTip = (TextView) views[1].findViewById(R.id.txtSpeedName);
        mTxtStopValueTip = (TextView) views[1].findViewById(R.id.txtStopName);

        // 初始化子Page
        holdTimePage = new HoldTimePage();
        holdTimePage.setTitle(mContext.getResources().getString(R.string.stop_setting));
        holdTimePage.setRequestCode(REQUEST_CODE_IMAGE_STOP);
        // One ListViewPage is shared by the effect, clear and speed lists; getListViewPage
        // reconfigures it before each use.
        mListViewPage = new ListViewPage();

        // 初始化特技列表适配器
        mCleanAdapter = new CleanEffectAdapter(context, CleanEffectType.values());
        mShowAdapter = new ShowEffectAdapter(context, ShowEffectsType.values());
        mSpeedAdapter = new SpeedAdapter(context);

        // The base class builds the pager here, and its adapter reads views through
        // getTabViewCount and getTabView, so views must already be filled.
        return super.onCreateView(context, parent);
    }

    @Override
    public void onInitView(Object... args) {
        // Binding happens only when the first argument is an ImageAreaView; every handler below
        // reads imageAreaView, so this call must come before any user interaction.
        if ((args != null) && (args[0] != null) && (args[0] instanceof ImageAreaView)) {
            imageAreaView = (ImageAreaView) args[0];
            String fileUri = imageAreaView.getFilePath();
            if (fileUri.contains("content://com.android.providers.media.documents/document")) {
                fileUri = "file://" + FileUtils.getAbsolutePath(Uri.parse(fileUri), mContext);
            }
            ImageLoader.getInstance().displayImage(fileUri, selectImageView);
            aspectRatioSwitch.setChecked(imageAreaView.isKeepAspectRadio());
            // 无特效 -- 反逻辑
            effectSwitch.setChecked(!(imageAreaView.isEffectEnable()));
            setEffectViewEnable(imageAreaView.isEffectEnable());
            // 初始化特技
            mTxtInEffectsName.setText(imageAreaView.getInEffectType().getResId());
            mTxtClearScreenName.setText(imageAreaView.getOutEffectType().getResId());
            mTxtSpeedValueTip.setText(imageAreaView.getEffectSpeed().getName());

            // The hold time is shown as its plain numeric value.
            mTxtStopValueTip.setText(String.valueOf(imageAreaView.getHoldTime()));
            // 初始化选中项
            mCleanAdapter.setSelectedEffectsType(imageAreaView.getOutEffectType());
            mShowAdapter.setSelectedEffectsType(imageAreaView.getInEffectType());
            mSpeedAdapter.setSelectedSpeed(imageAreaView.getEffectSpeed());
        }
    }

    /**
     * Refreshes the entry and clear effect labels from the model after the no-effects switch
     * changes.
     */
    private void resetEffectView() {
        mTxtInEffectsName.setText(imageAreaView.getInEffectType().getResId());
        mTxtClearScreenName.setText(imageAreaView.getOutEffectType().getResId());
    }

    /** 标签view数量 */
    @Override
    protected int getTabViewCount() {
        // Returns zero before onCreateView has filled the views, so the pager shows no tabs.
        return views == null ? 0 : views.length;
    }

    @Override
    protected View getTabView(int position) {
        return views == null ? null : views[position];
    }

    @Override
    protected CharSequence getTabViewTitle(int position, Resources mResources) {
        // Titles are indexed the same way as views: 0 is the picture tab and 1 is the effects tab.
        return mResources.getString(titles[position]);
    }

    @Override
    public boolean onResultFromActivity(int requestCode, int resultCode, Intent data) {
        // A null intent, for example after the picker is cancelled, reports the result as
        // unhandled; any other request code returns true, even when nothing is done with it.
        if (data == null)
            return false;
        switch (requestCode) {
            case SELECT_PIC_KITKAT:
            case SELECT_PIC:
                // Both picker request codes are handled alike; loading is asynchronous, so the
                // model and preview change only in the completion callback.
                ImageLoader.getInstance().loadImage(data.getData().toString(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On success, the bitmap and its URI are stored on the model, the preview
                        // is updated, and the resolution is shown as "width * height", for example
                        // "640 * 480".
                        imageAreaView.setImageBitmap(loadedImage);
                        imageAreaView.setFilePath(imageUri);
                        selectImageView.setImageBitmap(loadedImage);
                        mTxtImageReolution.setText(loadedImage.getWidth() + " * " + loadedImage.getHeight());
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Shows a loading toast as soon as the load begins.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.xlistview_header_hint_loading), Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CustomSwitch customSwitch, boolean isOpen) {
        // One listener serves both switches, so the event is routed by view id.
        switch (customSwitch.getId()) {
            case R.id.no_effects_switch:
                // isOpen true means "no effects": the model gets setEffectEnable(false) and the
                // effect rows are dimmed.
                imageAreaView.setEffectEnable(!(isOpen));
                setEffectViewEnable(!(isOpen));
                resetEffectView();
                break;
            case R.id.AspectRatioSwitch:
                imageAreaView.setKeepAspectRadio(isOpen);
                break;
            default:
                break;
        }
    }

    /**
     * 设置特技相关控件是否可用
     */
    private void setEffectViewEnable(boolean enabled) {
        // Only the entry, clear and speed rows are toggled; the hold-time row keeps its alpha and
        // clickability.
        if (enabled) {
            // 设置为全不透明、可点击
            lltShowSettingLayout.setAlpha(1f);
            lltClearSettingLayout.setAlpha(1f);
            lltSpeedSettingLayout.setAlpha(1f);

            lltShowSettingLayout.setClickable(true);
            lltClearSettingLayout.setClickable(true);
            lltSpeedSettingLayout.setClickable(true);
        } else {
            // 设置为半透明、不可点击
            lltShowSettingLayout.setAlpha(0.8f);
            lltClearSettingLayout.setAlpha(0.8f);
            lltSpeedSettingLayout.setAlpha(0.8f);

            lltShowSettingLayout.setClickable(false);
            lltClearSettingLayout.setClickable(false);
            lltSpeedSettingLayout.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectImage:
                // The picker asks for openable JPEG content; the request code depends only on
                // whether the SDK level is 19 or higher, and the result arrives through
                // onResultFromActivity.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                if (Build.VERSION.SDK_INT >= 19) {
                    mContext.startActivityForResult(intent, SELECT_PIC_KITKAT);
                } else {
                    mContext.startActivityForResult(intent, SELECT_PIC);
                }
                break;
            case R.id.lltShowSetting:
                // The current ordinal is passed as the list position, so the list opens on the
                // model's present choice.
                startView(getListViewPage(R.string.show, REQUEST_CODE_IMAGE_EFFECT, mShowAdapter,
                        imageAreaView.getInEffectType().ordinal()));
                break;
            case R.id.lltClearSetting:
                startView(getListViewPage(R.string.clear_screen, REQUEST_CODE_IMAGE_CLEAR_EFFECT,
                        mCleanAdapter, imageAreaView.getOutEffectType().ordinal()));
                break;
            case R.id.lltSpeedSetting:
                startView(getListViewPage(R.string.speed_setting, REQUEST_CODE_IMAGE_SPEED,
                        mSpeedAdapter, imageAreaView.getEffectSpeed().ordinal()));
                break;
            case R.id.lltStopSetting:
                // The hold-time page receives the model itself; for code 4, onResults re-reads
                // getHoldTime from the model rather than from the result objects.
                holdTimePage.setArguments(imageAreaView);
                startView(holdTimePage);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the single page, creating it only if it is still null, and overwrites its title,
     * request code and adapter on every call.
     */
    private ListViewPage getListViewPage(int title, int requestCode, BaseAdapter adpter, int position) {
        if (mListViewPage == null)
            mListViewPage = new ListViewPage();
        mListViewPage.setTitle(mContext.getResources().getString(title));
        mListViewPage.setRequestCode(requestCode);
        mListViewPage.setArguments(adpter, position);
        return mListViewPage;
    }

    @Override
    public void onResults(int requestCode, Object... objects) {
        // Null results are ignored; an empty array defaults the position to 0, the first item, and
        // objects[0] must be an Integer.
        if (objects == null)
            return;
        int selectPos = 0;
        if (objects.length > 0)
            selectPos = (Integer) objects[0];
        // Each case stores the picked item on the model, then updates the label and the adapter
        // selection from the model.
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_EFFECT:
                imageAreaView.setInEffectType(mShowAdapter.getItem(selectPos));
                mTxtInEffectsName.setText(imageAreaView.getInEffectType().getResId());
                mShowAdapter.setSelectedEffectsType(imageAreaView.getInEffectType());
                break;
            case REQUEST_CODE_IMAGE_CLEAR_EFFECT:
                imageAreaView.setOutEffectType(mCleanAdapter.getItem(selectPos));
                mTxtClearScreenName.setText(imageAreaView.getOutEffectType().getResId());
                mCleanAdapter.setSelectedEffectsType(imageAreaView.getOutEffectType());
                break;
            case REQUEST_CODE_IMAGE_SPEED:
                imageAreaView.setEffectSpeed(mSpeedAdapter.getItem(selectPos));
                mTxtSpeedValueTip.setText(imageAreaView.getEffectSpeed().getName());
                mSpeedAdapter.setSelectedSpeed(imageAreaView.getEffectSpeed());
                break;
            case REQUEST_CODE_IMAGE_STOP:
                mTxtStopValueTip.setText(String.valueOf(imageAreaView.getHoldTime()));
                break;
        }

    }

}
