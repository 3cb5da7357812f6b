/*
 * Plain holder for a name, a mail address, a count of wrong answers, a point, a description and a
 * test name, all kept as Strings and stored without checks.
 */
package net.garrerex.almancak.pojo;

public class MailParams {
	private String name;
	private String mail;
	/**
	 * Kept as text rather than a number, so any conversion is left to whoever fills or reads it.
	 */
	private String wrongNumbers;
	private String point;
	private String desc;
	private String testName;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getWrongNumbers() {
		return wrongNumbers;
	}
	public void setWrongNumbers(String wrongNumbers) {
		this.wrongNumbers = wrongNumbers;
	}

	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}

	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTestName() {
		return testName;
	}
	public void setTestName(String testName) {
		this.testName = testName;
	}
}
