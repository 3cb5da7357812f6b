/*
 * Holds the firm code, pass code and device id as plain strings, set and read through accessors
 * with no checks.
 */
package net.garrerex.almancak.pojo;

public class UnlockApp {
	private String firmCode;
	private String passCode;
	private String deviceId;

	public String getFirmCode() {
		return firmCode;
	}
	public void setFirmCode(String firmCode) {
		this.firmCode = firmCode;
	}
	public String getPassCode() {
		return passCode;
	}
	public void setPassCode(String passCode) {
		this.passCode = passCode;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	

}
