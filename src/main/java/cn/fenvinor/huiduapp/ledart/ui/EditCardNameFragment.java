/*
 * A dialog that lets the user rename a controller card and pushes the new name to the device.
 * onCreate reads the card id, current name and type from the arguments and, for type 1 cards,
 * builds a full-color device service. The confirm button checks the text, and if the name is
 * unchanged it notifies the listener without contacting the device. Otherwise it sends the name
 * through EditTask for type 0 cards or through the full-color service with EditHandler as the
 * callback. Both paths swap the form for a spinning progress panel and block cancelling until a
 * result arrives; success notifies the listener and failure restores the form.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.util.GetShowResult;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.view.RotateImageView;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.KeyboardUtils;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.transmit.fullColor.FcDeviceService;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.fenvinor.applibs.transmit.simpleColor.ScDeviceService;

import java.lang.ref.WeakReference;

public class EditCardNameFragment extends DialogFragment{
    /**
     * Receives the full-color rename result, whose error code arrives in arg1 and is mapped by
     * GetShowResult. It holds the fragment weakly so a pending message does not keep a dismissed
     * dialog reachable.
     */
    public static class EditHandler extends Handler {

        private WeakReference<EditCardNameFragment> mWeakReference;

        public EditHandler(EditCardNameFragment fragment) {
            mWeakReference = new WeakReference<EditCardNameFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditCardNameFragment fragment = mWeakReference.get();
            if (fragment != null) {
                // Cancelling is restored before branching, so the dialog can be dismissed whatever
                // the outcome.
                fragment.setCancelable(true);
                HTcpClient.HErrorCode code = GetShowResult.getErrorCode(msg.arg1);
                if (code == HTcpClient.HErrorCode.success) {
                    ToastUtil.show(fragment.getString(R.string.error_SUCCESS), Toast.LENGTH_SHORT);
                    // On success the progress panel is left showing; the listener is the only
                    // follow-up.
                    if (fragment.mOnEditCardNameSaveClickListener != null)
                        fragment.mOnEditCardNameSaveClickListener.onEditCardNameSureClick();
                } else {
                    ToastUtil.show(GetShowResult.getFCShowResult(FenvinorApplication.getApp(), code), Toast.LENGTH_SHORT);
                    // Failure brings the form back so the user can correct the name and resend.
                    fragment.mVgContent.setVisibility(View.VISIBLE);
                    fragment.mVgProgress.setVisibility(View.INVISIBLE);
                    fragment.mRotateImageView.setAnimating(false);
                }
            }
        }
    }

    /**
     * Sends the new name for single-color (type 0) cards off the UI thread, holding the fragment
     * weakly like EditHandler.
     */
    public static class EditTask extends AsyncTask<Void, Void, ResultMsg> {

        private WeakReference<EditCardNameFragment> mWeakReference;

        public EditTask(EditCardNameFragment fragment) {
            mWeakReference = new WeakReference<EditCardNameFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            EditCardNameFragment fragment = mWeakReference.get();
            if (fragment != null) {
                // Runs on the UI thread before doInBackground, blocking dismissal while the
                // request is in flight.
                fragment.setCancelable(false);
                fragment.mVgContent.setVisibility(View.GONE);
                fragment.mVgProgress.setVisibility(View.VISIBLE);
                fragment.mRotateImageView.setAnimating(true);
            }
        }

        @Override
        protected ResultMsg doInBackground(Void... params) {
            ResultMsg result = null;
            EditCardNameFragment fragment = mWeakReference.get();
            // The result stays null when the fragment is gone or has no card id, and onPostExecute
            // then skips every UI update.
            if (fragment != null && !TextUtils.isEmpty(fragment.mCardId)) {
                Card card = CardManager.getInstance().getCard(fragment.mCardId);
                result = fragment.mScDeviceService.setDeviceName(card, fragment.mEditName.getText().toString());
                // Keeps the progress panel up for an extra half second after the device call
                // returns.
                SystemClock.sleep(500);

            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultMsg result) {
            EditCardNameFragment fragment = mWeakReference.get();
            if (fragment != null && result != null) {
                // The message is shown for success as well as failure, localized through the
                // fragment's context.
                String showResult = result.getErrorMessage(fragment.getContext());
                ToastUtil.show(showResult, Toast.LENGTH_SHORT);
                fragment.setCancelable(true);
                if (result.isSuccess()) {
                    if (fragment.mOnEditCardNameSaveClickListener != null)
                        fragment.mOnEditCardNameSaveClickListener.onEditCardNameSureClick();
                } else {
                    fragment.mVgContent.setVisibility(View.VISIBLE);
                    fragment.mVgProgress.setVisibility(View.INVISIBLE);
                    fragment.mRotateImageView.setAnimating(false);
                }


            }
        }
    }

    private ViewGroup mVgContent;
    private ViewGroup mVgProgress;
    private RotateImageView mRotateImageView;
    private EditText mEditName;
    private Button mSure;
    /**
     * Compared with the edited text to decide whether the device needs to be contacted at all.
     */
    private String mTxtOriginalName = "";
    /**
     * Seeds the text box; it is read from the same argument as the original name.
     */
    private String mTxtName = "";
    private String mCardId = "";
    /**
     * 0 selects the single-color path and 1 the full-color path; a missing argument reads as 0.
     */
    private int mCardType;
    /**
     * Stays null unless the card id is non-empty, the type is 1 and construction succeeded.
     */
    private FcDeviceService mFcDeviceService;
    private EditHandler mEditHandler;
    private ScDeviceService mScDeviceService;

    private OnEditCardNameSaveClickListener mOnEditCardNameSaveClickListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScDeviceService = new ScDeviceService();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to empty strings, so an absent id disables both send paths.
            mCardId = bundle.getString("CardId", "");
            mTxtOriginalName = bundle.getString("CardName", "");
            mTxtName = bundle.getString("CardName", "");
            mCardType = bundle.getInt("CardType");
        }
        // A card that is not a FullColorCard throws here and is swallowed, leaving
        // mFcDeviceService null so the confirm button sends nothing for that card.
        try {
            // card type 1: full color card
            if (!TextUtils.isEmpty(mCardId) && mCardType == 1) {
                FullColorCard fullColorCard = (FullColorCard) CardManager.getInstance().getCard(mCardId);
                mFcDeviceService = new FcDeviceService(fullColorCard, getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout draw its own shape, and
        // wrap-content sizes the dialog to it.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mainView = inflater.inflate(R.layout.fragment_edit_card_name, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVgContent = view.findViewById(R.id.ll_content);
        mVgProgress = view.findViewById(R.id.ll_progress);
        mRotateImageView = view.findViewById(R.id.img_progress);
        mEditName = (EditText) view.findViewById(R.id.edit_card_name);
        mSure = (Button) view.findViewById(R.id.btn_send_card_name);
        mEditName.setText(mTxtName);
        // Puts the caret after the existing name so the user can append or delete at once.
        mEditName.setSelection(mEditName.getText().length());
        mEditName.requestFocus();
        mSure.setOnClickListener(v -> {
            // An empty box and a whitespace-only name get different messages.
            if (TextUtils.isEmpty(mEditName.getText().toString())) {
                ToastUtil.show(getString(R.string.card_name_not_null), Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(mEditName.getText().toString().trim())) {
                ToastUtil.show(getString(R.string.card_name_illegal), Toast.LENGTH_SHORT);
            } else {
                KeyboardUtils.hideSoftInput(getContext(), mEditName);
                // The comparison uses the untrimmed text, so adding trailing spaces counts as a
                // change and is sent as typed.
                if (mTxtOriginalName.equals(mEditName.getText().toString())) {
                    if (mOnEditCardNameSaveClickListener != null)
                        mOnEditCardNameSaveClickListener.onEditCardNameSureClick();
                } else {
                    // card type 0: single color card
                    if (mCardType == 0) {
                        EditTask editTask = new EditTask(EditCardNameFragment.this);
                        editTask.execute();
                    } else {
                        if (mFcDeviceService != null) {
                            mEditHandler = new EditHandler(EditCardNameFragment.this);
                            // The request only starts the exchange; the result comes back later
                            // through mEditHandler, and the UI switches to progress right after
                            // the call.
                            mFcDeviceService.setDeviceName(mEditName.getText().toString(), mEditHandler, 0);
                            setCancelable(false);
                            mVgContent.setVisibility(View.GONE);
                            mVgProgress.setVisibility(View.VISIBLE);
                            mRotateImageView.setAnimating(true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must be set before the user confirms; without it, success only shows a toast.
     */
    public void setOnEditCardNameSaveClickListener(OnEditCardNameSaveClickListener onEditCardNameSaveClickListener) {
        this.mOnEditCardNameSaveClickListener = onEditCardNameSaveClickListener;
    }

    /**
     * Called after a successful rename, or when the user confirms the name unchanged.
     */
    public interface OnEditCardNameSaveClickListener {
        void onEditCardNameSureClick();
    }
}
