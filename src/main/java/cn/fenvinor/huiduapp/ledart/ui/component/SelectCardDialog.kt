/*
 * Shows a bottom-style dialog that loads a filtered list of controller cards in the background and
 * lets the user pick one. newInstance stores a device type and an online flag in the arguments.
 * onCreateView turns them into a DeviceListFilter and creates the Handler and LoadDeviceListTask.
 * onResume and the refresh button run that task, whose result arrives through UIHandler on the
 * main thread in onDeviceListLoadFinish. That method fills the adapter and switches between the
 * list and the empty view. The confirm button hands the adapter's selected card to the listener
 * and dismisses, while the Wi-Fi buttons leave for system settings or the device search screen.
 */
package cn.fenvinor.huiduapp.ledart.ui.component

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.fenvinor.huiduapp.R
import cn.fenvinor.huiduapp.ledart.FenvinorApplication
import cn.fenvinor.huiduapp.ledart.adapter.CardListDialogAdapter
import cn.fenvinor.huiduapp.ledart.adapter.SingleSelectAdapter
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter
import cn.fenvinor.huiduapp.ledart.task.LoadDeviceListTask
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity
import cn.fenvinor.huiduapp.ledart.util.SelectedCardHolder
import cn.fenvinor.huiduapp.ledart.util.ToastUtils
import cn.fenvinor.huiduapp.ledart.util.WiFiConfigHelper
import cn.fenvinor.view.RotateImageView
import com.fenvinor.applibs.common.model.CardConfig
import com.fenvinor.applibs.common.util.SystemBarHelper
import kotlinx.android.synthetic.main.dialog_select_card.view.*
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so callers go through newInstance, which sets the arguments bundle
 * that onCreateView reads.
 */
