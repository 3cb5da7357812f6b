/*
 * Turns JSON arrays and objects from a response into the db model objects. There is one list
 * builder each for districts, levels, tests and words, plus two readers for an unlock record.
 * Every builder walks the array in order and reads each object's keys as strings with getString.
 * It adds the model only once all keys were read, so a list never holds a half-filled entry. A
 * JSONException ends the walk and the list parsed so far is returned. Null or empty input gives an
 * empty list, or null for the unlock readers.
 */
package net.garrerex.almancak.db;

import java.util.ArrayList;

import net.garrerex.almancak.pojo.UnlockFirm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * Builds one District per array element, in array order, copying IdWordDistrict, InOrderKey
	 * and StDistrictName; for three elements where the second lacks InOrderKey, the result holds
	 * only the first.
	 */
	public static ArrayList<District> parseDistrictJSON(JSONArray response) {
		ArrayList<District> listDistrict = new ArrayList<District>();
		if (response != null && response.length() > 0) {
			try {
				for (int i = 0; i < response.length(); i++) {
					JSONObject currentDistrict = response.getJSONObject(i);
					String idWordDistrict = currentDistrict
							.getString("IdWordDistrict");
					String inOrderKey = currentDistrict.getString("InOrderKey");
					String stDistrictName = currentDistrict
							.getString("StDistrictName");

					District district = new District();
					district.setIdWordDistrict(idWordDistrict);
					district.setInOrderKey(inOrderKey);
					district.setStDistrictName(stDistrictName);
					listDistrict.add(district);
				}
			} catch (JSONException e) {

			}
		}
		return listDistrict;
	}

	/**
	 * Same walk as parseDistrictJSON, for levels; IdWordDistrict links each level to its district
	 * and is stored through setIdWordDisrict.
	 */
	public static ArrayList<Level> parseLevelJSON(JSONArray response) {
		ArrayList<Level> listLevel = new ArrayList<Level>();
		if (response != null && response.length() > 0) {
			try {
				for (int i = 0; i < response.length(); i++) {
					JSONObject currentLevel = response.getJSONObject(i);
					String idWordLevel = currentLevel.getString("IdWordLevel");
					String idWordDistrict = currentLevel
							.getString("IdWordDistrict");
					String inOrderKey = currentLevel.getString("InOrderKey");
					String stWordLevelName = currentLevel
							.getString("StWordLevelName");

					Level level = new Level();
					level.setIdWordLevel(idWordLevel);
					level.setIdWordDisrict(idWordDistrict);
					level.setInOrderKey(inOrderKey);
					level.setStWordLevelName(stWordLevelName);
					listLevel.add(level);
				}
			} catch (JSONException e) {

			}
		}
		return listLevel;
	}

	/**
	 * Same walk for tests, each linked to its level by IdWordLevel and stored as a Testify.
	 */
	public static ArrayList<Testify> parseTestJSON(JSONArray response) {
		ArrayList<Testify> listTest = new ArrayList<Testify>();
		if (response != null && response.length() > 0) {
			try {
				for (int i = 0; i < response.length(); i++) {
					JSONObject currentTest = response.getJSONObject(i);
					String idWordTest = currentTest.getString("IdWordTest");
					String idWordLevel = currentTest.getString("IdWordLevel");
					String inOrderKey = currentTest.getString("InOrderKey");
					String stTestName = currentTest.getString("StTestName");

					Testify test = new Testify();
					test.setIdWordTest(idWordTest);
					test.setIdWordLevel(idWordLevel);
					test.setInOrderKey(inOrderKey);
					test.setStTestName(stTestName);
					listTest.add(test);
				}
			} catch (JSONException e) {

			}
		}
		return listTest;
	}

	/**
	 * Same walk for words, keeping StWord and StWordAnswer as separate strings and linking each
	 * word to its test by IdWordTest.
	 */
	public static ArrayList<Wordy> parseWordJSON(JSONArray response) {
		ArrayList<Wordy> listWord = new ArrayList<Wordy>();
		if (response != null && response.length() > 0) {
			try {
				for (int i = 0; i < response.length(); i++) {
					JSONObject currentWordy = response.getJSONObject(i);
					String idWordy = currentWordy.getString("IdWordy");
					String idWordTest = currentWordy.getString("IdWordTest");
					String inOrderKey = currentWordy.getString("InOrderKey");
					String stWord = currentWordy.getString("StWord");
					String stWordAnswer = currentWordy
							.getString("StWordAnswer");

					Wordy word = new Wordy();
					word.setIdWordy(idWordy);
					word.setIdWordTest(idWordTest);
					word.setInOrderKey(inOrderKey);
					word.setStWord(stWord);
					word.setStWordAnswer(stWordAnswer);
					listWord.add(word);
				}
			} catch (JSONException e) {

			}
		}
		return listWord;
	}

	/**
	 * Each element replaces firm, so the result is the record of the last element, or null for
	 * null or empty input; with two elements the first is read and then dropped. IsPaid goes
	 * through Integer.parseInt, whose NumberFormatException is not caught here.
	 */
	public static UnlockFirm parseUnlock(JSONArray response) {
		UnlockFirm firm = null;

		if (response != null && response.length() > 0) {
			try {
				for (int i = 0; i < response.length(); i++) {
					JSONObject currentUnlock = response.getJSONObject(i);
					String firmName = currentUnlock.getString("FirmName");
					String firmCode = currentUnlock.getString("FirmCode");
					String usageCode = currentUnlock.getString("UsageCode");
					String isPaid = currentUnlock.getString("IsPaid");

					firm = new UnlockFirm();
					firm.setFirmCode(firmCode);
					firm.setFirmName(firmName);
					firm.setUsageCode(usageCode);
					firm.setIsPaid(Integer.parseInt(isPaid));
				}
			} catch (JSONException e) {

			}
		}
		return firm;
	}

	/**
	 * Reads a single object that also carries ReturnCode and ReturnString. The record is built
	 * only after all six keys are read, so any missing key leaves the result null. ReturnString is
	 * stored through setError, and ReturnCode and IsPaid are parsed as ints.
	 */
	public static UnlockFirm parseUnlock(JSONObject response) {
		UnlockFirm firm = null;

		if (response != null) {
			try {
				JSONObject currentUnlock = response;
				String returnCode = currentUnlock.getString("ReturnCode");
				String returnString = currentUnlock.getString("ReturnString");
				String firmName = currentUnlock.getString("FirmName");
				String firmCode = currentUnlock.getString("FirmCode");
				String usageCode = currentUnlock.getString("UsageCode");
				String isPaid = currentUnlock.getString("IsPaid");

				firm = new UnlockFirm();
				firm.setReturnCode(Integer.parseInt(returnCode));
				firm.setError(returnString);
				firm.setFirmCode(firmCode);
				firm.setFirmName(firmName);
				firm.setUsageCode(usageCode);
				firm.setIsPaid(Integer.parseInt(isPaid));
			} catch (JSONException e) {

			}
		}
		return firm;
	}
}
