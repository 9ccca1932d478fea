/*
 * Builds the border settings panel for one program area: an on/off switch, an effect row, a speed
 * slider and a border row, all writing straight into the shared mProgramArea.border object.
 * Tapping the effect row or the border row slides the main panel and header away and shows a list,
 * locking the view pager until a choice or the back button slides it back. Picking a border or
 * switching the border on first checks that the area is still large enough once the border is
 * applied. After that it rebuilds the clock, image or text preview and updates the minimum drag
 * size in the host activity's control view. The constructor must run initView before any listener
 * fires, since every handler reads fields set there.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.simplecolorprogram.edit.Border;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 边框设置界面
 */
public class PictureBorderSettingView extends LinearLayout {

    /**
     * Tells a shared settings or back listener which sub-list it opens or closes: the effect list
     * or the border list.
     */
    private enum SETTING_TYPE{EFFECTS, BORDER}

    /**
     * Also cast to ProgramActivity for mScale and mCustomControlView, so the panel only works when
     * created with that activity as context.
     */
    private Context mContext;
    private View mContentView;
    /**
     * The host header view that holds lltHead, lltSubHead, the back image, the title text and the
     * view pager; those are looked up here, not in the inflated content.
     */
    private View mParentView;
    /**
     * Display density, used to turn dp sizes into pixels with +0.5 rounding; for example, 50 dp at
     * density 1.5 gives 75.5, which becomes 75 px.
     */
    private float mScreenScale;
    /**
     * The area being edited; every handler reads and writes its border field directly, so changes
     * take effect without any save step.
     */
    private ProgramArea mProgramArea;
    private CustomAreaView mCustomAreaView;

    private LinearLayout mLltBasicMain, mLltHead, mLltSubHead, mLltEffectsSetting,
            mLltSpeedSetting, mLltBorderSetting, mLltEffectsList, mLltBorderList;
    private TextView mTxtHeadTitle;
    private ImageView mImgGoBack;
    private CustomSwitch mSwitchUse;
    private SeekBar mSeekSpeed;
    private Animation mNextShow, mNextHidden, mPrevShow, mPrevHidden;
    private CustomViewPager mCustomViewPager;
    private BordersManager mBordersManager;

    private ListView mListEffects, mListBorder;
    private BaseAdapter mEffectsAdapter, mBorderAdapter;
    /**
     * Row height of 50 dp and side padding of 15 dp, in pixels, shared by both list adapters.
     */
    private int mItemHeight, mItemMargin;

    /**
     * Each entry holds an Integer under "value" and a String under "name", built in the same order
     * as the two resource arrays.
     */
    private List<Map<String, Object>> mEffectsList;
    /**
     * Points at one of BordersManager's static lists, or at a new empty list when that list is
     * null; entries carry "filename", "path", "resource", "height" and a Bitmap under "value".
     */
    private List<Map<String, Object>> mBorderList;
    /**
     * Three group buttons that act as tabs; getBordersByPath swaps their on/off images so only the
     * chosen group shows as on.
     */
    private ImageView mBtnP, mBtnM, mBtnT;

    /**
     * pHeadView and programArea may be null; in that case the layout is only inflated and initView
     * is skipped, so all widget fields stay null.
     */
    public PictureBorderSettingView(Context context, ProgramArea programArea,
                                    View pHeadView, CustomAreaView customAreaView) {
        super(context);
        this.mContext = context;
        this.mParentView = pHeadView;
        this.mCustomAreaView = customAreaView;
        this.mProgramArea = programArea;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        this.setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater lif = LayoutInflater.from(this.mContext);
        // Inflated without a parent and given explicit MATCH_PARENT params before being added, so
        // it fills this LinearLayout.
        this.mContentView = lif.inflate(R.layout.pictrue_border_setting, null);
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        this.mContentView.setLayoutParams(lParams);
        this.addView(mContentView);
        if (null != mParentView && null != programArea) {
            mScreenScale = this.mContext.getResources().getDisplayMetrics().density;
            // Row height rounded to whole pixels, e.g. density 2 gives 50*2+0.5 = 100.5, which
            // becomes 100 px.
            mItemHeight = (int) (50 * mScreenScale + 0.5);
            mItemMargin = (int) (15 * mScreenScale + 0.5);
            initView();
        }
    }

