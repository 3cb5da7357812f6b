/*
 * Holds one test as read by Parser: its id, its level's id, an order key and a name, all kept as
 * strings. Beside them sit title, iconId and FrameLayout layout params, which Parser leaves unset.
 */
package net.garrerex.almancak.db;

import android.widget.FrameLayout;

public class Testify {
	private String IdWordTest;
	private String IdWordLevel;
	private String InOrderKey;
	private String StTestName;

	private String title;
	private int iconId;
	private FrameLayout.LayoutParams param;

	
	public FrameLayout.LayoutParams getParam() {
		return param;
	}

	public void setParam(FrameLayout.LayoutParams param) {
		this.param = param;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getIdWordTest() {
		return IdWordTest;
	}

	public void setIdWordTest(String idWordTest) {
		IdWordTest = idWordTest;
	}

	public String getIdWordLevel() {
		return IdWordLevel;
	}

	public void setIdWordLevel(String idWordLevel) {
		IdWordLevel = idWordLevel;
	}

	public String getInOrderKey() {
		return InOrderKey;
	}

	/**
	 * Parses InOrderKey as a decimal int, so "3" gives 3; a null or non-numeric key throws
	 * NumberFormatException.
	 */
	public int getInOrderKeyWithIntegerType() {
		return Integer.parseInt(InOrderKey);
	}

	public void setInOrderKey(String inOrderKey) {
		InOrderKey = inOrderKey;
	}

	public String getStTestName() {
		return StTestName;
	}

	public void setStTestName(String stTestName) {
		StTestName = stTestName;
	}
}
