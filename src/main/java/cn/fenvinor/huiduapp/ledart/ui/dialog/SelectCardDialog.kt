/*
 * Shows a dialog that lists cards loaded by CardListTask, lets the user refresh the list or jump
 * to Wi-Fi settings or the device list, and passes the checked card to an OnSureListener when
 * confirmed. newInstance stores the device type and online flag as arguments. onCreateView turns
 * these into a DeviceListFilter and creates the handler and loader, so both exist before
 * onViewCreated wires the buttons and onResume starts the first load. Results come back through
 * DialogHandler to handleLoadResult, which fills the adapter, stops the refresh spinner and
 * switches between the list and the empty view.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.fenvinor.huiduapp.R
import cn.fenvinor.huiduapp.ledart.FenvinorApplication
import cn.fenvinor.huiduapp.ledart.adapter.ScreenAdapter
import cn.fenvinor.huiduapp.ledart.adapter.SingleSelectAdapter
import cn.fenvinor.huiduapp.ledart.loader.CardListTask
import cn.fenvinor.huiduapp.ledart.loader.CardListTask.CardListResult
import cn.fenvinor.huiduapp.ledart.util.SharedState
import cn.fenvinor.huiduapp.ledart.util.ToastUtil
import cn.fenvinor.huiduapp.ledart.util.WifiConfigUtil
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity
import cn.fenvinor.view.RotateImageView

import com.fenvinor.applibs.common.model.CardConfig

import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * The constructor is private, so outside code must use newInstance, and the filter values reach
 * the dialog through its arguments Bundle.
 */
@SuppressLint("ValidFragment")
class SelectCardDialog private constructor() : DialogFragment(), SingleSelectAdapter.OnItemSelectedListener {
    private val TAG = "SelectCardDialog"

    /**
     * Stays null until onCreateView runs; loadDeviceList does nothing while it is null.
     */
    private var loader: CardListTask? = null
    private lateinit var handler: DialogHandler
    /**
     * Elapsed-realtime timestamp of the last refresh tap, read and overwritten by isThrottled.
     */
    private var lastClickTime: Long = 0
    private lateinit var filter: DeviceListFilter
    private lateinit var parentView: View
    private lateinit var adapter: ScreenAdapter
    private var listener: OnSureListener? = null

