/*
 * Base for setting pages. onCreate first reads the page parameters from the launching intent:
 * pageType, title, and the card extras under the same keys that buildSkipIntent writes. It then
 * inflates a shared frame with a title, a hint bar, a progress view, a content container and an
 * action bar, and hides parts of it according to HintMode. In the action ButtonGroup, index 0 goes
 * back. Any other index is forwarded to the ActionCallback set through setPageListener when a card
 * is present, or opens the device list when there is none. The card id picked in that list comes
 * back through onActivityResult to the same listener.
 */
package cn.fenvinor.huiduapp.ledart.ui.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.entity.option.ActionState;
import cn.fenvinor.huiduapp.ledart.entity.option.HintMode;
import cn.fenvinor.huiduapp.ledart.listener.ActionCallback;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;
import cn.fenvinor.view.ButtonGroup;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.ViewBlurHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

public abstract class BaseSettingActivity extends BaseActivity {

    protected LinearLayout progressLayout;
    protected LinearLayout contentLayout;
    protected RelativeLayout hintLayout;
    protected TextView hintText;
    protected TextView hintRightText;
    protected TextView loadingText;
    protected FrameLayout container;
    protected ViewFlipper actionFlipper;

    /**
     * Of these request codes, only requestCodeDeviceList is launched and checked in this class.
     */
    protected final int requestCodeDeviceList = 0xFF01;
    protected final int requestCodeCard = 0xFF02;
    protected final int requestCodeDetail = 0xFF03;

    protected final int valueOne = 1;
    protected final int valueTwo = 2;
    protected final String defaultIp = "0.0.0.0";
    protected boolean hasCard = false;
    protected TextView titleView;
    protected TextView stepText;
    protected HintMode pageType = HintMode.NORMAL;
    protected Card device;

    protected String ip;
    protected String cardName;
    protected String uuid;
    protected String virtualDeviceName;
    protected CardConfig cardConfig;
    protected String title;

