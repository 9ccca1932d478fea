/*
 * Plain bean that describes a program by id and name, plus four flags that say whether it holds
 * text, video, image or other content. The flags can be set together through the four-argument
 * constructor or one at a time through the setters. The id and name start as null and can only be
 * set through their setters.
 */
package com.galtedex.fullcolorprogram.edit;

public class ProgramInfo {
	/**
	 * The four flags default to false and are read back through the isHasX getters.
	 */
	private boolean hasOther;
	private boolean hasText;
	private boolean hasVideo;
	private boolean hasImage;
	//节目id
	private String  id;
	//节目名称
	private String	name;
	
	/**
	 * Leaves all four flags false and both id and name null.
	 */
	public ProgramInfo() {
	}

	/**
	 * Sets only the content flags; id and name stay null until setId and setName are called.
	 */
	public ProgramInfo(boolean hasOther, boolean hasText, boolean hasVideo,
			boolean hasImage) {
		super();
		this.hasOther = hasOther;
		this.hasText = hasText;
		this.hasVideo = hasVideo;
		this.hasImage = hasImage;
	}
	
	
	/**
	 * 是否有其他形式
	 * @return
	 */
	public boolean isHasOther() {
		return hasOther;
	}

	/**
	 * 是否有文本
	 * @return
	 */
	public boolean isHasText() {
		return hasText;
	}



	/**
	 * 是否有视屏
	 * @return
	 */
	public boolean isHasVideo() {
		return hasVideo;
	}



	/**
	 * 是否有图片
	 * @return
	 */
	public boolean isHasImage() {
		return hasImage;
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 设置是否有其他信息
	 * @param hasOther
	 */
	public void setHasOther(boolean hasOther) {
		this.hasOther = hasOther;
	}
	
	/**
	 * 设置是否有文本
	 * @param hasText
	 */
	public void setHasText(boolean hasText) {
		this.hasText = hasText;
	}
	
	/**
	 * 设置是否有视屏类型
	 * @param hasVideo
	 */
	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}
	
	/**
	 * 设置是否有图片
	 * @param hasImage
	 */
	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
