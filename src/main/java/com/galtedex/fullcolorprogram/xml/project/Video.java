/*
 * Holds one video entry of a project XML tree: its file path, aspect flag, duration and optional
 * preview and cache paths, kept in fields with getters and setters. Node calls onSave to write
 * them as attributes of a Video element and onElementStart to read them back, each first
 * delegating to Node so its own attributes come along.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.galtedex.fullcolorprogram.xml.Node;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Video extends Node{
	public static final String TAG = "Video";

	private String filePath;
	private boolean keepAspectRadio = false;
	private int duration;
	private String imagePreview;
	private String videoPreview;
	private String localCache;

	public Video() {
		super(TAG);
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	protected void onSave(XmlSerializer serializer) throws IOException {
		super.onSave(serializer);
		serializer.attribute(null, "filePath", filePath);
		serializer.attribute(null, "keepAspectRadio",
				Boolean.toString(keepAspectRadio));
		serializer.attribute(null, "duration", Integer.toString(duration));

		// The three path attributes below are written only when set, so a node that never had them
		// loads back with null.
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

		// Every field is reassigned here, so attributes missing from the element reset earlier
		// values: null for the strings, and false for keepAspectRadio because
		// Boolean.parseBoolean(null) is false.
		filePath = parser.getAttributeValue(null, "filePath");
		keepAspectRadio = Boolean.parseBoolean(parser.getAttributeValue(null,
				"keepAspectRadio"));
		String durationString = parser.getAttributeValue(null, "duration");
		// A missing duration becomes 0; a present but non-numeric one makes Integer.parseInt throw
		// NumberFormatException.
		duration = durationString == null ? 0: Integer.parseInt(durationString);
		imagePreview = parser.getAttributeValue(null, "imagePreview");
		videoPreview = parser.getAttributeValue(null, "videoPreview");
		localCache = parser.getAttributeValue(null, "localCache");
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
