/*
 * Shows the progress of sending a program to a card over a blurred background image. newInstance
 * stores the bitmap and the card id in the arguments. populateViews looks the card up in
 * CardManager, fills in the model, name and size texts, and starts SendProgramTask2 on a new
 * thread if setScreen was called first. The task reports back through SendProgressHandler, where
 * arg1 is -1 for an error, 100 or more for success, and otherwise a percentage; the handler
 * switches the state text and the retry and back buttons to match. The host activity must
 * implement SendProgramListener and is told through setSending whether a send is running.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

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

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private SendProgramListener delegate;

    private Handler uiHandler;
    private SendProgramTask2 sender;

    private View blurBackground;
    private TextView modelNameText;
    private TextView cardNameText;
    private TextView cardSizeText;
    private TextView progressText;
    private TextView sendStateText;
    private Button retryButton;
    private Button backButton;

    private Card card;
    private Screen screen;
    /**
     * Set when the automatic send begins, so a recreated view on the same instance does not send
     * again; retries call startSend directly.
     */
    private boolean sendStarted;

    public static SendProgramFragment newInstance(Bitmap blurBitmap, String cardId) {
        SendProgramFragment fragment = new SendProgramFragment();

        Bundle args = new Bundle();
        // The bitmap travels in the arguments as a Parcelable.
        args.putParcelable("BlurImage", blurBitmap);
        args.putString("CardId", cardId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SendProgramListener fails here with a RuntimeException
        // instead of failing later at the first callback.
        if (context instanceof SendProgramListener) {
            delegate = (SendProgramListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SendProgramDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_send_program, container, false);
        // The handler and the task are created here on the main thread, so progress messages
        // posted from the sending thread are handled on the main thread.
        uiHandler = new SendProgressHandler(this);
        sender = new SendProgramTask2(getContext(), uiHandler);
        bindViews(view);
        bindClickListeners();
        populateViews();
        return view;
    }


    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /**
     * 依次为对应View赋值
     */
    private void bindViews(View view) {
        blurBackground = view.findViewById(R.id.blur_bg);
        modelNameText = (TextView) view.findViewById(R.id.txt_model_name);
        cardNameText = (TextView) view.findViewById(R.id.txt_card_name);
        cardSizeText = (TextView) view.findViewById(R.id.txt_card_size);
        progressText = (TextView) view.findViewById(R.id.txt_progress);
        sendStateText = (TextView) view.findViewById(R.id.txt_send_state);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        backButton = (Button) view.findViewById(R.id.btn_back);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Giving the blur background a click listener, even an empty one, makes it clickable, so
        // taps on it are consumed and do not reach what lies behind.
        blurBackground.setOnClickListener(view -> onBlurClick(view));
        retryButton.setOnClickListener(view -> onRetryClick(view));
        backButton.setOnClickListener(view -> onBackClick(view));
    }

    /**
     * 拦截模糊背景的点击，不做处理
     */
    private static void onBlurClick(View v) {

    }

    /**
     * 点击重试按钮后重新发送节目
     */
    private void onRetryClick(View v) {
        // Retry needs the card found by populateViews; without it the click does nothing.
        if (null != card) {
            startSend(card);
        }
    }

    /**
     * 返回之前的页面
     */
    private void onBackClick(View v) {
        delegate.onBackRequested();
    }


    /**
     * 设置模糊背景
     * 接收模糊背景、卡的ID
     * 设置数据
     * 开始发送节目
     */
    private void populateViews() {
        Bundle args = getArguments();
        if (null != args) {
            Bitmap blurBitmap = args.getParcelable("BlurImage");
            blurBackground.setBackground(new BitmapDrawable(getResources(), blurBitmap));
            String cardId = args.getString("CardId");
            card = CardManager.getInstance().findCard(cardId);
            // For an unknown card id nothing is filled in and no send starts, so the views keep
            // their layout defaults.
            if (null == card) {
                Log.w("SendProgramFragment", "initData:: card is null!");
                return;
            }
            String modelName = card.getModel().getName();
            if (null == modelName || modelName.length() == 0) {
                modelName = "HD-?";
            }
            // For example, a model name "X1PLUS" is shown as "X1+".
            if (modelName.contains("PLUS")) {
                // 将模型名称中的"PLUS"替换为"+"
                modelName = modelName.replace("PLUS", "+");
            }
            modelNameText.setText(modelName);
            cardNameText.setText(card.getName());
            // For example, width 64 and height 32 give "64 * 32".
            String cardSize = card.getSize().getWidth() + " * " + card.getSize().getHeight();
            cardSizeText.setText(cardSize);
            // Sends only once per instance, and only when setScreen has been called.
            if (null != screen && !sendStarted) {
                sendStarted = true;
                startSend(card);
            }
        }
    }

    /**
     * 启动发送任务
     */
    private void startSend(Card card) {


        // Back and retry are hidden, and the old state text is made invisible, before the thread
        // starts, so neither button can be pressed while this send runs.
        backButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        sendStateText.setVisibility(View.INVISIBLE);

        // The same task object is reused for every attempt; the screen and card id are set again
        // before each new thread runs it.
        sender.setScreen(screen);
        sender.setCardId(card.getCardId());
        new Thread(sender).start();

        delegate.setSending(true);

    }

    /**
     * 发送成功。隐藏重试按钮，显示返回按钮，显示发送成功文本
     */
    private void showSuccess() {
        String msg = getString(R.string.send_success);
        sendStateText.setText(msg);
        // Opaque green in ARGB; the error colour below is an opaque red-orange.
        sendStateText.setTextColor(0xFF33FF00);
        sendStateText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        delegate.setSending(false);
    }

    private void showError(String error, boolean couldRetry) {
        sendStateText.setText(error);
        sendStateText.setTextColor(0xFFFF3300);
        sendStateText.setVisibility(View.VISIBLE);

        // Only ResultMsg errors allow a retry; for any other error the back button is the only way
        // out.
        if (couldRetry) {
            retryButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        delegate.setSending(false);
    }

    @SuppressLint("SetTextI18n")
    private void showProgress(int progress) {
        progressText.setText(progress + "%");
        // Each progress message also marks the send as running in the host.
        delegate.setSending(true);
    }

    public interface SendProgramListener {
        void setSending(boolean isSending);
        void onBackRequested();
    }

    // 静态内部类，不持有外部类引用
    private static class SendProgressHandler extends Handler {
        // 弱引用
        private WeakReference<SendProgramFragment> fragmentRef;

        public SendProgressHandler(SendProgramFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SendProgramFragment fragment = fragmentRef.get();
            // isAdded ensures the fragment is still attached, so the delegate and resources are
            // available; messages that arrive after removal are only logged.
            if (null != fragment && fragment.isAdded()) {

                switch (msg.arg1) {
                    // 异常
                    case -1: {
                        String errMsg = "";
                        boolean couldRetry = false;

                        // A ResultMsg is turned into text using the fragment's context and allows
                        // a retry; a String is shown as is with no retry; any other obj leaves the
                        // message empty with no retry.
                        if (msg.obj instanceof ResultMsg) {
                            ResultMsg resultMsg = (ResultMsg) msg.obj;
                            Context context = fragment.getContext();
                            errMsg = resultMsg.getErrorMessage(context);
                            couldRetry = true;
                        } else if (msg.obj instanceof String) {
                            couldRetry = false;
                            errMsg = (String) msg.obj;
                        }
                        fragment.showError(errMsg, couldRetry);
                    }
                    break;

                    default: {
                        //发送成功后，隐藏重试按钮，显示返回按钮
                        if (msg.arg1 >= 100) {
                            fragment.showProgress(100);
                            fragment.showSuccess();
                        } else {
                            fragment.showProgress(msg.arg1);
                        }
                    }
                    break;
                }

            } else {
                Log.d("UIHandler", "handleMessage:: fragment is closed!");
            }
        }
    }
}
