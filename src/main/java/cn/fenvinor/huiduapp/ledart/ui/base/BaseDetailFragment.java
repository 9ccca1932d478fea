/*
 * Base fragment for home-screen detail pages. It holds a CardProvider for the currently selected
 * card, turns that card into intent extras for setting pages, and opens the device list with a
 * filter and a blurred snapshot of the window. The provider is either injected through
 * setCardProvider or looked up from the hosting HomeActivity on demand by ensureCardProvider, and
 * buildSkipIntent needs it to be non-null. Subclasses use noDeviceView and recyclerView, which
 * initViews finds in the shared detail layout.
 */
package cn.fenvinor.huiduapp.ledart.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.CardProvider;
import cn.fenvinor.huiduapp.ledart.HomeActivity;
import cn.fenvinor.huiduapp.ledart.adapter.HomeDetailAdapter;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.entity.option.SettingCategory;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;

import com.fenvinor.applibs.common.ViewBlurHelper;
import com.fenvinor.applibs.common.model.CardConfig;

public abstract class BaseDetailFragment extends BaseFragment {

    protected CardProvider cardProvider;
    protected HomeDetailAdapter adapter;
    protected View noDeviceView;
    protected RecyclerView recyclerView;

    /**
     * Passed to startActivityForResult when opening the device list, so the result of that launch
     * can be told apart from others.
     */
    protected final int requestCode = 0x0B;

    public BaseDetailFragment() {
    }

    @Override
    public Object getLayoutId() {
        return R.layout.fragment_base_detail;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View parentView) {
        noDeviceView = parentView.findViewById(R.id.ll_no_selected_device);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_view);
    }

    /**
     * When no card is selected the intent carries no extras, so the setting page sees a null
     * cardConfig and treats the page as having no card. cardProvider must already be set;
     * ensureCardProvider can resolve it first.
     */
    protected Intent buildSkipIntent() {
        Intent intent = new Intent();
        CardConfig card = cardProvider.getCurrentCard();
        if (card == null) {
            Log.d("Ling", "getSkipIntent::no selected card!");
            return intent;
        }
        String ip = card.getIp();
        intent.putExtra("uuid", card.getCardId());
        intent.putExtra("cardName", card.getCardName());
        intent.putExtra("ip", ip);
        intent.putExtra("cardConfig", card);
        return intent;
    }

    /**
     * Chooses one capability flag by comparing category with SettingCategory ordinals. For
     * example, a category equal to CAMERA.ordinal() sets only supportVideo. Any category matching
     * none of the four leaves every capability flag unset, so the list filters only by device type
     * and online state.
     */
    protected void openDeviceList(int deviceType, int category) {
        DeviceListFilter filter = new DeviceListFilter();
        filter.setDeviceType(deviceType);
        if (category == SettingCategory.WIFI.ordinal()) {
            filter.setSupportWiFi(true);
        } else if (category == SettingCategory.CAMERA.ordinal()) {
            filter.setSupportVideo(true);
        } else if (category == SettingCategory.REMOTE.ordinal()) {
            filter.setSupportRemoteCtrl(true);
        } else if (category == SettingCategory.FLING.ordinal()) {
            filter.setSupportThrow(true);
        }
        filter.setOnline(true);
        // The blurred snapshot of the current screen travels to the device list as the "BlurImage"
        // extra.
        Bitmap imageBitmap = captureWindow();
        Intent intent = new Intent(getContext(), DeviceListActivity.class);
        intent.putExtra("source", "Home");
        intent.putExtra("filter", filter);
        intent.putExtra("BlurImage", imageBitmap);
        startActivityForResult(intent, requestCode);
        // Called right after the launch so the fade animations replace the default transition for
        // this activity start.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    protected void onCardChanged() {
    }

    public void setCardProvider(CardProvider cardProvider) {
        this.cardProvider = cardProvider;
    }

    /**
     * Returns true when a provider is available, either one that was already set or one resolved
     * now. Callers should check this before buildSkipIntent.
     */
    protected boolean ensureCardProvider() {
        if (cardProvider == null) {
            cardProvider = resolveCardProvider();
        }
        return cardProvider != null;
    }

    private CardProvider resolveCardProvider() {
        // Before the fragment is attached, or after it is detached, there is no host to ask, so
        // null is returned and ensureCardProvider reports false.
        if (!isAdded() || getContext() == null) {
            return null;
        }
        if (getContext() instanceof HomeActivity) {
            // Also stores the provider in the field, so a later ensureCardProvider call skips the
            // lookup.
            cardProvider = ((HomeActivity) getContext()).getDeviceFragment();
            return cardProvider;
        }
        return null;
    }

    /**
     * The host context must be an Activity, because it is cast to one to reach the window's decor
     * view.
     */
    public Bitmap captureWindow() {
        return ViewBlurHelper.getBlurredBitmap(((Activity) getContext()).getWindow().getDecorView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

}
