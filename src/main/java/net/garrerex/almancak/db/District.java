/*
 * Plain holder for a word district's id, order key and name, plus a title and an icon resource id
 * for display.
 */
package net.garrerex.almancak.db;

public class District {
	private String IdWordDistrict;
	private String InOrderKey;
	private String StDistrictName;

	private String title;
	private int iconId;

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

	public String getIdWordDistrict() {
		return IdWordDistrict;
	}

	public void setIdWordDistrict(String idWordDistrict) {
		IdWordDistrict = idWordDistrict;
	}

	/**
	 * InOrderKey is stored as text and parsed on each call, so "12" gives 12; null or non-numeric
	 * text throws NumberFormatException.
	 */
	public int getInOrderKeyWithIntegerType() {
		return Integer.parseInt(InOrderKey);
	}

	public void setInOrderKey(String inOrderKey) {
		InOrderKey = inOrderKey;
	}

	public String getStDistrictName() {
		return StDistrictName;
	}

	public void setStDistrictName(String stDistrictName) {
		StDistrictName = stDistrictName;
	}
}
