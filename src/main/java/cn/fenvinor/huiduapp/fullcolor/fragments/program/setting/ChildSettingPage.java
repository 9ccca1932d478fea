/*
 * Frames a child setting page with a back button, a title and a content area that subclasses
 * supply. Title and content can be set before or after the view exists: they are kept in fields
 * and applied in onCreateView, or pushed straight into the views once those exist.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.view.StackPage;

public class ChildSettingPage extends StackPage {

	private TextView mTitleView;
	private ImageView backView;
	private ViewGroup contentLayout;
	private String title;
	private View contentView;

	@Override
	public View onCreateView(Context context, ViewGroup root) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_child_setting_page, null);
		backView = (ImageView) view.findViewById(R.id.imgGoBack);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button leaves this page through the stack page's exit.
				exit();
			}
		});
		mTitleView = (TextView) view.findViewById(R.id.title);
		if (title != null)
			mTitleView.setText(title);
		contentLayout = (ViewGroup) view.findViewById(R.id.contentPanel);
		if (contentView != null)
			contentLayout.addView(contentView);

		return view;
	}
	
	@Override
	public void onInitView(Object... arguments) {
		super.onInitView(arguments);
		setResults();
	}

	protected void setContentView(View contentView) {
		this.contentView = contentView;
		// The index check keeps the same view from being added twice when it was set both before
		// and after the view was created.
		if (contentLayout != null
				&& contentLayout.indexOfChild(contentView) == -1)
			contentLayout.addView(contentView);
	}

	public void setTitle(String title) {
		this.title = title;
		if (mTitleView != null)
			mTitleView.setText(title);
	}

	public String getTitle() {
		return title;
	}


}
