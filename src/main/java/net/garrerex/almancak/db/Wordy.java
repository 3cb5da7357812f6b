/*
 * Holds one word entry from Parser: its id, its test's id, an order key, the word and its answer.
 * All are strings in public fields that the accessors also expose.
 */
package net.garrerex.almancak.db;

public class Wordy {

	public String IdWordy;
	public String IdWordTest;
	public String InOrderKey;
	public String StWord;
	public String StWordAnswer;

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

	public String getInOrderKey() {
		return InOrderKey;
	}

	/**
	 * Turns InOrderKey into an int, so "12" sorts after "3" numerically, though it would sort
	 * before it as a string.
	 */
	public int getInOrderKeyWithIntegerType() {
		return Integer.parseInt(InOrderKey);
	}

	public void setInOrderKey(String inOrderKey) {
		InOrderKey = inOrderKey;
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