    /**
     * Loads the four slide animations, looks up the header widgets in mParentView and the setting
     * rows in mContentView, then fills the panel from the current border.
     */
    private void initView() {
        mNextShow = AnimationUtils.loadAnimation(mContext, R.anim.next_show);
        mNextHidden = AnimationUtils.loadAnimation(mContext, R.anim.next_hidden);
        mPrevShow = AnimationUtils.loadAnimation(mContext, R.anim.prev_show);
        mPrevHidden = AnimationUtils.loadAnimation(mContext, R.anim.prev_hidden);
        // Getting the instance here comes before any border list is read; the static lists used
        // later in getBordersByPath live on BordersManager.
        mBordersManager = BordersManager.getInstance(mContext);

        mLltBasicMain = (LinearLayout) mContentView.findViewById(R.id.lltBasicMain);
        mLltHead = (LinearLayout) mParentView.findViewById(R.id.lltHead);
        mLltSubHead = (LinearLayout) mParentView.findViewById(R.id.lltSubHead);
        mImgGoBack = (ImageView) mParentView.findViewById(R.id.imgGoBack);
        mTxtHeadTitle = (TextView) mParentView.findViewById(R.id.txtHeadTitle);
        mCustomViewPager = (CustomViewPager) mParentView.findViewById(R.id.viewPage);
        mLltEffectsSetting = (LinearLayout) mContentView.findViewById(R.id.lltEffectsSetting);
        mLltSpeedSetting = (LinearLayout) mContentView.findViewById(R.id.lltSpeedSetting);
        mLltBorderSetting = (LinearLayout) mContentView.findViewById(R.id.lltBorderSetting);

        mSwitchUse = (CustomSwitch) mContentView.findViewById(R.id.switchUse);
        mSwitchUse.setOnCheckedChangeListener(new OnUseCheckedChangedListener());
        mSeekSpeed = (SeekBar) mContentView.findViewById(R.id.seekSpeed);

        // Must run before loadBorderSettingInfo, because loadEffectsInfo loops over mEffectsList
        // and would fail on a null list.
        loadEffectsData();
        loadBorderSettingInfo();
        // Runs last because getBorderBitmap, reached through loadBorderSettingInfo, sets the
        // switch from border.showBorder; the rows are then enabled or dimmed to match.
        setViewEnable(mSwitchUse.isChecked());
    }

    private void loadBorderSettingInfo(){
        loadBorderTypeInfo();
        loadEffectsInfo();
        loadSpeedInfo();
    }

