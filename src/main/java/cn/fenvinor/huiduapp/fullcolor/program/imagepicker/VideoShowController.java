/*
 * Shows one picked video on a detail page: the layout is inflated once, attached to the parent on
 * display, and plays the item's path straight away. Tapping the page toggles play and pause, and
 * the selection mark asks the delegate to change the item's selection. mCanplay is set again on
 * every display and cleared by a player error, so it blocks later start attempts only for the
 * current item. remove stops playback and detaches the view.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import cn.fenvinor.huiduapp.R;

import java.util.List;

public class VideoShowController extends AbsDetailController implements View.OnClickListener,
		MediaPlayer.OnErrorListener {
	private VideoView mVideoView;
	private ImageView mStaticCloud;
	private ImageView mUploadCloud;
	private ImageView mSelectedMark;
	private ProgressBar mProgressBar;
	private ImageView mPreviewImage;
	private ImageView mPlayIcon;
	private PickerItemModel mItemModel;
	private View mRootView;
	/**
	 * Set to true by resetState on each display and false by onError; while false, startPlay shows
	 * a toast instead of starting.
	 */
	private boolean mCanplay;

	public VideoShowController(Context context, ViewGroup parent) {
		super(context, parent);
		initView(parent);
	}

	public void initView(ViewGroup parent) {
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.item_fc_video_show_page, parent, false);

		mVideoView = (VideoView) mRootView.findViewById(R.id.video);
		mStaticCloud = (ImageView) mRootView.findViewById(R.id.static_cloud);
		mUploadCloud = (ImageView) mRootView.findViewById(R.id.upload_cloud);
		mSelectedMark = (ImageView) mRootView.findViewById(R.id.selected_mark);
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.upload_progress);
		// 预览图
		mPreviewImage = (ImageView) mRootView.findViewById(R.id.preview_image);
		mPlayIcon = (ImageView) mRootView.findViewById(R.id.play_icon);

		mSelectedMark.setOnClickListener(this);
		mRootView.setOnClickListener(this);

		mVideoView.setOnErrorListener(this);
	}

	@Override
	public void onPause() {
		mVideoView.pause();
		mPlayIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void display(List<PickerItemModel> models, int index) {
		// Must run before startPlay so an error from the previous item does not block this one; it
		// also shows the preview image and play icon again.
		resetState();
		mItemModel = models.get(index);
		setSelected(mItemModel.isSelected);
		updateState();

		// The root view is reused across display calls, and Android throws if a view that already
		// has a parent is added again.
		if (mRootView.getParent() == null) {
			mParent.addView(mRootView);
		}
		mVideoView.setVideoPath(mItemModel.path);
		startPlay();
	}

	/**
	 * 重置播放状态等
	 */
	private void resetState() {
		mCanplay = true;
		mPreviewImage.setVisibility(View.VISIBLE);
		mPlayIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void remove() {
		mVideoView.stopPlayback();
		mParent.removeView(mRootView);
		mItemModel = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selected_mark:
				// The delegate decides the final state, so its return value is shown rather than
				// the toggled value that was requested.
				setSelected(mDelegate.onSelectItem(mItemModel, !mItemModel.isSelected));
				break;
			default:
				// Any other click, on the root view, toggles playback.
				if (mVideoView.isPlaying()) {
					stopPlay();
				} else {
					startPlay();
				}
				break;

		}
	}

	@Override
	public void setDelegate(ImagePickerDelegate delegate) {
		super.setDelegate(delegate);
	}

	/**
	 * 停止播放
	 */
	private void stopPlay() {
		mVideoView.pause();
		mPlayIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始播放
	 */
	private void startPlay() {
		if (mCanplay) {
			mVideoView.start();
			mPlayIcon.setVisibility(View.GONE);
			mPreviewImage.setVisibility(View.GONE);
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.cannot_play_this_video),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the state back into the current model as well as swapping the drawable, so display
	 * must have set mItemModel first.
	 */
	public void setSelected(boolean selected) {
		mItemModel.isSelected = selected;
		if (selected) {
			mSelectedMark.setImageResource(R.drawable.checked);
		} else {
			mSelectedMark.setImageResource(R.drawable.uncheck);
		}
	}

	/**
	 * Hides all upload indicators on this page.
	 */
	public void updateState() {
		mStaticCloud.setVisibility(View.GONE);
		mUploadCloud.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(mContext, mContext.getString(R.string.cannot_play_this_video),
				Toast.LENGTH_SHORT).show();
		mCanplay = false;
		// Returning true marks the error as handled, so MediaPlayer does not go on to call its
		// completion listener.
		return true;
	}
}
