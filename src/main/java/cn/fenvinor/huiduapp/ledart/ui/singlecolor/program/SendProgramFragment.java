/*
 * Shows a progress screen while a single-color program is sent to a controller card, and reports
 * the result to the host. newInstance packs a background bitmap and card id into the arguments.
 * onCreateView builds a UIHandler and a SendProgramTask2, looks up the card in CardManager and
 * starts the send at once. The task runs on its own thread and reports through the handler, which
 * turns arg1 into progress, success or failure updates on the main thread. The host must implement
 * SendProgramDelegate, and setScreen should be called before the view is created, because the send
 * starts during view creation.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.loader.SendProgramTask2;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.lang.ref.WeakReference;

public class SendProgramFragment extends Fragment {
    private static final String TAG = "SendProgramFragment";

    private SendProgramDelegate mListener;

    private TextView mTxtModelName;
    private TextView mTxtCardName;
    private TextView mTxtCardSize;
    private TextView mTxtProgress;
    private TextView mTxtSendState;
    private Button mBtnRetry;
    private Button mBtnBack;
    /**
     * Created in onCreateView on the main thread, so messages the worker thread sends through it
     * are handled on the UI thread.
     */
    private Handler mHandler;
    /**
     * One task object is reused: each retry resets its screen and card id and starts a new Thread
     * on this same instance.
     */
    private SendProgramTask2 mSCSendProgramTask;

    private View mBlurBg;

    private Card mCard;
    private Screen mScreen;

    public static SendProgramFragment newInstance(Bitmap bitmap, String cardId) {
        SendProgramFragment fragment = new SendProgramFragment();
        Bundle args = new Bundle();
        args.putParcelable("BlurImage", bitmap);
        args.putString("CardId", cardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast once here and every later state change calls into it, so a host without
        // the interface fails as soon as it attaches.
        if (context instanceof SendProgramDelegate) {
            mListener = (SendProgramDelegate) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SendProgramDelegate");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after detach; the handler's isAdded check keeps late task messages from reaching
        // this null listener.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new UIHandler(SendProgramFragment.this);
        mSCSendProgramTask = new SendProgramTask2(getContext(), mHandler);
        View view = inflater.inflate(R.layout.fragment_sc_send_program, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    public void setScreen(Screen screen) {
        mScreen = screen;
    }

    private void initView(View view) {
        mBlurBg = view.findViewById(R.id.blur_bg);
        mTxtModelName = (TextView) view.findViewById(R.id.txt_model_name);
        mTxtCardName = (TextView) view.findViewById(R.id.txt_card_name);
        mTxtCardSize = (TextView) view.findViewById(R.id.txt_card_size);
        mTxtProgress = (TextView) view.findViewById(R.id.txt_progress);
        mTxtSendState = (TextView) view.findViewById(R.id.txt_send_state);
        mBtnRetry = (Button) view.findViewById(R.id.btn_retry);
        mBtnBack = (Button) view.findViewById(R.id.btn_back);
    }

    private void initListener() {
        // An empty listener makes the blurred background clickable, so it consumes touches that
        // would otherwise reach the views behind the fragment.
        mBlurBg.setOnClickListener((v) -> {
        });
        mBtnRetry.setOnClickListener((v) -> {
            // mCard stays null when initData found no card, so retry then does nothing.
            if (mCard != null) {
                sendProgram(mCard);
            }
        });
        mBtnBack.setOnClickListener((v) -> {
            mListener.onSendProgramFinish();
        });
    }

    private void initData() {
        Bundle args = getArguments();
        // With no arguments, or with no card for the id, the method returns before any send starts
        // and leaves the card fields blank.
        if (args == null) {
            return;
        }
        Bitmap bgImage = args.getParcelable("BlurImage");
        mBlurBg.setBackground(new BitmapDrawable(getResources(), bgImage));
        String cardId = args.getString("CardId");
        CardManager cardManager = CardManager.getInstance();
        mCard = cardManager.getCard(cardId);
        if (mCard == null) {
            Log.w(TAG, "initData:: card is null!");
            return;
        }
        String modelName = mCard.getModel().getName();
        // A missing or empty model name shows a placeholder, and "PLUS" is shortened, e.g.
        // "ABCPLUS" becomes "ABC+".
        if (modelName == null || modelName.length() == 0) {
            modelName = "HD-?";
        }
        if (modelName.contains("PLUS")) {
            modelName = modelName.replace("PLUS", "+");
        }
        mTxtModelName.setText(modelName);
        mTxtCardName.setText(mCard.getName());
        String cardSize = mCard.getSize().getWidth() + " * " + mCard.getSize().getHeight();
        mTxtCardSize.setText(cardSize);
        sendProgram(mCard);
    }

    private void sendProgram(Card card) {
        // Both buttons are hidden while sending, so a second thread can't be started mid-transfer;
        // the result methods show exactly one of them again.
        mBtnBack.setVisibility(View.GONE);
        mBtnRetry.setVisibility(View.GONE);
        mTxtSendState.setVisibility(View.INVISIBLE);

        // The task receives whatever mScreen holds at this moment.
        mSCSendProgramTask.setScreen(mScreen);
        mSCSendProgramTask.setCardId(card.getCardId());
        Thread sendProgramThread = new Thread(mSCSendProgramTask);
        sendProgramThread.start();
        mListener.onSendProgramState(true);
    }

    private void onSendSuccess() {
        mTxtSendState.setText(getString(R.string.send_success));
        mTxtSendState.setTextColor(0xFF33FF00);
        mTxtSendState.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.GONE);
        mBtnBack.setVisibility(View.VISIBLE);
        mListener.onSendProgramState(false);
    }

    /**
     * canRetry picks the single button to show: retry when it is true, back when it is false.
     */
    private void onSendFailed(String errorString, boolean canRetry) {
        mTxtSendState.setText(errorString);
        mTxtSendState.setTextColor(0xFFFF3300);
        mTxtSendState.setVisibility(View.VISIBLE);
        if(canRetry){
            mBtnRetry.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.GONE);
        }else {
            mBtnRetry.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.VISIBLE);
        }
        mListener.onSendProgramState(false);
    }

    @SuppressLint("SetTextI18n")
    private void onUpdateProgress(int progress) {
        mTxtProgress.setText(progress + "%");
        // The open state is reported again on every progress update, not only when the send
        // starts.
        mListener.onSendProgramState(true);
    }

    /**
     * Static, with a weak reference, so pending messages don't keep a destroyed fragment alive.
     */
    private static class UIHandler extends Handler {
        private static final String TAG = "UIHandler";
        private WeakReference<SendProgramFragment> mActivityWeakReference;

        public UIHandler(SendProgramFragment sendProgramFragment) {
            this.mActivityWeakReference = new WeakReference<>(sendProgramFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SendProgramFragment fragment = mActivityWeakReference.get();
            // Messages that arrive after the fragment is gone or detached are dropped, because
            // updating its views or calling its null mListener would then fail.
            if (fragment == null || !fragment.isAdded()) {
                Log.d(TAG, "handleMessage:: fragment is closed!");
                return;
            }
            // An arg1 of -1 marks failure, and obj sets the text and the retry choice: a ResultMsg
            // is localized and can be retried, a String is shown as it is with no retry, and
            // anything else gives an empty message with no retry.
            if (msg.arg1 == -1) {
                String errorMsg = "";
                boolean canRetry = false;
                if (msg.obj instanceof ResultMsg) {
                    errorMsg = ((ResultMsg) msg.obj).getErrorMessage(fragment.getContext());
                    canRetry = true;
                } else if (msg.obj instanceof String) {
                    errorMsg = (String) msg.obj;
                    canRetry = false;
                }
                fragment.onSendFailed(errorMsg, canRetry);
            } else {
                // Any value of 100 or more is clamped and ends the send as a success, e.g. arg1
                // 150 shows "100%" and then the success state; lower values only update the
                // percentage.
                if (msg.arg1 >= 100) {
                    fragment.onUpdateProgress(100);
                    fragment.onSendSuccess();
                } else {
                    fragment.onUpdateProgress(msg.arg1);
                }
            }
        }
    }


    /**
     * onSendProgramState(true) comes when a send starts and on each progress update, false after
     * success or failure; onSendProgramFinish comes from the back button.
     */
    public interface SendProgramDelegate {
        void onSendProgramState(boolean isOpen);
        void onSendProgramFinish();
    }
}