    /**
     * Shows a preview of the current border as the background of the borderType image, 64 dp wide
     * and one third of the bitmap height in dp tall. For example, at density 2 a bitmap 24 px high
     * gives 24/3 = 8, then 8*2+0.5 = 16.5, so 128 x 16 px. If no bitmap loads, the old preview
     * stays.
     */
    private void loadBorderTypeInfo(){
        Bitmap bitmap = getBorderBitmap();
        if (null != bitmap) {
            ImageView image = (ImageView) mContentView.findViewById(R.id.borderType);
            int width = (int) (64 * mScreenScale + 0.5);
            // Integer division happens before scaling, so heights that are not a multiple of 3
            // round down; 25/3 is 8.
            int height = (int) ((bitmap.getHeight() / 3) * mScreenScale + 0.5);
            ViewGroup.LayoutParams lltParams = image.getLayoutParams();
            lltParams.width = width;
            lltParams.height = height;
            image.setLayoutParams(lltParams);
            image.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Syncs the switch with border.showBorder as a side effect, then decodes path + "/" + fileName
     * from the app assets. Only the ASSETS resource is handled; any other resource, or an
     * IOException, gives null.
     */
    private Bitmap getBorderBitmap() {
        Bitmap bitmap = null;
        Border border = mProgramArea.border;
        mSwitchUse.setChecked(border.showBorder);
        String pathFile = border.path + "/" + border.fileName;
        switch (border.resource) {
            case ASSETS:
                try {
                    InputStream iStream = mContext.getAssets().open(pathFile);
                    bitmap = BitmapFactory.decodeStream(iStream);
                    iStream.close();
                } catch (IOException e) {
                }
                break;
            default:
                break;
        }
        return bitmap;
    }

    /**
     * Finds the display name for border.effects by scanning every entry; if several entries share
     * the value the last one wins, and if none matches the label is set to an empty string.
     */
    private void loadEffectsInfo(){
        Border border = mProgramArea.border;
        int effects = border.effects;
        String effectsName = "";
        for(Map<String, Object> map : mEffectsList){
            int value = (Integer) map.get("value");
            if(value == effects){
                effectsName = map.get("name").toString();
            }
        }
        TextView txtEffectsName = (TextView) mContentView.findViewById(R.id.txtEffectsName);
        txtEffectsName.setText(effectsName);
    }

    /**
     * The seek bar is zero-based while border.speed starts at 1, so speed 1 maps to progress 0 and
     * progress 4 is stored as speed 5; every change, including the setProgress above, is written
     * back at once.
     */
    private void loadSpeedInfo(){
        // setProgress runs before the listener is attached, so loading the saved speed does not
        // write it back.
        mSeekSpeed.setProgress(mProgramArea.border.speed - 1);
        mSeekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgramArea.border.speed = progress + 1;
            }
        });
    }

    /**
     * Reverses hiddenBasic: the main panel and main header slide back in and the sub header slides
     * out. Each view starts its animation before its visibility changes, so views that end up GONE
     * still play the exit slide.
     */
    private void showBasic() {
        mLltBasicMain.startAnimation(mPrevShow);
        mLltBasicMain.setVisibility(View.VISIBLE);

        mLltHead.startAnimation(mPrevShow);
        mLltHead.setVisibility(View.VISIBLE);

        mLltSubHead.startAnimation(mPrevHidden);
        mLltSubHead.setVisibility(View.GONE);
    }

    /**
     * Slides the main panel and main header out and the sub header in; used before either sub-list
     * is shown.
     */
    private void hiddenBasic() {
        mLltBasicMain.startAnimation(mNextHidden);
        mLltBasicMain.setVisibility(View.GONE);

        mLltHead.startAnimation(mNextHidden);
        mLltHead.setVisibility(View.GONE);

        mLltSubHead.startAnimation(mNextShow);
        mLltSubHead.setVisibility(View.VISIBLE);
    }

    /********效果设置*********/
    private void loadEffects(){
        mLltEffectsList = (LinearLayout) mContentView.findViewById(R.id.lltEffectsList);
        mListEffects = (ListView) mContentView.findViewById(R.id.listEffects);
        mListEffects.setOverScrollMode(OVER_SCROLL_NEVER);
        mEffectsAdapter = new EffectsAdapter();
        mListEffects.setAdapter(mEffectsAdapter);
        mListEffects.setOnItemClickListener(new OnEffectsItemsClickListener());

        showEffects();
    }

    /**
     * Pairs names and values by index; the loop is bounded by the name array, so the value array
     * must have at least as many items.
     */
    private void loadEffectsData(){
        mEffectsList = new ArrayList<Map<String, Object>>();
        String[] effectsName = mContext.getResources().getStringArray(R.array.border_effects_name);
        int[] effectsValue = mContext.getResources().getIntArray(R.array.border_effects_value);
        for(int i = 0; i < effectsName.length; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("value", effectsValue[i]);
            map.put("name", effectsName[i]);
            mEffectsList.add(map);
        }
    }

    /**
     * Installs a new back listener on the shared back image each time, so the back button closes
     * whichever sub-list was opened last.
     */
    private void showEffects(){
        hiddenBasic();
        mTxtHeadTitle.setText(mContext.getResources().getString(R.string.effects_title));
        mLltEffectsList.startAnimation(mNextShow);
        mLltEffectsList.setVisibility(View.VISIBLE);
        mImgGoBack.setOnClickListener(new OnBackClickListener(SETTING_TYPE.EFFECTS));
    }

    /**
     * Only restores the main panel; unlocking the view pager is left to the caller.
     */
    private void hiddenEffects(){
        showBasic();
        mLltEffectsList.startAnimation(mPrevHidden);
        mLltEffectsList.setVisibility(View.GONE);
    }

    /********边框列表*********/
    private void loadBorder(){
        mLltBorderList = (LinearLayout) mContentView.findViewById(R.id.lltBorderList);
        mListBorder = (ListView) mContentView.findViewById(R.id.listBorder);
        mListBorder.setOverScrollMode(OVER_SCROLL_NEVER);
        String type = mProgramArea.border.path.toLowerCase().replace("borders/","");
        mBtnP = (ImageView) mContentView.findViewById(R.id.btnP);
        mBtnM = (ImageView) mContentView.findViewById(R.id.btnM);
        mBtnT = (ImageView) mContentView.findViewById(R.id.btnT);
        getBordersByPath(type);

        mBorderAdapter = new BorderAdapter();
        mListBorder.setAdapter(mBorderAdapter);
        mListBorder.setOnItemClickListener(new OnBorderItemsClickListener());
        mBtnP.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBordersByPath("p");
                mBorderAdapter.notifyDataSetChanged();
            }
        });
        mBtnM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBordersByPath("m");
                mBorderAdapter.notifyDataSetChanged();
            }
        });
        mBtnT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBordersByPath("t");
                mBorderAdapter.notifyDataSetChanged();
            }
        });

        // Finds the current border by file name alone; the selection set below is one row above
        // the match, so the chosen border shows as the second visible row.
        int position = -1;
        for(int i = 0; i < mBorderList.size(); i++){
            String fileName = mBorderList.get(i).get("filename").toString();
            if(fileName.equals(mProgramArea.border.fileName)){
                position = i;
                break;
            }
        }
        mListBorder.setSelection(position - 1);
        showBorder();
    }

    /**
     * Points mBorderList at the static list for the given group and lights only that group's
     * button. A null group list becomes a new empty list, so the adapter shows no rows but does
     * not fail; the empty list is not stored back in BordersManager. For any other string nothing
     * changes.
     */
    private void getBordersByPath(String path){
        if(path.equals("p")){
            mBorderList = BordersManager.borders_p;
            if (null == mBorderList) {
                mBorderList = new ArrayList<Map<String, Object>>();
            }
            mBtnP.setImageResource(R.drawable.border_type_single_color_on);
            mBtnM.setImageResource(R.drawable.border_type_double_color_off);
            mBtnT.setImageResource(R.drawable.border_type_full_color_off);

        } else if(path.equals("m")){
            mBorderList = BordersManager.borders_m;
            if (null == mBorderList) {
                mBorderList = new ArrayList<Map<String, Object>>();
            }
            mBtnP.setImageResource(R.drawable.border_type_single_color_off);
            mBtnM.setImageResource(R.drawable.border_type_double_color_on);
            mBtnT.setImageResource(R.drawable.border_type_full_color_off);
        } else if(path.equals("t")){
            mBorderList = BordersManager.borders_t;
            if (null == mBorderList) {
                mBorderList = new ArrayList<Map<String, Object>>();
            }
            mBtnP.setImageResource(R.drawable.border_type_single_color_off);
            mBtnM.setImageResource(R.drawable.border_type_double_color_off);
            mBtnT.setImageResource(R.drawable.border_type_full_color_on);
        }
    }

    /**
     * Same flow as showEffects, but with the border list and border title.
     */
    private void showBorder(){
        hiddenBasic();
        mTxtHeadTitle.setText(mContext.getResources().getString(R.string.border_setting_title));
        mLltBorderList.startAnimation(mNextShow);
        mLltBorderList.setVisibility(View.VISIBLE);
        mImgGoBack.setOnClickListener(new OnBackClickListener(SETTING_TYPE.BORDER));
    }

    private void hiddenBorder(){
        showBasic();
        mLltBorderList.startAnimation(mPrevHidden);
        mLltBorderList.setVisibility(View.GONE);
    }


    /**
     * Text-only rows for the effect list; the row whose value equals border.effects gets the
     * focused color, and every other row gets the normal selector.
     */
    private class EffectsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEffectsList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mEffectsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout llt;
            TextView textView;
            // A new row is a horizontal layout with a single TextView child; the recycled branch
            // depends on that layout and reads child 0.
            if (null == convertView) {
                llt = new LinearLayout(mContext);
                llt.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mItemHeight
                ));
                llt.setOrientation(LinearLayout.HORIZONTAL);
                llt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                textView = new TextView(mContext);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                llt.addView(textView);
            } else {
                llt = (LinearLayout) convertView;
                textView = (TextView) llt.getChildAt(0);
            }

            Map<String, Object> map = getItem(position);
            String effectsName = map.get("name").toString();
            textView.setText(effectsName);
            int value = (Integer) map.get("value");
            if (value == mProgramArea.border.effects) {
                // A solid color replaces the selector on the current row, so it shows no press
                // feedback; other rows get the selector back in case a recycled view was
                // highlighted before.
                llt.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
            } else {
                llt.setBackgroundResource(R.drawable.listview_selector);
            }
            llt.setPadding(mItemMargin, 0, mItemMargin, 0);
            return llt;
        }
    }

    /**
     * Stores the tapped effect, refreshes the label on the main panel, slides back and unlocks the
     * view pager that OnSettingClickListener locked.
     */
    private class OnEffectsItemsClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, Object> map = (Map<String, Object>) mEffectsAdapter.getItem(position);
            mProgramArea.border.effects = (Integer)map.get("value");
            loadEffectsInfo();
            hiddenEffects();

            mCustomViewPager.setIsCanScoll(true);
        }
    }


    /**
     * Rows show a scaled border preview on the left (weight 1) and a number label on the right,
     * highlighting the row that matches both file name and path of the current border.
     */
    private class BorderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBorderList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mBorderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout llt;
            TextView textView = null;
            ImageView image = null;
            if (null == convertView) {
                llt = new LinearLayout(mContext);
                llt.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mItemHeight
                ));
                llt.setOrientation(LinearLayout.HORIZONTAL);
                llt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                LinearLayout lltImage = new LinearLayout(mContext);
                LinearLayout.LayoutParams lltParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lltParams.weight = 1;
                lltImage.setLayoutParams(lltParams);
                lltImage.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                image = new ImageView(mContext);
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                image.setLayoutParams(params);
                image.setAlpha(0.8f);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                lltImage.addView(image);
                llt.addView(lltImage);

                textView = new TextView(mContext);
                ViewGroup.LayoutParams params2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                textView.setLayoutParams(params2);
                textView.setTextColor(Color.parseColor("#999999"));
                llt.addView(textView);
            } else {
                llt = (LinearLayout) convertView;
                for(int i = 0; i < llt.getChildCount(); i++){
                    View v = llt.getChildAt(i);

                    if (v.getClass().getSimpleName().toLowerCase().equals("textview")) {
                        textView = (TextView) v;
                    } else if(v.getClass().getSimpleName().toLowerCase().equals("linearlayout")){
                        LinearLayout lltImage = (LinearLayout) v;
                        image = (ImageView) lltImage.getChildAt(0);
                    }
                }
            }


            // Each entry must hold "filename", "path", an Integer "height" and a Bitmap under
            // "value"; a missing key fails on toString or on the cast.
            Map<String, Object> map = getItem(position);
            String fileName = map.get("filename").toString();
            String path = map.get("path").toString();
            Bitmap bitmap = (Bitmap) map.get("value");

            int height = (Integer) map.get("height");
            // Integer division, so height 48 shows "8" and height 50 also shows "8".
            String name = String.valueOf(height / 6);
            textView.setText(name);

            // Scales a new bitmap on every bind, at the same 64 dp by height/3 dp size as the main
            // panel preview; at density 2 with height 24 that gives 128 x 16 px.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (64 * mScreenScale + 0.5), (int) ((height / 3) * mScreenScale + 0.5), true);
            image.setImageBitmap(bitmap);

            // Both fields must match, so an entry with the same file name in another group is not
            // highlighted.
            if (mProgramArea.border.fileName.equals(fileName)
                    && mProgramArea.border.path.equals(path) ) {
                llt.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
            } else {
                llt.setBackgroundResource(R.drawable.listview_selector);
            }

            llt.setPadding(mItemMargin, 0, mItemMargin, 0);
            return llt;
        }
    }

    /**
     * Loads the chosen border bitmap and checks the area still fits with canAddBorder. Only then
     * does it write file name, path, resource and bitmap into the border, refresh the preview,
     * unlock the pager and rebuild the area view. If the check fails, a toast shows, the border
     * stays unchanged and the list stays open.
     */
    private class OnBorderItemsClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Map<String, Object> map = (Map<String, Object>) mBorderAdapter.getItem(position);
            String fileName = map.get("filename").toString();
            Border.BORDER_RESOURCE resource = (Border.BORDER_RESOURCE)map.get("resource");
            String path = map.get("path").toString();
            Bitmap bitmapBorder = BorderSetting.getBorderBitmap(mContext, resource, path, fileName);
            // The bitmap height is used as the border thickness for the fit check.
            boolean b = canAddBorder(bitmapBorder.getHeight());
            if(b){
                hiddenBorder();
                mProgramArea.border.fileName = fileName;
                mProgramArea.border.path = path;
                mProgramArea.border.resource =  resource;
                mProgramArea.border.borderBitmap = bitmapBorder;
                loadBorderTypeInfo();
                mCustomViewPager.setIsCanScoll(true);
                // area type: 2 clock, 0 picture, 1 text
                if (mProgramArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                    ClockSetting.reSetClockView(
                            mContext,
                            (ClockArea) mProgramArea,
                            ((ProgramActivity)mContext).mScale,
                            mCustomAreaView,
                            true);
                } else if (mProgramArea.type == ProgramArea.AREA_TYPE_IMAGE) {
                    ImagesSetting.reSetImageView(
                            mContext,
                            (ImageArea)mProgramArea,
                            ((ProgramActivity)mContext).mScale,
                            mCustomAreaView);
                } else if(mProgramArea.type == ProgramArea.AREA_TYPE_TEXT){
                    TextArea textArea = (TextArea)mProgramArea;
                    TextSetting.reSetTextView(
                            mContext,
                            textArea,
                            ((ProgramActivity)mContext).mScale,
                            mCustomAreaView
                    );
                }
                // Must follow the border update, because the new minimum size is derived from
                // border.borderBitmap.
                resetMiniSize();
            } else {
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.could_not_add_border),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Opens the effect list or the border list and locks the view pager so a swipe cannot move
     * away while a list is open.
     */
    private class OnSettingClickListener implements OnClickListener {

        private SETTING_TYPE mType;

        public OnSettingClickListener(SETTING_TYPE type){
            mType = type;
        }

        @Override
        public void onClick(View v) {
            switch (mType){
                case EFFECTS:
                    loadEffects();
                    break;

                case BORDER:
                    loadBorder();
                    break;
            }
            mCustomViewPager.setIsCanScoll(false);
        }
    }

    /**
     * Loads the border bitmap if it is not loaded yet, because the fit check needs its height.
     * Turning on is applied only when the area still fits; otherwise a toast shows and the switch
     * is set back off. Turning off is always applied. Both applied paths rebuild the area view,
     * enable or dim the rows and update the minimum size.
     */
    private class OnUseCheckedChangedListener implements CustomSwitch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CustomSwitch buttonView, boolean isChecked) {
            if(null == mProgramArea.border.borderBitmap){
                Bitmap bitmapBorder = BorderSetting.getBorderBitmap(
                        mContext,
                        mProgramArea.border.resource,
                        mProgramArea.border.path,
                        mProgramArea.border.fileName);
                mProgramArea.border.borderBitmap = bitmapBorder;
            }
            if (isChecked) {
                boolean b = canAddBorder(mProgramArea.border.borderBitmap.getHeight());
                if(b){
                    // showBorder is written before the view rebuild, since that rebuild reads it
                    // to decide whether to draw the border.
                    mProgramArea.border.showBorder = isChecked;
                    if (mProgramArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                        ClockSetting.reSetClockView(
                                mContext,
                                (ClockArea) mProgramArea,
                                ((ProgramActivity)mContext).mScale,
                                mCustomAreaView,
                                true);
                    } else if (mProgramArea.type == ProgramArea.AREA_TYPE_IMAGE) {
                        ImagesSetting.reSetImageView(
                                mContext,
                                (ImageArea)mProgramArea,
                                ((ProgramActivity)mContext).mScale,
                                mCustomAreaView);
                    } else if(mProgramArea.type == ProgramArea.AREA_TYPE_TEXT){
                        TextArea textArea = (TextArea)mProgramArea;
                        TextSetting.reSetTextView(
                                mContext,
                                textArea,
                                ((ProgramActivity)mContext).mScale,
                                mCustomAreaView
                        );
                    }
                    setViewEnable(isChecked);
                    resetMiniSize();
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(R.string.could_not_add_border),
                            Toast.LENGTH_LONG
                    ).show();

                    // Sets the switch back off, so the switch never stays on for a border that
                    // does not fit.
                    mSwitchUse.setChecked(false);
                }
            } else {
                mProgramArea.border.showBorder = isChecked;
                if (mProgramArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                    ClockSetting.reSetClockView(
                            mContext,
                            (ClockArea) mProgramArea,
                            ((ProgramActivity)mContext).mScale,
                            mCustomAreaView,
                            true);
                } else if (mProgramArea.type == ProgramArea.AREA_TYPE_IMAGE) {
                    ImagesSetting.reSetImageView(
                            mContext,
                            (ImageArea)mProgramArea,
                            ((ProgramActivity)mContext).mScale,
                            mCustomAreaView);
                } else if(mProgramArea.type == ProgramArea.AREA_TYPE_TEXT){
                    TextArea textArea = (TextArea)mProgramArea;
                    TextSetting.reSetTextView(
                            mContext,
                            textArea,
                            ((ProgramActivity)mContext).mScale,
                            mCustomAreaView
                    );
                }
                setViewEnable(isChecked);
                resetMiniSize();
            }
        }
    }

    /**
     * Closes the sub-list it was created for and unlocks the view pager; a new instance is set on
     * each open, so the type always matches the visible list.
     */
    private class OnBackClickListener implements OnClickListener {

        private SETTING_TYPE mType;

        public OnBackClickListener(SETTING_TYPE type){
            mType = type;
        }

        @Override
        public void onClick(View v) {
            switch (mType){
                case EFFECTS:
                    hiddenEffects();
                    break;

                case BORDER:
                    hiddenBorder();
                    break;
            }
            mCustomViewPager.setIsCanScoll(true);
        }
    }

    /**
     * When off, the effect and border rows lose their click listeners and the speed bar is
     * disabled, so none of them can be changed; all three rows are dimmed to half alpha.
     */
    private  void setViewEnable(boolean isChecked){
        if (isChecked){
            mLltEffectsSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.EFFECTS));
            mLltBorderSetting.setOnClickListener(new OnSettingClickListener(SETTING_TYPE.BORDER));
            mSeekSpeed.setEnabled(true);
            mLltEffectsSetting.setAlpha(1.0f);
            mLltSpeedSetting.setAlpha(1.0f);
            mLltBorderSetting.setAlpha(1.0f);
        } else {
            mLltEffectsSetting.setOnClickListener(null);
            mLltBorderSetting.setOnClickListener(null);
            mSeekSpeed.setEnabled(false);
            mLltEffectsSetting.setAlpha(0.5f);
            mLltSpeedSetting.setAlpha(0.5f);
            mLltBorderSetting.setAlpha(0.5f);
        }
    }

    /**
     * Subtracts the border thickness from both sides and requires at least 16 x 8 left inside. For
     * example, in a 64 x 32 area a thickness of 12 leaves 40 x 8, which passes, while 13 leaves 38
     * x 6, which fails.
     */
    private boolean canAddBorder(int borderWidth){
        int width = mProgramArea.width;
        int height = mProgramArea.height;

        int widthT = width - borderWidth * 2;
        int heightT = height - borderWidth * 2;
        return widthT >= 16 && heightT >= 8;
    }

    /**
     * Sets the smallest size the area can be dragged to: 16 x 8 scaled by mScale, plus twice the
     * scaled border thickness when a border is shown. For example, with mScale 2 and a bitmap 4
     * high, the base is 32 x 16 and each side adds (int)(8.5) = 8, giving 48 x 32.
     */
    private  void resetMiniSize(){
        ProgramActivity programActivity = ((ProgramActivity)mContext);
        CustomControlView.RectParams params = programActivity.mCustomControlView.getRectParams();
        if(null == params){
            // Creates a new RectParams on the control view when it has none yet, so the minimums
            // can still be set.
            params = programActivity.mCustomControlView.new RectParams();
        }

        params.minWidth =  (int) (16 * ((ProgramActivity)mContext).mScale + 0.5);
        params.minHeight = (int) (8 * ((ProgramActivity)mContext).mScale + 0.5);

        // The border is added only when shown and loaded, so turning the border off falls back to
        // the bare 16 x 8 minimum.
        if (null != mProgramArea){
            if (mProgramArea.border.showBorder && null != mProgramArea.border.borderBitmap){
                params.minWidth +=   (int) (mProgramArea.border.borderBitmap.getHeight() * ((ProgramActivity)mContext).mScale + 0.5) * 2;
                params.minHeight += (int) (mProgramArea.border.borderBitmap.getHeight() * ((ProgramActivity)mContext).mScale + 0.5) * 2;
            }
        }
        programActivity.mCustomControlView.setRectParams(params);
    }
}