    protected Activity activity;
    private ActionCallback pageListener;
    protected LayoutInflater layoutInflater;
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: the view setup reads title, hasCard, cardName and pageType, so the
        // intent must be parsed before the layout is built.
        onSmartButtonClick();
        onMoreClicked();
    }

    private void onSmartButtonClick() {

        activity = this;
        layoutInflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // The pageType extra must be present and must exactly name a HintMode constant.
        // Enum.valueOf throws on a null or unknown name.
        pageType = Enum.valueOf(HintMode.class, intent.getStringExtra("pageType"));
        title = intent.getStringExtra("title");
        cardConfig = (CardConfig) intent.getSerializableExtra("cardConfig");
        uuid = intent.getStringExtra("uuid");
        cardName = intent.getStringExtra("cardName");
        ip = intent.getStringExtra("ip");
        // Whether a card is present depends only on the cardConfig extra. An intent with no extras
        // gives hasCard false, and the hint bar is hidden.
        hasCard = cardConfig != null;
        // device stays null unless a non-empty uuid was passed and CardManager returns a card for
        // it.
        if (!TextUtils.isEmpty(uuid)){
            device = CardManager.getInstance().getCard(uuid);
        }
        virtualDeviceName = getString(R.string.vitualDevice);
        fragmentManager = getSupportFragmentManager();
    }

    private void onMoreClicked() {

        setContentView(R.layout.activity_ledart_base_setting);
        SystemBarHelper.integrationStatusBar(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        stepText = (TextView) findViewById(R.id.tv_step);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        hintLayout = (RelativeLayout) findViewById(R.id.ll_hint);
        hintText = (TextView) findViewById(R.id.tv_hint);
        hintRightText = (TextView) findViewById(R.id.tv_hint_right);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        container = (FrameLayout) findViewById(R.id.fl_container);
        actionFlipper = (ViewFlipper) findViewById(R.id.base_action_flipper);
        titleView.setText(title);

        findViewById(R.id.fl_close_hint).setOnClickListener(this::onHintCloseClicked);
        findViewById(R.id.img_close_page).setOnClickListener(this::onPageCloseClicked);
        ButtonGroup buttonGroup = (ButtonGroup) findViewById(R.id.base_action_group);
        buttonGroup.setOnItemChangedListener(this::onActionChanged);
        // Both calls run after the views are found, and applyPageType may hide the hint again
        // after updateHint has shown it.
        updateHint();
        applyPageType();
    }

    private void onHintCloseClicked(View v) {
        animateHintOut();
    }

    private void onPageCloseClicked(View v) {
        closePage();
    }

    /**
     * Index 0 always goes back. For any other index nothing happens until a page listener is
     * registered; after that, hasCard chooses between the page's own action and picking a device.
     */
    private void onActionChanged(int index) {
        if (index == 0) {
            goBack();
        } else {
            if (pageListener == null) {
                return;
            }
            if (hasCard) {
                pageListener.onSmartButtonClick();
            } else {
                openDeviceList();
            }
        }
    }

    protected abstract CardType getCardType();

    protected void setFlipperBackgroundColor(int color) {
        actionFlipper.setBackgroundColor(color);
    }

    protected void openDeviceList() {
        DeviceListFilter filter = new DeviceListFilter();
        // SIMPLE_COLOR cards filter the list to device type 1. Every other card type uses device
        // type 2.
        if (getCardType() == CardType.SIMPLE_COLOR) {
            filter.setDeviceType(1);
        } else {
            filter.setDeviceType(2);
        }
        filter.setOnline(true);
        Bitmap imageBitmap = captureWindow();
        Intent intent = new Intent(activity, DeviceListActivity.class);
        intent.putExtra("source", "Home");
        intent.putExtra("filter", filter);
        intent.putExtra("BlurImage", imageBitmap);
        startActivityForResult(intent, requestCodeDeviceList);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BaseSettingActivity", "onActivityResult: " + requestCodeDeviceList);
        if (requestCode == requestCodeDeviceList) {
            // If no data came back, as when the list is closed without a pick, uuid is null. The
            // listener receives it whatever the result code.
            String uuid = (data != null ? data.getStringExtra("CardId") : null);
            pageListener.onCardPicked(uuid);
        }
    }

    private void updateHint() {

        if (hasCard) {
            // The card name is padded with a space on each side before it is shown in the hint.
            hintText.setText(" " + cardName + " ");
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three 300 ms animations run together. The hint collapses vertically about its centre while
     * moving up half its height, and the content container slides up by the full hint height to
     * cover the gap. For a 120 px hint, the hint moves -60 and the container -120. Integer
     * division makes a 121 px hint move -60. Layout bounds and visibility are not changed.
     */
    private void animateHintOut() {

        ObjectAnimator animator = ObjectAnimator.ofFloat(hintLayout, "scaleY", 1, 0);
        animator.setDuration(300);
        animator.start();

        int hintHeight = hintLayout.getBottom() - hintLayout.getTop();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(hintLayout, "translationY", -(hintHeight / 2));
        animator2.setDuration(300);
        animator2.start();

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(container, "translationY", -hintHeight);
        animator4.setDuration(300);
        animator4.start();

    }

    private void applyPageType() {

        // Every hide mode also hides the hint and the progress view. NORMAL and any other mode
        // fall to default, which leaves the frame untouched.
        switch (pageType) {
            case HIDE_HINT:
                hintLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            case HIDE_TiTLE:
                findViewById(R.id.ll_title).setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            case HIDE_GROUP:
                findViewById(R.id.base_action_flipper).setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            case HIDE_BOTH:
                findViewById(R.id.ll_title).setVisibility(View.GONE);
                findViewById(R.id.base_action_flipper).setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    protected void closePage() {
        finish();
    }

    protected void goBack() {
        closePage();
    }

    protected void setDisplayedChild(ActionState step) {
        // The order of the ActionState constants must match the order of the flipper's children.
        // For example, the constant with ordinal 2 shows the third child.
        actionFlipper.setDisplayedChild(step.ordinal());
    }

    protected void setLoading(boolean loading) {
        // INVISIBLE rather than GONE keeps both views' space in the layout, so switching between
        // loading and content does not move other views.
        contentLayout.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        progressLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showParamError() {
        hintRightText.setText(R.string.param_fail);
    }

    protected void inflateContent(@LayoutRes int layoutRes) {
        // The inflated layout is attached to container, which is the view the hint-collapse
        // animation slides up.
        layoutInflater.inflate(layoutRes, container, true);
    }

    public Bitmap captureWindow() {
        return ViewBlurHelper.getBlurredBitmap(getWindow().getDecorView());
    }

    public void setPageListener(ActionCallback pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void finish() {
        // Every way out of the page, including goBack and closePage, passes through here, so each
        // exit gets the slide-to-right transition.
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
