/*
 * Base class for support-library fragments. onAttach keeps the host activity and the application
 * context. onCreateView builds rootView from getLayoutId() and runs the subclass hooks.
 * showFragment swaps one child fragment into the view named by setSubLayout(). findView and
 * showFragment both read rootView, so they only work after onCreateView has run.
 */
package cn.fenvinor.huiduapp.ledart.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;

/**
 * Builds the root view from getLayoutId(), then calls initData, onCardChanged and initViews in that
 * order, and onViewCreated(savedInstanceState, rootView) once the view is created.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
	 */
	protected Activity hostActivity;

	/**
	 * Application context taken in onAttach; unlike hostActivity it is never cleared.
	 */
	protected Context appContext;

	protected View rootView;

	/**
	 * Child last placed by showFragment; the next showFragment call removes it first, so only one
	 * child is tracked at a time.
	 */
	protected BaseFragment mCurrentFragment;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.hostActivity = getActivity();
		this.appContext = context.getApplicationContext();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.hostActivity = null;
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		try {
			// A failure here is only logged, so a language setup error does not stop the view from
			// being built.
			LangHelper.initLanguage(getApplicationContext());
		} catch (Exception e) {
			LogUtils.e("error", e.getMessage());
		}
		// getLayoutId may return a layout resource id (boxed as Integer) or a ready-made View;
		// null or any other type throws.
		Object setLayout = getLayoutId();
		if (setLayout==null){
			throw new RuntimeException("getLayoutId() must be override.");
		}
		if (setLayout instanceof Integer) {
			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself.
			rootView = inflater.inflate((int) setLayout, container, false);
		} else if (setLayout instanceof View) {
			rootView = (View) setLayout;
		} else {
			throw new ClassCastException("type of getLayoutId() must be int or View!");
		}
		initData();
		onCardChanged();
		initViews(savedInstanceState, rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Forwards to the protected overload with the argument order swapped, which is the one
		// subclasses override.
		onViewCreated(savedInstanceState, view);
	}


	/**
	 * Subclasses override this to give the id of the view that showFragment fills with child
	 * fragments.
	 */
	protected int setSubLayout(){
		return 0;
	}

	protected abstract Object getLayoutId();

	protected void initData() {
	}

	protected void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
	}

	protected void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
	}

	/**
	 * Called before initViews; the device page's detail fragments build their tiles here.
	 */
	protected void onCardChanged() {
	}

	public Activity getHostActivity() {
		return hostActivity;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(@IdRes int id) {
		// The cast is unchecked, so a wrong expected type fails only at the call site. It needs
		// rootView to be set by onCreateView.
		return (T) rootView.findViewById(id);
	}

	protected Context getApplicationContext() {
		// Returns null while the fragment is not attached to an activity.
		return getActivity() == null ? null : getActivity().getApplicationContext();
	}

	protected void loadFragment(int id, BaseFragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(id, fragment);
		// commitAllowingStateLoss lets the swap go ahead even after the host has saved its state,
		// at the cost of the change possibly being lost on restore.
		ft.commitAllowingStateLoss();
	}

	public void showFragment(@Nullable BaseFragment fragment) {
		showFragment(fragment,0,0);
	}

	/**
	 * Passing null hides the container and removes the current child without adding a new one.
	 */
	public void showFragment(@Nullable BaseFragment fragment, int enterAnim, int exitAnim) {
		int containerId = setSubLayout();
		View container = findView(containerId);
		// Leaves everything unchanged when the container id is not found under rootView.
		if (container == null) {
			Log.d("BaseFragment", "showFragment::container is null!");
			return;
		}
		if (fragment != null) {
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.INVISIBLE);
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The old child is removed only while it is still added; the removal and the new replace
		// go into the same transaction.
		if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
			ft.remove(mCurrentFragment);
			mCurrentFragment = null;
		}
		if (fragment != null) {
			ft.replace(containerId, fragment);
			mCurrentFragment = fragment;
		}
		// Animations are set only when at least one id is non-zero, so 0, 0 keeps the default
		// transitions.
		if (enterAnim!=0||exitAnim!=0){
			ft.setCustomAnimations(enterAnim, exitAnim);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * By default the back press is reported as not handled.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
