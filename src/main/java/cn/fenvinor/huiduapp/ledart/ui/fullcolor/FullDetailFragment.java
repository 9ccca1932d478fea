/*
 * Shows a three-column grid of five full-color device operations (switch, brightness, time,
 * remote, fling) and opens the matching activity when one is tapped. The item list is rebuilt
 * whenever the base class reports a card change. The tapped item is remembered across recreation
 * by saving its category name. Taps must pass a debounce check and ensureCardProvider, then reuse
 * the base class's intent; camera, remote and fling need a device IP and otherwise open the device
 * list. When a result with request code 11 brings a card id, the remembered item decides which
 * activity opens for that card.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.HomeDetailAdapter;
import cn.fenvinor.huiduapp.ledart.entity.option.HintMode;
import cn.fenvinor.huiduapp.ledart.entity.option.SettingCategory;
import cn.fenvinor.huiduapp.ledart.entity.model.HomeDetailItemModel;
import cn.fenvinor.huiduapp.ledart.listener.ItemClickListener;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseDetailFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScProgramHelper;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;

import java.util.ArrayList;
import java.util.List;

public class FullDetailFragment extends BaseDetailFragment implements ItemClickListener {

  /**
   * The last tapped item; onActivityResult reads it to choose the destination, and its category
   * name is what goes into the saved state.
   */
  private HomeDetailItemModel selectedItem;
  /**
   * Null until onCardChanged runs initItems; the adapter is built from this list.
   */
  private List<HomeDetailItemModel> items;

  @Override
  protected void onCardChanged() {
    super.onCardChanged();
    initItems();
  }

  @Override
  public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
    super.initViews(savedInstanceState, rootView);
    // Restores selectedItem by comparing each item's category name with the saved one, e.g.
    // "FLING" picks the item whose type is SettingCategory.FLING; with no saved key the name is
    // null, nothing matches and selectedItem is left as it was.
    if (savedInstanceState != null && items != null) {
      String category = savedInstanceState.getString("selectedCategory");
      for (HomeDetailItemModel item : items) {
        if (item.getItemType().name().equals(category)) {
          selectedItem = item;
        }
      }
    }
    initRecyclerView();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Nothing is saved until an item has been tapped.
    if (selectedItem != null) {
      outState.putString("selectedCategory", selectedItem.getItemType().name());
    }
  }

  @Override
  public void onItemClick(View view, int position) {

    // A tap within a second of the last one is ignored.
    if (!ScProgramHelper.getInstance().checkValidClick()) {
      return;
    }
    // A position outside the list or a false ensureCardProvider drops the tap; selectedItem is set
    // before dispatch so a later result can still use it.
    if (items != null && items.size() > position && ensureCardProvider()) {
      selectedItem = items.get(position);
      Intent intent = buildSkipIntent();
      intent.putExtra("title", getString(selectedItem.getStringId()));
      switch (selectedItem.getItemType()) {
        case CAMERA:
          openCamera(intent);
          break;
        case REMOTE:
          openRemote(intent);
          break;
        case FLING:
          openFling(intent);
          break;
        case TIME:
          // Time, brightness and switch open at once with the NORMAL page type and skip any IP
          // check.
          intent.putExtra("pageType", HintMode.NORMAL.name());
          intent.setClass(getContext(), DateTimeActivity.class);
          startActivity(intent);
          break;
        case BRIGHTNESS:
          intent.putExtra("pageType", HintMode.NORMAL.name());
          intent.setClass(getContext(), BrightnessActivity.class);
          startActivity(intent);
          break;
        case SWITCH:
          intent.putExtra("pageType", HintMode.NORMAL.name());
          intent.setClass(getContext(), SwitchActivity.class);
          startActivity(intent);
          break;
      }
    }
  }

  /**
   * Insertion order is grid order, so position 0 is switch, 1 brightness, 2 time, 3 remote and 4
   * fling, which is what onItemClick indexes.
   */
  private void initItems() {
    items = new ArrayList<>();
    HomeDetailItemModel itemModel = new HomeDetailItemModel(
        SettingCategory.SWITCH,
        R.drawable.oval_bg_7,
        R.drawable.shutdown,
        R.string.detail_operate_switch_setting,
        1);
    items.add(itemModel);
    itemModel = new HomeDetailItemModel(
        SettingCategory.BRIGHTNESS,
        R.drawable.oval_bg_8,
        R.drawable.luminance,
        R.string.detail_operate_luminance_setting,
        1);
    items.add(itemModel);

    itemModel = new HomeDetailItemModel(
        SettingCategory.TIME,
        R.drawable.oval_bg_9,
        R.drawable.date,
        R.string.fc_detail_operate_time_correction,
        1);
    items.add(itemModel);

    itemModel = new HomeDetailItemModel(
        SettingCategory.REMOTE,
        R.drawable.oval_bg_5,
        R.drawable.operate_remote_control,
        R.string.remote_device,
        1);
    items.add(itemModel);

    itemModel = new HomeDetailItemModel(
        SettingCategory.FLING,
        R.drawable.oval_bg_6,
        R.drawable.fling,
        R.string.fc_detail_throw_a_fling,
        1);
    items.add(itemModel);
  }

  private void initRecyclerView() {
    // The adapter is built only once and then reused, while the layout manager and adapter are
    // reattached on every call; with three columns the five items fill one row of three and one of
    // two.
    if (adapter == null) {
      adapter = new HomeDetailAdapter(hostActivity, items);
      adapter.setItems(items);
      adapter.setOnItemClickListener(this);
    }

    recyclerView.setLayoutManager(new GridLayoutManager(hostActivity, 3));
    recyclerView.setAdapter(adapter);
  }

  // Without a usable device IP the user has to pick a device first.
  private void openCamera(Intent intent) {
    String ip = intent.getStringExtra("ip");
    if (TextUtils.isEmpty(ip)) {
      openDeviceList(2, SettingCategory.CAMERA.ordinal());
    } else if ("0.0.0.0".equals(ip)) {
      openDeviceList(2, SettingCategory.CAMERA.ordinal());
    } else {
      intent.putExtra("pageType", HintMode.HIDE_BOTH.name());
      intent.setClass(getContext(), CameraActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Same IP check as openCamera; the remote page opens with HIDE_GROUP instead of HIDE_BOTH.
   */
  private void openRemote(Intent intent) {
    String ip = intent.getStringExtra("ip");
    if (TextUtils.isEmpty(ip)) {
      openDeviceList(2, SettingCategory.REMOTE.ordinal());
    } else if ("0.0.0.0".equals(ip)) {
      openDeviceList(2, SettingCategory.REMOTE.ordinal());
    } else {
      intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
      intent.setClass(getContext(), RemoteActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Same IP check as openCamera; fling opens with HIDE_BOTH, like the camera.
   */
  private void openFling(Intent intent) {
    String ip = intent.getStringExtra("ip");
    if (TextUtils.isEmpty(ip)) {
      openDeviceList(2, SettingCategory.FLING.ordinal());
    } else if ("0.0.0.0".equals(ip)) {
      openDeviceList(2, SettingCategory.FLING.ordinal());
    } else {
      intent.putExtra("pageType", HintMode.HIDE_BOTH.name());
      intent.setClass(getContext(), FlingActivity.class);
      startActivity(intent);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("FullDetailFragment", "onActivityResult: ");
    // Only request code 11 is acted on; any other code ends after the log line.
    switch (requestCode) {
      case 11: {
        // Missing data or an empty CardId returns without opening anything.
        if (data == null) {
          return;
        }
        String cardId = data.getStringExtra("CardId");
        if (TextUtils.isEmpty(cardId)) {
          return;
        }
        Card card = CardManager.getInstance().findCard(cardId);
        // A new intent is built here rather than buildSkipIntent, so uuid, card name and ip come
        // from the Card found for the returned id.
        Intent intent = new Intent();

        intent.putExtra("title", getString(selectedItem.getStringId()));

        // Uses the same activity and page type per category as the direct paths in openCamera,
        // openRemote and openFling.
        if (selectedItem.getItemType() == SettingCategory.FLING) {
          intent.putExtra("pageType", HintMode.HIDE_BOTH.name());
          intent.setClass(getContext(), FlingActivity.class);
        } else if (selectedItem.getItemType() == SettingCategory.REMOTE) {
          intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
          intent.setClass(getContext(), RemoteActivity.class);
        } else if (selectedItem.getItemType() == SettingCategory.CAMERA) {
          intent.putExtra("pageType", HintMode.HIDE_BOTH.name());
          intent.setClass(getContext(), CameraActivity.class);
        }

        intent.putExtra("uuid", card.getCardId());
        // A null or empty card name is passed as "HD-?".
        intent.putExtra("cardName", (card.getName() == null || card.getName().length() == 0) ? "HD-?" : card.getName());
        intent.putExtra("ip", card.getNetParams().getIpAddress());
        startActivity(intent);
        break;
      }
    }
  }
}
