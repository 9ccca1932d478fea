/*
 * A confirmation dialog with a title, a message and cancel and sure buttons. It is built through
 * newInstance, so the two string resource ids travel in the fragment arguments. Button texts and
 * visibility may be set before or after the view exists: before, they are stored and applied in
 * onViewCreated; after, they are written straight to the buttons. Sure calls the registered
 * OnSureListener, if one is set, and both buttons dismiss the dialog.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import java.util.HashMap;

public final class CommonHintDialog extends DialogFragment {
  public static final Companion Companion = new Companion();
  private final String tag = "CommonHintDialog";
  private OnSureListener sureListener;
  private String cancelText;
  private String sureText;
  /**
   * Set in onViewCreated; while it is null, the setters only store their values.
   */
  private View mRootView;
  /**
   * Both buttons show unless setButtonVisibility ran before the view was created.
   */
  private boolean isCancelBtnVisible = true;
  private boolean isSureBtnVisible = true;
  private HashMap _$_findViewCache;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout set below is full width and wrapped height.
    this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    Dialog dialog = this.getDialog();
    Window window = dialog.getWindow();
    if(window != null) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Install the decor first so its floating layout does not replace the one set here.
      window.getDecorView();
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    return inflater.inflate(R.layout.fragment_common_hint_dialog, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.mRootView = view;
    Bundle arguments = this.getArguments();
    // Both keys must hold string resource ids because they are resolved with getString.
    // createInstance always stores both, while a dialog built with the plain constructor has no
    // arguments and keeps the layout texts.
    if(arguments != null) {
      TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
      tvTitle.setText(this.getResources().getString(arguments.getInt("title")));
      TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
      tvContent.setText(this.getResources().getString(arguments.getInt("context")));
    }

    ((Button)view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        CommonHintDialog.this.dismiss();
      }
    });
    ((Button)view.findViewById(R.id.btn_sure)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The listener is optional; with none set, sure only dismisses.
        if(CommonHintDialog.getSureListener(CommonHintDialog.this) != null) {
          OnSureListener listener = CommonHintDialog.getSureListener(CommonHintDialog.this);
          listener.sure();
        }

        CommonHintDialog.this.dismiss();
      }
    });
    // Texts stored by setButtonText before the view existed are applied here, and a null text
    // keeps the layout's text.
    if(this.cancelText != null) {
      Button btnCancel = (Button)view.findViewById(R.id.btn_cancel);
      btnCancel.setText(this.cancelText);
    }

    if(this.sureText != null) {
      Button btnSure = (Button)view.findViewById(R.id.btn_sure);
      btnSure.setText(this.sureText);
    }

    View rootView = this.mRootView;
    Button button = (Button)rootView.findViewById(R.id.btn_cancel);
    // A hidden button is GONE, so it takes no space.
    button.setVisibility(this.isCancelBtnVisible?View.VISIBLE:View.GONE);
    rootView = this.mRootView;
    button = (Button)rootView.findViewById(R.id.btn_sure);
    button.setVisibility(this.isSureBtnVisible?View.VISIBLE:View.GONE);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Commit allowing state loss so showing after onSaveInstanceState does not throw
    FragmentTransaction ft = manager.beginTransaction();
    ft.add(this, tag);
    ft.commitAllowingStateLoss();
  }

  /**
   * Once the view exists the texts are applied directly and
   * not stored, so a recreated view uses the values stored earlier. A null stored text leaves the
   * layout text.
   */
  public final void setButtonText(String cancelText, String sureText) {
    if(this.mRootView != null) {
      View rootView = this.mRootView;
      Button btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
      btnCancel.setText(cancelText);
      rootView = this.mRootView;
      Button btnSure = (Button)rootView.findViewById(R.id.btn_sure);
      btnSure.setText(sureText);
    } else {
      this.cancelText = cancelText;
      this.sureText = sureText;
    }

  }

  /**
   * Follows the same rule as setButtonText. With a view, the buttons change at once and a hidden
   * button is GONE; without one, the flags wait for onViewCreated.
   */
  public final void setButtonVisibility(boolean isCancelVisible, boolean isSureVisible) {
    if(this.mRootView != null) {
      View rootView = this.mRootView;
      Button btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
      btnCancel.setVisibility(isCancelVisible?View.VISIBLE:View.GONE);
      rootView = this.mRootView;
      Button btnSure = (Button)rootView.findViewById(R.id.btn_sure);
      btnSure.setVisibility(isSureVisible?View.VISIBLE:View.GONE);
    } else {
      this.isCancelBtnVisible = isCancelVisible;
      this.isSureBtnVisible = isSureVisible;
    }

  }

  public final void setOnSureListener(OnSureListener onHintDialogClickListener) {
    this.sureListener = onHintDialogClickListener;
  }

  /**
   * Static accessor that the sure click handler uses to read the private listener.
   */
  public static final OnSureListener getSureListener(CommonHintDialog dialog) {
    return dialog.sureListener;
  }

  public void _$_clearFindViewByIdCache() {
    if(this._$_findViewCache != null) {
      this._$_findViewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this._$_clearFindViewByIdCache();
  }

  public static final CommonHintDialog newInstance(int title, int content) {
    return Companion.createInstance(title, content);
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * The keys "title" and "context" are the ones onViewCreated reads. The fragment keeps its
     * arguments across recreation, unlike the fields set by the other setters.
     */
    public final CommonHintDialog createInstance(int title, int content) {
      CommonHintDialog commonHintDialog = new CommonHintDialog();
      Bundle args = new Bundle();
      args.putInt("title", title);
      args.putInt("context", content);
      commonHintDialog.setArguments(args);
      return commonHintDialog;
    }
  }

  public interface OnSureListener {
    void sure();
  }
}
