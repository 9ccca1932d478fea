/*
 * Base sub-page shown on the page stack, with a back button, a title bar and a content panel.
 * Title and content may be set before or after createView: the setters store the value and, once
 * the views exist, apply it at once. Pressing back pops the page, and entering it calls
 * setResultArgs with no arguments.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.view.StackPage;

public class ChildSettingPage extends StackPage {

	private ViewGroup contentPanel;
	private ImageView goBackButton;
	private TextView titleText;

	private String title;
	private View contentView;

	@Override
	public View createView(Context context, ViewGroup container) {
		View pageView = LayoutInflater.from(context).inflate(R.layout.view_child_setting_page, null);

		goBackButton = (ImageView) pageView.findViewById(R.id.imgGoBack);
		goBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop();
			}
		});

		titleText = (TextView) pageView.findViewById(R.id.title);
		if (title != null) {
			titleText.setText(title);
		}
		contentPanel = (ViewGroup) pageView.findViewById(R.id.contentPanel);
		// Adds a content view that was set before the page's views were built.
		if (contentView != null) {
			contentPanel.addView(contentView);
		}
		return pageView;
	}

	@Override
	public void onEnter(Object... data) {
		setResultArgs();
	}

	protected void setContentView(View view) {
		contentView = view;
		// The index check keeps a view already in the panel from being added a second time.
		if (contentPanel != null && contentPanel.indexOfChild(contentView) == -1) {
			contentPanel.addView(contentView);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleText != null) {
			titleText.setText(title);
		}
	}

}
