/*
 * Shows a prompt dialog with a cancel button and a confirm button. It is built either from a
 * default layout filled with title and content string resources, or from a layout the caller
 * supplies. The companion factory stores those ids in the fragment arguments; onCreateView styles
 * the window and inflates the layout, and onViewCreated fills in the texts and wires the buttons.
 * Button labels and visibility set before the view exists are held in fields and applied in
 * onViewCreated, while later calls change the buttons directly. Only the confirm button reports
 * back through the listener; cancel just closes.
 */
package cn.fenvinor.huiduapp.ledart.ui.component

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import cn.fenvinor.huiduapp.R
import com.fenvinor.applibs.common.util.SystemBarHelper

/**
 * description: 公用提示框
 */
class CommonHintDialog : DialogFragment() {
    /**
     * Holds the single callback in memory only, not in the arguments, so it is not carried over
     * when the fragment is recreated.
     */
    private var mOnCommonHintDialogClickListener: OnCommonHintDialogClickListener? = null
    private val TAG = "CommonHintDialog"
    private var mRootView: View? = null
    /**
     * Pending labels for the cancel (1) and confirm (2) buttons; null keeps the layout's own text.
     * They are read only in onViewCreated.
     */
    private var mButton1Text: String? = null
    private var mButton2Text: String? = null
    /**
     * Pending visibility flags; both default to true, so both buttons show unless setButtonShow
     * was called first.
     */
    private var mShowButton1 = true
    private var mShowButton2 = true


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (activity != null && isAdded) {
            SystemBarHelper.integrationStatusBar(activity)
        }
        // Has to run before the dialog receives its content view, which DialogFragment sets after
        // onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            // Install the decor first so its floating layout does not replace the one set here.
            window.decorView
            // Makes the dialog span the full screen width, with its height fitted to the inflated
            // content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // newInstance(layoutId) names the layout to inflate; newInstance(titleId, contextId) uses the default one.
        val root = inflater!!.inflate(arguments?.getInt("layoutId", R.layout.fragment_common_hint_dialog) ?: R.layout.fragment_common_hint_dialog, container, false)
        return root
    }
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRootView = view!!
        val bundle = arguments
        // Reads the string resource ids stored by newInstance(titleId, contextId); a dialog made by
        // newInstance(layoutId) keeps its layout's own texts. Arguments must be set, or this throws.
        if (bundle!!.containsKey("title")) {
            // Only the default layout is used with the title key, so it must provide tv_title and
            // tv_content.
            val tm_title: TextView = view.findViewById(R.id.tv_title)
            tm_title.text = resources.getString(bundle.getInt("title"))
            val tv_context: TextView = view.findViewById(R.id.tv_content)
            tv_context.text = resources.getString(bundle.getInt("context"))
        }
        // The click listener must be set before the dialog is shown, or view creation throws here.
        // A dialog the system restores (e.g. after a rotation) has lost its listener, so it closes.
        // This also guarantees the listener is non-null in the sure button's click handler.
        if (mOnCommonHintDialogClickListener == null) {
            if (savedInstanceState != null) {
                dismiss()
                return
            }
            throw ClassNotFoundException("未设定监听")
        }
        // Any layout passed to newInstance(layoutId) must contain btn_cancel and btn_sure, because
        // a missing view here fails the non-null Button assignment.
        val btn_cancel: Button = view.findViewById(R.id.btn_cancel)
        btn_cancel.setOnClickListener {
            dismiss()
        }
        val btn_yes: Button = view.findViewById(R.id.btn_sure)
        // Notifies the listener first and then closes, so sure() runs while the dialog is still
        // attached.
        btn_yes.setOnClickListener {
            mOnCommonHintDialogClickListener!!.sure()
            dismiss()
        }
        if (mButton1Text != null) {
            val btn_cancel: Button = view.findViewById(R.id.btn_cancel)
            btn_cancel.text = mButton1Text
        }
        if (mButton2Text != null) {
            val btn_cancel: Button = view.findViewById(R.id.btn_sure)
            btn_cancel.text = mButton2Text
        }
        // Applied after the texts, so visibility chosen early always takes effect; for example,
        // setButtonShow(false, true) before show() leaves only the confirm button.
        mRootView!!.findViewById<Button>(R.id.btn_cancel).visibility = if (mShowButton1) View.VISIBLE else View.GONE
        mRootView!!.findViewById<Button>(R.id.btn_sure).visibility = if (mShowButton2) View.VISIBLE else View.GONE
    }

    /**
     * 监听提示框点击事件
     */
    interface OnCommonHintDialogClickListener {
        /**
         * 确定
         */
        fun sure()
    }
    companion object {
        @JvmStatic
        fun newInstance(titleId: Int, contextId: Int): CommonHintDialog {
            val pictureDetailsDialog = CommonHintDialog()
            val args = Bundle()
            args.apply {
                putInt("title",titleId)
                putInt("context",contextId)
            }
            // Setting the arguments before the fragment is added lets the keys survive recreation;
            // they must match the keys read in onCreateView and onViewCreated.
            pictureDetailsDialog.arguments = args

            return pictureDetailsDialog
        }
        @JvmStatic
        fun newInstance(layoutId: Int): CommonHintDialog {
            val pictureDetailsDialog = CommonHintDialog()
            val args = Bundle()
            args.apply {
                putInt("layoutId",layoutId)
            }
            pictureDetailsDialog.arguments = args

            return pictureDetailsDialog
        }
    }
    /**
     * text1 labels the cancel button and text2 the confirm button. Before the view exists they are
     * stored for onViewCreated; afterwards the buttons change at once.
     */
    fun setButtonText(text1:String,text2:String) {
        if (mRootView != null){
            mRootView!!.findViewById<Button>(R.id.btn_cancel).text = text1
            mRootView!!.findViewById<Button>(R.id.btn_sure).text = text2
        }else{
            mButton1Text = text1
            mButton2Text = text2
        }
    }

    /**
     * Uses the same split as setButtonText; false maps to GONE, so a hidden button takes no space
     * in the layout.
     */
    fun setButtonShow(show1:Boolean,show2:Boolean) {
        if (mRootView != null){
            mRootView!!.findViewById<Button>(R.id.btn_cancel).visibility = if (show1) View.VISIBLE else View.GONE
            mRootView!!.findViewById<Button>(R.id.btn_sure).visibility = if (show2) View.VISIBLE else View.GONE
        }else{
            mShowButton1 = show1
            mShowButton2 = show2
        }
    }



    /**
     * Replaces any earlier listener; only sure() is ever called on it.
     */
    fun setOnCommonHintDialogClickListener(onHintDialogClickListener: OnCommonHintDialogClickListener) {
        this.mOnCommonHintDialogClickListener = onHintDialogClickListener
    }


}
