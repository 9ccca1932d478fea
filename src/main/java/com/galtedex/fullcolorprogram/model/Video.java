/*
 * Models a video node that saves its settings as XML attributes and reads them back. onSave writes
 * the Node attributes first and then this class's own, and onElementStart reads the same attribute
 * names from the element's start tag. That keeps the written and parsed sets symmetric, so any new
 * field must be added to both methods under one attribute name.
 */
package com.galtedex.fullcolorprogram.model;

import com.fenvinor.applibs.common.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Video extends Node {
	public static final String TAG = "Video";
	private String filePath;
	private boolean keepAspectRadio = false;
	private int duration;
	private String videoPreview;
	private String imagePreview;
	private String localCache;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		// filePath goes through XmlUtils.save, while every other field here is written directly
		// with serializer.attribute.
		XmlUtils.save(serializer, "filePath", filePath);
		// keepAspectRadio and duration are always written, as "true"/"false" and as a decimal
		// integer.
		serializer.attribute(null, "keepAspectRadio", Boolean.toString(keepAspectRadio));
		serializer.attribute(null, "duration", Integer.toString(duration));

		// The preview and cache paths are written only when non-null, so an unset field leaves no
		// attribute and parses back as null.
		if (imagePreview != null) {
			serializer.attribute(null, "imagePreview", imagePreview);
		}
		if (videoPreview != null) {
			serializer.attribute(null, "videoPreview", videoPreview);
		}
		if (localCache != null) {
			serializer.attribute(null, "localCache", localCache);
		}
	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		super.onElementStart(parser);
		filePath = parser.getAttributeValue(null, "filePath");
		// Boolean.parseBoolean returns false for a missing attribute or any text other than
		// "true", ignoring case.
		keepAspectRadio = Boolean.parseBoolean(parser.getAttributeValue(null, "keepAspectRadio"));
		String s = parser.getAttributeValue(null, "duration");
		// A missing duration reads as 0, and a non-numeric value makes Integer.parseInt throw
		// NumberFormatException out of this method.
		duration = s == null ? 0 : Integer.parseInt(s);
		imagePreview = parser.getAttributeValue(null, "imagePreview");
		videoPreview = parser.getAttributeValue(null, "videoPreview");
		localCache = parser.getAttributeValue(null, "localCache");
	}

	public Video() {
		super(TAG);
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isKeepAspectRadio() {
		return keepAspectRadio;
	}

	public void setKeepAspectRadio(boolean keepAspectRadio) {
		this.keepAspectRadio = keepAspectRadio;
	}

	public String getImagePreview() {
		return imagePreview;
	}

	public void setImagePreview(String imagePreview) {
		this.imagePreview = imagePreview;
	}

	public String getVideoPreview() {
		return videoPreview;
	}

	public void setVideoPreview(String videoPreview) {
		this.videoPreview = videoPreview;
	}

	public String getLocalCache() {
		return localCache;
	}

	public void setLocalCache(String localCache) {
		this.localCache = localCache;
	}

}
