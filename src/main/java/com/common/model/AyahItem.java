package com.common.model;

/**
 * One row of the ayah list: the Arabic text, its translation and its transliteration.
 */
public class AyahItem {

	public String arabic, translation, transliteration;

	public AyahItem(String arabic, String translation, String transliteration) {
		this.arabic = arabic;
		this.translation = translation;
		this.transliteration = transliteration;
	}
}
