/*
 * Holds one level-guide row: a drawable resource id for the icon and the text shown beside it.
 */
package com.bravimex.accl.bodykey.ui.level;

public class LevelGuideVO {

	private int iconImage;	
	private String key;

	public LevelGuideVO() {
		super();
	}

	public int getIconImage() {
		return iconImage;
	}

	public void setIconImage(int iconImage) {
		this.iconImage = iconImage;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
