package net.garrerex.almancak.db;

/**
 * 
 * Container of db properties
 *
 */

public class Level {
	/** application's test level name*/
	private String title;
	
	/** application's test level title icon id resources */
	private int iconId;
	
	/** db property of level item id*/
	private String IdWordLevel;
	
	/** application's level specific district id*/
	private String IdWordDisrict;
	
	/** db property of json level items orders*/
	private String InOrderKey;
	
	/** db property of json level item name*/
	private String StWordLevelName;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the iconId
	 */
	public int getIconId() {
		return iconId;
	}

	/**
	 * @param iconId the iconId to set
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * @return the idWordLevel
	 */
	public String getIdWordLevel() {
		return IdWordLevel;
	}

	/**
	 * @param idWordLevel the idWordLevel to set
	 */
	public void setIdWordLevel(String idWordLevel) {
		IdWordLevel = idWordLevel;
	}

	/**
	 * @return the idWordDisrict
	 */
	public String getIdWordDisrict() {
		// The name is spelled IdWordDisrict here, while the column is IdWordDistrict. It is passed
		// as the district id when a level row is inserted.
		return IdWordDisrict;
	}

	/**
	 * @param idWordDisrict the idWordDisrict to set
	 */
	public void setIdWordDisrict(String idWordDisrict) {
		IdWordDisrict = idWordDisrict;
	}

	/**
	 * @return the inOrderKey
	 */
	public String getInOrderKey() {
		return InOrderKey;
	}

	/**
	 * @param inOrderKey the inOrderKey to set
	 */
	public void setInOrderKey(String inOrderKey) {
		InOrderKey = inOrderKey;
	}
	
	/**
	 * InOrderKey is kept as the text it was read as and fills the INTEGER column only through this
	 * parse. A null, empty or non-numeric value throws NumberFormatException, e.g. "3" gives 3 but
	 * "3a" throws.
	 */
	public int getInOrderKeyWithIntegerType() {
		return Integer.parseInt(InOrderKey);
	}

	/**
	 * @return the stWordLevelName
	 */
	public String getStWordLevelName() {
		return StWordLevelName;
	}

	/**
	 * @param stWordLevelName the stWordLevelName to set
	 */
	public void setStWordLevelName(String stWordLevelName) {
		StWordLevelName = stWordLevelName;
	}
	
}
