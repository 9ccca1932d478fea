/*
 * Shows the locally stored device list and lets the user open a device's program screen, delete an
 * offline device, or add a new one. The host activity pushes data in through setLocalDevices,
 * which stores the config list and the loaded cards and then updates the views through
 * checkDeviceList. onActivityCreated runs checkDeviceList again, so data delivered before the
 * views existed is shown once they do. A tap matches the tapped config to a loaded Card by card
 * id, then falls back to the card's JSON file, then to a USB or virtual start. Deleting or adding
 * a device asks the host DevicesActivity, when the fragment is attached to one, to refresh the
 * list.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.InternetVersion.DevicesActivity;
import cn.fenvinor.huiduapp.common.AddDeviceDialog;
import cn.fenvinor.huiduapp.common.CardListAdapter;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.MyCardFragmentHelper;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.RoundDialog;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.util.List;

public class LocalDevicesFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed as the address when a newly added card's detail screen is opened.
     */
    public final static String usbIPAddress = "0.0.0.0";
    /**
     * Null until setLocalDevices runs; checkDeviceList treats null and empty alike and shows the
     * empty-state layout.
     */
    private List<CardConfig> devicesList = null;
    private LinearLayout noDevicesLinear;
    private FrameLayout devicesFrame;
    private Button noDevsFlush;
    private CardListAdapter mCardAdapter;
    private ListView listView;
    /**
     * Loaded cards that taps are matched against by card id; set together with devicesList in
     * setLocalDevices, and grown when a card is resolved from its JSON file.
     */
    private List<Card> cards = null;
    /**
     * Read from resources in onActivityCreated and compared with CardUtil.getVirtualDeviceName to
     * refuse deleting the virtual device.
     */
    private String virtualDeviceName = "";
    private Activity _context;
    private RoundDialog deleteDialog;
    private ButtonGroup device_delete_submit;
    private String deviceName;
    private ImageView addDevice;
    private DevicesActivity devicesActivity;


    /**
     * The host is kept only when it is a DevicesActivity; otherwise devicesActivity stays null and
     * every refresh call is skipped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DevicesActivity) {
            devicesActivity = (DevicesActivity) activity;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before the view, so checkDeviceList can fill it as soon as the views
        // are there.
        mCardAdapter = new CardListAdapter(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_devices, container, false);
        noDevicesLinear = (LinearLayout) view.findViewById(R.id.local_devices_linear);
        noDevsFlush = (Button) view.findViewById(R.id.local_devices_btn_flush);
        noDevsFlush.setVisibility(View.GONE); // 隐藏刷新按钮
        devicesFrame = (FrameLayout) view.findViewById(R.id.local_devices_frame);
        listView = (ListView) view.findViewById(R.id.local_devices_listview);
        addDevice = (ImageView) view.findViewById(R.id.adddevice);
        addDevice.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _context = getActivity();
        virtualDeviceName = getString(R.string.vitualDevice);
        listView.setAdapter(mCardAdapter);
        // An earlier setLocalDevices call skipped the view updates while noDevicesLinear was null,
        // so the stored list is applied here.
        checkDeviceList();
        initDeviceList();
    }

    private void initDeviceList() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-click reads the config at this position from the list CardListHelper
                // returns, not from the adapter.
                CardConfig cardConfigModle = CardListHelper.getCardConfigList(_context).get(position);
                // A virtual device only gets a toast; otherwise the delete dialog opens only when
                // isOnline is not "true", so a null flag counts as offline and online devices get
                // no response.
                if (virtualDeviceName.equals(CardUtil.getVirtualDeviceName(_context, cardConfigModle
                        .getCardName()))) {
                    Toast.makeText(_context, getString(R.string.nocommit_vitualDevice), Toast.LENGTH_SHORT)
                            .show();
                } else if (!"true".equals(cardConfigModle.getIsOnline())) {
                    View MsgView = View.inflate(_context, R.layout.msg_delete, null);
                    deleteDialog = new RoundDialog(_context, MsgView, R.style.round_dialog, R.style
                            .round_dialog_BottomToTop);
                    deleteDialog.setOffSize(0, 0);
                    deleteDialog.setPositionToLayoutParams(Gravity.BOTTOM, true, false);

                    TextView txt_device_delete_name = (TextView) MsgView.findViewById(R.id
                            .txt_device_delete_name);

                    device_delete_submit = (ButtonGroup) MsgView.findViewById(R.id.device_delete_submit);
                    deviceName = cardConfigModle.getCardName();
                    // The "@E" placeholder in the string resource is replaced with the device
                    // name.
                    txt_device_delete_name.setText(getString(R.string.delete_device_program).replace("@E",
                            deviceName));
                    // The listener holds this config and this dialog, so the chosen button deletes
                    // exactly the device that was long-pressed.
                    device_delete_submit.setOnItemChangedListener(new setDeviceDelete(cardConfigModle,
                            deleteDialog));
                    deleteDialog.show();
                }

                // Returning true consumes the long-click, so the item-click handler does not also
                // open the device.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the long-click, the tap reads its config from the adapter.
                CardConfig cardConfig = (CardConfig) parent.getAdapter().getItem(position);

                //Get the IP address of the selected
                String ipAddress = cardConfig.getIp();

                boolean exist = false;
                //Look for the selected card among the loaded cards
                for (int i = 0; i < cards.size(); i++) {
                    Card c = cards.get(i);
                    if (c.getCardId().equals(cardConfig.getCardId())) {
                        exist = true;
                        MyCardFragmentHelper.startActivity(_context, c, c.getName(), c.getType().ordinal(), ipAddress);
                        _context.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                        break;
                    }
                }
                // Fallback order: a resolvable JSON file adds the Card to cards so later taps find
                // it in the loop, otherwise the USB or virtual path runs; the transition is
                // applied once for all three outcomes.
                if (!exist) {
                    String jsonFilePath = FileHelper.getCardPath(_context, cardConfig.getCardId());
                    if (FileHelper.fileIsExist(jsonFilePath)) {
                        Card c = CardFileHelper.resolveCard(EnumHelper.valueOf(CardType.class, cardConfig
                                .getCardType()), jsonFilePath);
                        if (c != null) {
                            cards.add(c);
                            MyCardFragmentHelper.startActivity(_context, c, cardConfig.getCardName(), cardConfig
                                    .getCardType(), ipAddress);
                        } else {
                            MyCardFragmentHelper.startUSBOrVituralCard(cardConfig, cards, _context);
                        }
                    } else {
                        MyCardFragmentHelper.startUSBOrVituralCard(cardConfig, cards, _context);
                    }
                    _context.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        });// end of setOnItemClickListener
    }

    /**
     * Handles the delete dialog's button group: index 0 only dismisses, any other index deletes.
     */
    public class setDeviceDelete implements ButtonGroup.OnItemChangedListener {

        CardConfig cardConfig;
        RoundDialog dialog;

        setDeviceDelete(CardConfig cardconfig, RoundDialog dialog) {
            this.cardConfig = cardconfig;
            this.dialog = dialog;
        }

        @Override
        public void onItemChanged(int index) {
            if (index == 0) {
                dialog.dismiss();
            } else {
                // The removal runs before the host refresh, so the refresh comes after the delete.
                CardListHelper.remove(_context, cardConfig, true);
                dialog.dismiss();
                Toast.makeText(_context, getString(R.string.delete_succcess), Toast.LENGTH_SHORT).show();
                if (devicesActivity != null)
                    devicesActivity.refreshDeviceList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.adddevice:
                addDevice();
                break;
        }
    }

    /**
     * 添加设备
     */
    private void addDevice() {
        // Rotates the icon 0 to 90 degrees around its centre for 400 ms; fillAfter is not set, so
        // it snaps back, and the dialog opens at once rather than after the animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        addDevice.startAnimation(rotateAnimation);
        showAddDeviceDialog();
    }


    /**
     * Replaces both lists with the caller's references and refreshes the views.
     */
    public void setLocalDevices(List<CardConfig> cardConfigs, List<Card> cards) {
        this.devicesList = cardConfigs;
        this.cards = cards;
        checkDeviceList();
    }

    /**
     * Before onCreateView the views are null and nothing is shown; a non-empty list swaps the
     * empty-state layout for the list frame and replaces the adapter data.
     */
    private void checkDeviceList() {
        if (devicesList == null || devicesList.size() <= 0) {
            if (noDevicesLinear != null) {
                noDevicesLinear.setVisibility(View.VISIBLE);
                devicesFrame.setVisibility(View.GONE);
            }
        } else {
            if (mCardAdapter != null && noDevicesLinear != null) {
                noDevicesLinear.setVisibility(View.GONE);
                devicesFrame.setVisibility(View.VISIBLE);
                mCardAdapter.setData(devicesList);
                mCardAdapter.notifyDataSetChanged();
            }
        }
    }


    private void showAddDeviceDialog() {
        AddDeviceDialog addDeviceDialog = new AddDeviceDialog(_context);
        addDeviceDialog.setOnSubmitListener(new AddDeviceDialog.OnSubmitListener() {
            @Override
            public void onSubmitDan(CardConfig cardConfig) {
                if (devicesActivity != null)
                    devicesActivity.refreshDeviceList();

                MyCardFragmentHelper.startDetailActivity(_context, CardType.SIMPLE_COLOR, cardConfig
                        .getCardId(), usbIPAddress);
                _context.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }

            @Override
            public void onSubmitQuan(CardConfig cardConfig) {
                if (devicesActivity != null)
                    devicesActivity.refreshDeviceList();

                MyCardFragmentHelper.startDetailActivity(_context, CardType.FULL_COLOR, cardConfig
                        .getCardId(), usbIPAddress);
                _context.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        addDeviceDialog.show();
    }

}
