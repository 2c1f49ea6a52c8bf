package com.fenritor.pca.datamodel.chat;

/**
 * Parameters of a cached image: its url, size type and dimensions. The size code only picks the
 * type in ImageUrlHelper, so it is not kept.
 */
public class ImageInfo {
	private String mediaUrl;
	private int type;
	private int width;
	private int height;

	public ImageInfo(String mediaUrl, int type, int width, int height, int size) {
		this.mediaUrl = mediaUrl;
		this.type = type;
		this.width = width;
		this.height = height;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
