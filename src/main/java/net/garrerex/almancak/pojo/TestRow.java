/*
 * Holds one test row: its number, first and last three letters, row count and code, all as
 * strings. Objects are built either in one step with the full constructor or empty and filled
 * through setters.
 */
package net.garrerex.almancak.pojo;

public class TestRow {

	private String testCode;
	private String rowCount;
	private String testNumber;
	private String firstThreeLetter;
	private String lastThreeLetter;
	
	/**
	 * The arguments run in the order number, first letters, last letters, row count, code, which
	 * is not the field order. Since all five are Strings, a swapped argument still compiles.
	 */
	public TestRow(String testNumber, String firstThreeLetter, String lastThreeLetter, String rowCount,String testCode) {
		super();
		this.testNumber = testNumber;
		this.firstThreeLetter = firstThreeLetter;
		this.lastThreeLetter = lastThreeLetter;
		this.rowCount = rowCount;
		this.testCode=testCode;
	}
	
	/**
	 * All fields stay null until the setters are called.
	 */
	public TestRow() {
		super();
	}
	
	
	
	public String getTestNumber() {
		return testNumber;
	}
	public void setTestNumber(String testNumber) {
		this.testNumber = testNumber;
	}
	public String getFirstThreeLetter() {
		return firstThreeLetter;
	}
	public void setFirstThreeLetter(String firstThreeLetter) {
		this.firstThreeLetter = firstThreeLetter;
	}
	public String getLastThreeLetter() {
		return lastThreeLetter;
	}
	public void setLastThreeLetter(String lastThreeLetter) {
		this.lastThreeLetter = lastThreeLetter;
	}
	public String getRowCount() {
		return rowCount;
	}
	public void setRowCount(String rowCount) {
		this.rowCount = rowCount;
	}
	public String getTestCode() {
		return testCode;
	}
	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}
	
}
