/*
 * Holds one word entry together with the ids of its test, level and district, plus the word and
 * its answer. It has an int IdWrongies of its own, while every other id stays a string. Unlike
 * Wordy, it carries the whole chain of parent ids, so one record names the district, level and
 * test of its word.
 */
package net.garrerex.almancak.db;

public class Wrongies {
	private int IdWrongies;
	private String IdWordy;
	private String IdWordTest;
	private String IdWordLevel;
	private String IdWordDistrict;
	private String InOrderKey;
	private String StWord;
	private String StWordAnswer;

	public int getIdWrongies() {
		return IdWrongies;
	}

	public void setIdWrongies(int idWrongies) {
		IdWrongies = idWrongies;
	}

	public String getIdWordy() {
		return IdWordy;
	}

	public void setIdWordy(String idWordy) {
		IdWordy = idWordy;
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

	public String getIdWordDistrict() {
		return IdWordDistrict;
	}

	public void setIdWordDistrict(String idWordDistrict) {
		IdWordDistrict = idWordDistrict;
	}

	public String getInOrderKey() {
		return InOrderKey;
	}

	public void setInOrderKey(String inOrderKey) {
		InOrderKey = inOrderKey;
	}

	/**
	 * Throws NumberFormatException when InOrderKey is null or not a number.
	 */
	public int getInOrderKeyWithIntegerType() {
		return Integer.parseInt(InOrderKey);
	}

	public String getStWord() {
		return StWord;
	}

	public void setStWord(String stWord) {
		StWord = stWord;
	}

	public String getStWordAnswer() {
		return StWordAnswer;
	}

	public void setStWordAnswer(String stWordAnswer) {
		StWordAnswer = stWordAnswer;
	}
}
