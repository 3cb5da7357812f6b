/*
 * Plain holder for one word entry with its number, literal text and answer, all kept as strings
 * with no validation or conversion.
 */
package net.garrerex.almancak.pojo;

public class TestJson {
	private String wordNumber;

	private String wordLiteral;
	private String wordAnswer;

	public String getWordNumber() {
		return wordNumber;
	}

	public String getWordLiteral() {
		return wordLiteral;
	}

	public String getWordAnswer() {
		return wordAnswer;
	}

	public void setWordNumber(String wordNumber) {
		this.wordNumber = wordNumber;
	}

	public void setWordLiteral(String wordLiteral) {
		this.wordLiteral = wordLiteral;
	}

	public void setWordAnswer(String wordAnswer) {
		this.wordAnswer = wordAnswer;
	}

}