class SelectCardDialog @SuppressLint("ValidFragment") private constructor() : DialogFragment(),
    SingleSelectAdapter.OnItemSelectedListener {

    private val TAG = "SelectCardDialog"
    private lateinit var parentView: View
    private var mReadListDialogAdapter: CardListDialogAdapter? = null
    /**
     * When no listener is set, confirming only dismisses the dialog.
     */
    private var mOnCardSelectedListener: OnCardSelectedListener? = null

    /**
     * Created once per onCreateView and reused by every refresh; refreshDeviceList skips it while
     * a run is in progress.
     */
    private var mLoadDeviceListTask: LoadDeviceListTask? = null
    private var mHandler: UIHandler? = null
    private var mDeviceListFilter: DeviceListFilter? = null

    interface OnCardSelectedListener {
        fun onSure(card: CardConfig?)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (activity != null && isAdded) {
            SystemBarHelper.integrationStatusBar(activity)
        }
        // Runs before the view returned below becomes the dialog's content, which
        // requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Install the decor first so its floating layout does not replace the one set here.
            window.decorView
            // Full width, with height following the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val params = window.attributes
            params.windowAnimations = R.style.device_add_dialog_Animation
            window.attributes = params
        }

        val bundle = arguments
        // The keys must match those written in newInstance; a missing key reads as 0 or false.
        val deviceType = bundle.getInt("DeviceType")
        val online = bundle.getBoolean("Online")

        mDeviceListFilter = DeviceListFilter()
        mDeviceListFilter!!.deviceType = deviceType
        mDeviceListFilter!!.setOnline(online)

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so results reach the views on the UI thread.
        mHandler = UIHandler(this)

        mLoadDeviceListTask = LoadDeviceListTask(
            context,
            mHandler, MESSAGE_CODE_LOAD_DEVICE
        )

        return inflater!!.inflate(R.layout.dialog_select_card, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view != null) {
            parentView = view
            mReadListDialogAdapter = CardListDialogAdapter(context)
            view.rv_screen_list.layoutManager = LinearLayoutManager(context)
            view.rv_screen_list.adapter = mReadListDialogAdapter
            // The icon and tv_set_wifi share the same action.
            view.iv_changeWifi.setOnClickListener{openWifiSetting()}
            view.btn_sure.setOnClickListener {
                sure()
            }
            view.tv_set_wifi.setOnClickListener {
                openWifiSetting()
            }
            view.close.setOnClickListener {
                dismiss()
            }
            view.btn_refresh.setOnClickListener {
                // Taps less than 500 ms apart are ignored, so a burst of taps starts at most one
                // refresh.
                if (!isFastClick()) {
                    view.img_refresh.setAnimating(true)
                    // The spinner starts here and stops only when onDeviceListLoadFinish runs; the
                    // load is delayed by 1000.
                    refreshDeviceList(MESSAGE_CODE_LOAD_DEVICE, 1000)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads with no delay on each resume, including the return from Wi-Fi settings or the
        // device search screen.
        refreshDeviceList(MESSAGE_CODE_LOAD_DEVICE, 0)
    }

    /**
     * Left empty; the selection is read from the adapter's selectCard when confirming.
     */
    override fun onItemSelected(position: Int) {
    }

    private fun refreshDeviceList(refreshType: Int, delay: Int) {
        // A request made while the task is running is dropped, not queued.
        if (mLoadDeviceListTask != null && !mLoadDeviceListTask!!.isRunning) {
            mLoadDeviceListTask!!.setRefreshType(refreshType)
            mLoadDeviceListTask!!.execute(mDeviceListFilter, delay)
        }
    }

    private fun sure() {
        if(mOnCardSelectedListener!=null){
            // The selected card may be null, as the listener's nullable parameter allows.
            mOnCardSelectedListener!!.onSure(mReadListDialogAdapter!!.selectCard)
        }
        dismiss()
    }

    private fun openWifiSetting() {
        if (WiFiConfigHelper.isAlwaysConnectInSystem(FenvinorApplication.getApp())) {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        } else {
            // Device type 0 with onlyShowWifi true, so the intent also carries showDevice=false.
            openSearchDevicePage(0, true)
        }
    }

    fun setOnCardSelectedListener(listener: OnCardSelectedListener) {
        mOnCardSelectedListener = listener
    }

    /**
     * Scrolls only for positions above 0; position 0 is already at the top, and negative values
     * are ignored.
     */
    private fun updateUiByData(isEmpty:Boolean, scrollPosition: Int){
        if(isEmpty){
            parentView.list_is_null.visibility = View.VISIBLE
            parentView.rv_screen_list.visibility = View.GONE
        }else{
            parentView.list_is_null.visibility = View.GONE
            parentView.rv_screen_list.visibility = View.VISIBLE
            if(scrollPosition > 0){
                parentView.rv_screen_list.scrollToPosition(scrollPosition)
            }
        }

    }

    private fun onDeviceListLoadFinish(result: LoadDeviceListTask.Result) {
        parentView.img_refresh.setAnimating(false)
        // setDatas receives the current card id from SelectedCardHolder and returns a position,
        // which is used below for scrolling.
        var position = mReadListDialogAdapter!!.setDatas(result.mCardConfigs, SelectedCardHolder.sCurrentCardId)
        mReadListDialogAdapter!!.notifyDataSetChanged()
        updateUiByData(result.mCardConfigs.isEmpty(), position)
        ToastUtils.showShort(R.string.refresh_device_list_finish)
    }

    private var mLastClickTime: Long = 0

    /**
     * Example: taps at 10,000 ms and 10,300 ms give an interval of 300, so the second tap is fast.
     * The time is updated even on fast taps, so tapping every 400 ms keeps being rejected. The
     * first tap compares against 0, and elapsed time since boot is normally far above 500.
     */
    private fun isFastClick(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        val timeInterval = currentTime - mLastClickTime
        val isFastClick = timeInterval < 500
        mLastClickTime = currentTime
        return isFastClick
    }


    private fun openSearchDevicePage(deviceType: Int, onlyShowWifi: Boolean) {
        val filter = DeviceListFilter()
        filter.deviceType = deviceType
        filter.setOnline(true)
        val intent = Intent(context, DeviceListActivity::class.java).apply {
            putExtra("source", "Home")
            putExtra("filter", filter)
            if (onlyShowWifi) {
                putExtra("showDevice", false)
            }
        }
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_FIND_DEVICE)
        activity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
    }

    /**
     * Holds the dialog weakly so queued messages do not keep a dismissed dialog alive. A message
     * is dropped once the dialog is collected or when its code differs.
     */
    private class UIHandler(dialog: SelectCardDialog) : Handler() {
        private val mWeakReference =
            WeakReference<SelectCardDialog>(dialog)

        override fun handleMessage(msg: Message) {
            val activity = mWeakReference.get()
            if (activity != null && msg.what == MESSAGE_CODE_LOAD_DEVICE) {
                // Assumes the task always posts a LoadDeviceListTask.Result as obj for this code.
                activity.onDeviceListLoadFinish(msg.obj as LoadDeviceListTask.Result)
            }
        }
    }

    companion object {
        /**
         * Private setters make these read-only outside the class, so the values act as constants.
         */
        var REQUEST_CODE_FIND_DEVICE = 2
            private set

        @JvmStatic
        var MESSAGE_CODE_LOAD_DEVICE = 1
            private set

        @JvmStatic
        fun newInstance(deviceType: Int, online: Boolean): SelectCardDialog {
            val selectCardDialog = SelectCardDialog()
            val args = Bundle()
            args.putInt("DeviceType", deviceType)
            args.putBoolean("Online", online)
            selectCardDialog.arguments = args
            return selectCardDialog
        }
    }
}
