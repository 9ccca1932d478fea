/*
 * Builds a two-tab settings screen for a VideoAreaView: a video tab with first frame, resolution,
 * duration and an aspect-ratio switch, and a border tab. onEnter binds the area and an optional
 * BorderLayout. refreshVideoInfo fills the labels from the area's getters, starts a background
 * metadata read of the stored file path and registers for prepare callbacks. Because up to three
 * sources write the same labels, whichever finishes last wins. Choosing a video opens a picker
 * fragment, and its selection swaps the area's source and restarts playback.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.program.ImagePickerFragment;
import cn.fenvinor.huiduapp.fullcolor.program.b.ItemsListener;
import cn.fenvinor.huiduapp.fullcolor.program.b.MediaItem;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import com.fenvinor.applibs.common.file.DateUtils;
import cn.fenvinor.huiduapp.ledart.util.MediaMetadataUtils;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.player.VideoPlayer;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.text.UriUtils;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;

import java.util.HashMap;
import java.util.List;

public class VideoSettingPage extends TabbedSettingPage
		implements ItemsListener, AreaBorderSettingView.AreaBorderSettingItemClickListener, VideoPlayer.OnPreparedListener {
	private View contentView;
	private VideoAreaView videoArea;
	private ImageView firstFrameView;
	private TextView resolutionText;
	private TextView durationText;
	private CustomSwitch useSwitch;
	/**
	 * Hosting activity, cast from the context in createView; a context of any other type fails
	 * there with ClassCastException.
	 */
	private FcProgramActivity activity;

	//border settings
	private OptionListPage selectionPicker;
	private AreaBorderSettingView borderSettingView;
	private BorderSettingPage borderPage;
	private BorderEffectAdapter borderEffectAdapter;
	private BorderLayout<? extends BorderNode> borderLayout;

	@Override
	public View createView(Context context, ViewGroup container) {
		// The activity both hosts the picker fragment and serves as the Context for every resource
		// lookup here.
		activity = (FcProgramActivity) context;
		contentView = LayoutInflater.from(context).inflate(R.layout.view_video_setting, null);
		firstFrameView = (ImageView) contentView.findViewById(R.id.video_first_frame);
		resolutionText = (TextView) contentView.findViewById(R.id.resolution);
		durationText = (TextView) contentView.findViewById(R.id.duration);
		useSwitch = (CustomSwitch) contentView.findViewById(R.id.switchUse);
		useSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CustomSwitch switchView, boolean b) {
				// Writes straight into the bound area, so onEnter must have set videoArea before
				// the switch is toggled.
				videoArea.setKeepAspectRatio(b);
			}
		});
		contentView.findViewById(R.id.choose_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseVideo();
			}
		});

		borderSettingView = new AreaBorderSettingView(activity);
		borderSettingView.setAreaBorderSettingItemClickListener(this);
		borderPage = new BorderSettingPage();
		borderPage.setTitle(activity.getString(R.string.border_type));
		// onResult matches request code 0 as "border type" and refreshes the preview.
		borderPage.setRequestCode(0);

		return super.createView(context, container);
	}

	private void chooseVideo() {
		ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
		Bundle bundle = new Bundle();
		// The picker is limited to one item, and onItemsChanged uses only the first item in any
		// case.
		bundle.putInt("type", 1);
		bundle.putInt("maxCount", 1);
		bundle.putInt("lastPage", 3);
		imagePickerFragment.setArguments(bundle);
		imagePickerFragment.setListener(this);
		// This page is registered as listener, so the selection arrives in onItemsChanged.
		activity.showProgramItem(imagePickerFragment, true);
	}

	@Override
	public void onEnter(Object... objects) {
		if(objects == null) {
			return;
		}

		if(objects[0] != null && objects[0] instanceof VideoAreaView) {
			videoArea = (VideoAreaView) objects[0];
			refreshVideoInfo();
		}

		if(objects[1] != null && objects[1] instanceof BorderLayout) {
			borderLayout = (BorderLayout<? extends BorderNode>) objects[1];
			borderEffectAdapter = new BorderEffectAdapter(activity, borderLayout);
			borderSettingView.setBorderLayout(borderLayout);
		}
	}

	private void refreshVideoInfo() {
		// The switch is set from the model first so that it shows the area's stored setting.
		useSwitch.setChecked(videoArea.isKeepAspectRatio());
		String videoPath = videoArea.getModel().getFilePath();
		MetadataTask metadataTask = new MetadataTask();
		// Runs off the UI thread. Its result later overwrites whatever the synchronous getters
		// below put into the labels.
		metadataTask.execute(new String[]{videoPath});
		try{
			int videoWidth = videoArea.getVideoWidth();
			int videoHeight = videoArea.getVideoHeight();
			resolutionText.setText(videoWidth + "*" + videoHeight);
			int duration = videoArea.getDuration();
			// Milliseconds are rounded to the nearest second: 2499 ms gives 2.999 and becomes 2,
			// while 2500 ms gives 3.0 and becomes 3.
			int seconds = (int)(duration * 1.0f / 1000 + 0.5);
			durationText.setText(DateUtils.formatTime(seconds));
			// Later prepares of the player report fresh size and duration through onPrepared.
			videoArea.setOnPreparedListener(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View getPageView(int index) {
		return index == 0? contentView : borderSettingView;
	}

	@Override
	protected CharSequence getPageTitleText(int index, Resources resources) {
		return resources.getString(index == 0? R.string.video : R.string.border_setting);
	}

	@Override
	protected int getPageCount() {
		return 2;
	}

	@Override
	public void onItemsChanged(List<MediaItem> list) {
		// A null or empty selection leaves the current video unchanged.
		if (list!= null && list.size() > 0) {
			MediaItem item = list.get(0);
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.path, 1);
			firstFrameView.setImageBitmap(bitmap);
			// The raw file path is prefixed with the file scheme before being passed to the area.
			videoArea.setLocalVideoPath("file://" + item.path);
			videoArea.startPlayback();
		}
	}

	@Override
	public void onPrepared(VideoPlayer videoPlayer) {
		if (videoPlayer != null) {
			int duration = videoPlayer.getDuration();
			// Applies the same half-up second rounding as refreshVideoInfo, to the value now
			// reported by the player.
			durationText.setText(String.valueOf(DateUtils.formatTime((int)(duration * 1.0f / 1000 + 0.5))));
			int videoWidth = videoPlayer.getVideoWidth();
			int videoHeight = videoPlayer.getVideoHeight();
			resolutionText.setText(videoWidth + "*" + videoHeight);
		}
	}

	@Override
	public void onResult(int requestCode, Object... objects) {
		// Only codes 0 (border type) and 1 (border effect) are acted on.
		if(objects == null || objects.length < 1) return;
		switch (requestCode) {
			case 0: // border type
				borderSettingView.refreshPreview();
				break;
			case 1: // border effect
				int orts =  (int) objects[0];
				BorderEffect effect = BorderEffect.fromOrdinal(orts);
				borderSettingView.setBorderEffect(effect);
				break;

		}
	}

	/**
	 * Reuses one picker instance and reconfigures its title, request code and adapter on every
	 * call.
	 */
	private OptionListPage showSelectionDialog(int titleId, int event, BaseAdapter adapter, int selectionIndex) {
		if (selectionPicker == null) {
			selectionPicker = new OptionListPage();
		}
		selectionPicker.setTitle(activity.getResources().getString(titleId));
		selectionPicker.setRequestCode(event);
		selectionPicker.setShowArgs(adapter, selectionIndex);
		return selectionPicker;
	}

	@Override
	public void onBorderSettingClick() {
		// Reconfigured with the layout's current value each time, so the page opens on the present
		// border.
		borderPage.setShowArgs(borderLayout, borderLayout.getBorderValue());
		push(borderPage);
	}

	@Override
	public void onEffectsSettingClick() {
		// Request code 1 routes the chosen ordinal back to onResult, and the current effect's
		// ordinal preselects its row.
		OptionListPage effectSettingPage = showSelectionDialog(R.string.effects, 1, borderEffectAdapter, borderLayout.getBorderEffect().ordinal());
		push(effectSettingPage);
	}

	@SuppressLint("StaticFieldLeak")
	private class MetadataTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// The parameter array is cast to String[], so the task must be executed with a String
			// array.
			return extractMetadata((String[])params);
		}

		@Override
		protected void onPostExecute(Object o) {
			showMetadata((HashMap) o);
		}

		protected HashMap extractMetadata(String... params) {
			Uri videoURI = Uri.parse(params[0]);
			// The schemes "http" and "https" are skipped, and that case returns null so showMetadata
			// changes nothing; so does a URI that resolves to no local path. Any other is read.
			if (!"http".equals(videoURI.getScheme()) && !"https".equals(videoURI.getScheme())) {
				String path = UriUtils.getPath(videoURI, activity);
				if (path == null) {
					return null;
				}
				Point wh = MediaMetadataUtils.getVideoSize(path);
				int duration = MediaMetadataUtils.getVideoDuration(path);
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				// Width, height and duration are stored as strings and parsed back in
				// showMetadata; the thumbnail is stored as a Bitmap.
				HashMap<String, Object> results = new HashMap<>();
				results.put("width", "" + wh.x);
				results.put("height", "" + wh.y);
				results.put("duration", "" + duration);
				results.put("thumb", thumb);
				return results;
			}
			return null;
		}

		protected void showMetadata(HashMap metadata) {
			if (metadata != null) {
				String width = (String) metadata.get("width");
				String height = (String) metadata.get("height");
				String duration = (String) metadata.get("duration");
				Bitmap thumb = (Bitmap) metadata.get("thumb");
				resolutionText.setText(width + "*" + height);
				// The duration string is milliseconds rounded half up to seconds: "61500" gives
				// 61.5 + 0.5 = 62.
				durationText.setText(DateUtils.formatTime((int) (Integer.valueOf(duration) / 1000.0f + 0.5f)));
				firstFrameView.setImageBitmap(thumb);
			}
		}
	}
}
