package net.garrerex.almancak.pojo;

/**
 * Holds one test question: the word, its answer, the answer choices and several ids.
 */
public class TestInTime {

	private String idWordTest;
	private String idWordy;
	/**
	 * Kept as a String; getInOrderKeyWithIntegerType parses it again on every call.
	 */
	private String inOrderKey;
	private String wordNumber;
	private String wordLiteral;
	private String wordAnswer;
	private String[] randomizedWordAnswers;
	/**
	 * Unlike the String ids above, this is an int and reads 0 when never set.
	 */
	private int idWrongy;

	public int getIdWrongy() {
		return idWrongy;
	}

	public void setIdWrongy(int idWrongy) {
		this.idWrongy = idWrongy;
	}

	public String getIdWordTest() {
		return idWordTest;
	}

	public void setIdWordTest(String idWordTest) {
		this.idWordTest = idWordTest;
	}

	/**
	 * @return the inOrderKey
	 */
	public String getInOrderKey() {
		return inOrderKey;
	}

	/**
	 * @param inOrderKey
	 *            the inOrderKey to set
	 */
	public void setInOrderKey(String inOrderKey) {
		this.inOrderKey = inOrderKey;
	}

	/**
	 * @return the idWordy
	 */
	public String getIdWordy() {
		return idWordy;
	}

	/**
	 * @return the inOrderKey as an int
	 */
	public int getInOrderKeyWithIntegerType() {
		// Throws NumberFormatException for null, empty or non-numeric text; "07" gives 7 and "-3"
		// gives -3.
		return Integer.parseInt(inOrderKey);
	}

	/**
	 * @param idWordy
	 *            the idWordy to set
	 */
	public void setIdWordy(String idWordy) {
		this.idWordy = idWordy;
	}

	/**
	 * @return the randomizedWordAnswers
	 */
	public String[] getRandomizedWordAnswers() {
		// Returns the stored array itself, so a caller's changes show up here.
		return randomizedWordAnswers;
	}

	/**
	 * @param randomizedWordAnswers
	 *            the randomizedWordAnswers to set
	 */
	public void setRandomizedWordAnswers(String[] randomizedWordAnswers) {
		// Keeps the caller's array without copying it.
		this.randomizedWordAnswers = randomizedWordAnswers;
	}

	/**
	 * @return the wordAnswer
	 */
	public String getWordAnswer() {
		return wordAnswer;
	}

	/**
	 * @param wordAnswer
	 *            the wordAnswer to set
	 */
	public void setWordAnswer(String wordAnswer) {
		this.wordAnswer = wordAnswer;
	}

	/**
	 * @return the wordLiteral
	 */
	public String getWordLiteral() {
		return wordLiteral;
	}

	/**
	 * @param wordLiteral
	 *            the wordLiteral to set
	 */
	public void setWordLiteral(String wordLiteral) {
		this.wordLiteral = wordLiteral;
	}

	/**
	 * @return the wordNumber
	 */
	public String getWordNumber() {
		return wordNumber;
	}

	/**
	 * @param wordNumber
	 *            the wordNumber to set
	 */
	public void setWordNumber(String wordNumber) {
		this.wordNumber = wordNumber;
	}

}
