/*
 * Plain holder for two name and code strings, a usage code, two int fields and an error text; the
 * setters store values as given.
 */
package net.garrerex.almancak.pojo;

public class UnlockFirm {
	private String firmName;
	private String firmCode;
	private String usageCode;
	/**
	 * An int rather than a boolean, so its meaning depends on the values the code that sets it
	 * uses.
	 */
	private int isPaid;
	private int returnCode;
	private String error;

	public String getFirmName() {
		return firmName;
	}
	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	public String getFirmCode() {
		return firmCode;
	}
	public void setFirmCode(String firmCode) {
		this.firmCode = firmCode;
	}

	public String getUsageCode() {
		return usageCode;
	}
	public void setUsageCode(String usageCode) {
		this.usageCode = usageCode;
	}

	public int getIsPaid() {
		return isPaid;
	}
	public void setIsPaid(int isPaid) {
		this.isPaid = isPaid;
	}

	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
}
