/*
 * Mutable holder for an icon view's height, width, anchor position and X and Y offset margins. Its
 * getters and setters store values as given, with no checks on any of them.
 */
package com.velneza.sdk.unity.bridge;

public class IconViewConfiguration {

	private int height;
	private int width;
	private int anchorPosition;
	private int offestXMargin;
	private int offestYMargin;

	/**
	 * Leaves all five values at 0 until the setters are called.
	 */
	public IconViewConfiguration() {

	}

	/**
	 * Copies each argument into its field unchanged; the order is height before width.
	 */
	public IconViewConfiguration(int height, int width, int anchorPosition,
			int offestXMargin, int offestYMargin) {
		super();
		this.height = height;
		this.width = width;
		this.anchorPosition = anchorPosition;
		this.offestXMargin = offestXMargin;
		this.offestYMargin = offestYMargin;
	}

	public int getAnchorPosition() {
		return anchorPosition;
	}

	public int getHeight() {
		return height;
	}

	public int getOffestXMargin() {
		return offestXMargin;
	}

	public int getOffestYMargin() {
		return offestYMargin;
	}

	public int getWidth() {
		return width;
	}

	public void setAnchorPosition(int anchorPosition) {
		this.anchorPosition = anchorPosition;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setOffestXMargin(int offestXMargin) {
		this.offestXMargin = offestXMargin;
	}

	public void setOffestYMargin(int offestYMargin) {
		this.offestYMargin = offestYMargin;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Lists all five fields on one line, for logging a configuration.
	 */
	@Override
	public String toString() {
		return "IconViewConfiguration [height=" + height + ", width=" + width
				+ ", anchorPosition=" + anchorPosition + ", offestXMargin="
				+ offestXMargin + ", offestYMargin=" + offestYMargin + "]";
	}

}