    companion object {
        /**
         * Request code used when DeviceListActivity is started for a result.
         */
        private val requestCode = 2
        /**
         * The same value tags load requests to the loader and filters replies in DialogHandler.
         */
        val loadWhat = 1

        @JvmStatic
        fun newInstance(deviceType: Int, online: Boolean): SelectCardDialog {
            val dialog = SelectCardDialog()
            val args = Bundle()
            args.putInt("DeviceType", deviceType)
            args.putBoolean("Online", online)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
            // Install the decor first so its floating layout does not replace the one set here.
            window.decorView
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val attributes = window.attributes
            attributes.windowAnimations = R.style.device_add_dialog_Animation
            window.attributes = attributes
        }
        // If there are no arguments, the filter falls back to device type 0 and online devices
        // only.
        filter = DeviceListFilter()
        val args = arguments
        if (args != null) {
            val deviceType = args.getInt("DeviceType")
            val online = args.getBoolean("Online")
            filter.deviceType = deviceType
            filter.isOnline = online
        } else {
            filter.deviceType = 0
            filter.isOnline = true
        }
        // Handler() binds to the looper of the calling thread, so load results are handled on the
        // thread that creates the view.
        handler = DialogHandler(this)
        loader = CardListTask(context, handler, loadWhat)
        return inflater.inflate(R.layout.dialog_select_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentView = view
        adapter = ScreenAdapter(context)
        view.findViewById<RecyclerView>(R.id.rv_screen_list).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_screen_list).adapter = adapter
        view.findViewById<ImageView>(R.id.iv_changeWifi).setOnClickListener { checkWifiOrList() }
        view.findViewById<Button>(R.id.btn_sure).setOnClickListener { confirmSelection() }

        view.findViewById<TextView>(R.id.tv_set_wifi).setOnClickListener { checkWifiOrList() }
        view.findViewById<FrameLayout>(R.id.close).setOnClickListener { dismiss() }
        view.findViewById<FrameLayout>(R.id.btn_refresh).setOnClickListener {
            // A second tap within 500 ms of the previous one is dropped before the spinner starts.
            if (isThrottled) {
                return@setOnClickListener
            }
            val refresh = view.findViewById<RotateImageView>(R.id.img_refresh)
            refresh.setAnimating(true)
            // A manual refresh waits 1000 ms before the loader runs, while the first load in
            // onResume runs with no delay.
            loadDeviceList(loadWhat, 1000)
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be shown after the host has saved its state without
     * throwing, but the dialog may then be missing after a restore.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        val ft = manager!!.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, including the return from Wi-Fi settings or
        // DeviceListActivity.
        loadDeviceList(loadWhat, 0)
    }

    override fun onItemSelected(checkedCard: Int) {
    }

    /**
     * A request starts only when hasPendingTasks() is false, so a tap made while a load is running
     * is ignored. selectType is handed to the loader before executeDelayed runs with the dialog's
     * filter.
     */
    private fun loadDeviceList(selectType: Int, delayTimeMs: Int) {
        val loader = this.loader
        loader?.let {
            if (!loader.hasPendingTasks()) {
                loader.setSelectedType(selectType)
                loader.executeDelayed(filter, delayTimeMs)
            }
        }
    }

    /**
     * getCheckedCard may return null because onSure takes CardConfig?. The dialog is dismissed
     * whether or not a listener was set.
     */
    private fun confirmSelection() {
        //保存选中的卡, 调用父界面的回调函数
        listener?.onSure(adapter.getCheckedCard())
        dismiss()
    }

    /**
     * When isAlwaysConnectWifi is true, the system Wi-Fi settings open, and any exception from
     * startActivity shows a toast instead. Otherwise the device list opens for device type 0.
     */
    private fun checkWifiOrList() {
        val isOpenWifi = WifiConfigUtil.isAlwaysConnectWifi(FenvinorApplication.getAppContext())
        if (isOpenWifi) {
            //跳转到系统的网络设置界面
            try {
                val wifiSettingsIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                startActivity(wifiSettingsIntent)
            } catch (e: Exception) {
                Toast.makeText(context, R.string.no_permission_enter_wifi, Toast.LENGTH_SHORT).show()
            }

        } else {
            openDeviceList(0, true)
        }
    }

    fun setListener(listener: OnSureListener) {
        this.listener = listener
    }

    interface OnSureListener {
        fun onSure(cardConfig: CardConfig?)
    }

    /**
     * Holds the dialog through a WeakReference so queued messages do not keep a dismissed dialog
     * alive. A message is dropped if the dialog has been collected or if its what differs from
     * loadWhat.
     */
    private class DialogHandler(dialog: SelectCardDialog) : Handler() {
        private val dialogRef = WeakReference<SelectCardDialog>(dialog)

        override fun handleMessage(msg: Message) {
            val dialog = dialogRef.get()
            if (dialog != null && msg.what == loadWhat) {
                // Messages tagged with loadWhat must carry a CardListResult in obj, or this cast
                // throws.
                val result = msg.obj as CardListResult
                dialog.handleLoadResult(result)
            }
        }
    }

    private fun handleLoadResult(result: CardListResult) {
        // parentView is lateinit and set in onViewCreated. Results therefore must arrive only
        // after the view exists, which holds because the first load is started from onResume.
        val refresh = parentView.findViewById<RotateImageView>(R.id.img_refresh)
        refresh.setAnimating(false)

        val returnedCard = result.cards
        // The returned position is the list index matching SharedState.currentCardId, and it is used
        // for scrolling.
        val position = adapter.setCards(returnedCard, SharedState.currentCardId)
        adapter.notifyDataSetChanged()
        //判断列表是否为空。
        this.showEmptyState(result.cards.isEmpty(), position)
        ToastUtil.showResource(R.string.refresh_device_list_finish)
    }

    /**
     * This getter has a side effect: every read stores the current time, so reading it counts as a
     * tap. For taps at 1000 ms and 1300 ms, 300 < 500, so the second tap is throttled. A third tap
     * at 1900 ms is measured from 1300, giving 600, so it passes.
     */
    private val isThrottled: Boolean
        get() {
            val now = SystemClock.elapsedRealtime()
            val isThrottle = (now - lastClickTime) < 500
            lastClickTime = now
            return isThrottle
        }


    /**
     * Builds a new filter that is separate from the dialog's own, then starts DeviceListActivity
     * for a result using requestCode. The filter is cast to Serializable for the extra, so
     * DeviceListFilter must implement it or the cast throws. The fade transition is applied to the
     * host activity, which must not be null.
     */
    private fun openDeviceList(deviceType: Int, showDevice: Boolean) {
        val filter = DeviceListFilter()
        filter.deviceType = deviceType
        // 只显示在线的设备
        filter.isOnline = true

        val addDeviceIntent = Intent(context, DeviceListActivity::class.java)
        //标记页面来源
        addDeviceIntent.putExtra("source", "Home")
        addDeviceIntent.putExtra("filter", filter as Serializable)
        if (showDevice) {
            addDeviceIntent.putExtra("showDevice", false)
        }
        startActivityForResult(addDeviceIntent, requestCode)
        activity!!.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Exactly one of the empty placeholder and the list is visible after each call. Only a
     * positive position causes a scroll, so 0, which is already at the top, and any negative value
     * leave the list where it is.
     */
    private fun showEmptyState(needShow: Boolean, position: Int) {
        if (needShow) {
            val rllayout = parentView.findViewById<LinearLayout>(R.id.list_is_null)
            rllayout.visibility = View.VISIBLE
            parentView.findViewById<RecyclerView>(R.id.rv_screen_list).visibility = View.GONE
        } else {
            parentView.findViewById<LinearLayout>(R.id.list_is_null).visibility = View.GONE
            parentView.findViewById<RecyclerView>(R.id.rv_screen_list).visibility = View.VISIBLE
            if (position > 0) {
                parentView.findViewById<RecyclerView>(R.id.rv_screen_list).scrollToPosition(position)
            }
        }
    }
}
