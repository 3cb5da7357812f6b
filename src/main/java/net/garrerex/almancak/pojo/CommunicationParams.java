/*
 * Plain holder for a name, a mail address, a message and a checked flag, all kept as Strings; the
 * setters store values without checking them.
 */
package net.garrerex.almancak.pojo;

public class CommunicationParams {
	private String name;
	private String mail;
	private String message;
	/**
	 * A String, not a boolean, so callers compare its text.
	 */
	private String isChecked;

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

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
}
