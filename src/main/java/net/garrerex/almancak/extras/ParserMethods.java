/*
 * Turns the exam-list JSON array from the server into TestRow objects, reading each field by the
 * key names in Keys.EndpointExamList.
 */
package net.garrerex.almancak.extras;

import java.util.ArrayList;

import net.garrerex.almancak.pojo.TestRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserMethods {

    /******************************************************************
     * @Description Parsing Endpoint Test Json Response
     * @Param response
     * @Return ArrayList<TestRow>
     ******************************************************************/
    public static ArrayList<TestRow> parseJSONResponseForExamList (JSONArray response) {
        ArrayList<TestRow> listTest = new ArrayList<>();
        // A null or empty array returns an empty list without any parsing.
        if (response != null && response.length() > 0) {
            try {
                for (int i = 0; i < response.length(); i++){
                    // Every field starts as NA and keeps it when its key is missing or holds JSON
                    // null; getString turns numbers into text, so a TestNumber of 7 becomes "7".
                    String testNumberObj = "NA" ;
                    String firstThreeLetterObj = "NA";
                    String lastThreeLetterObj = "NA";
                    String rowCountObj = "NA";
                    String testCodeObj = "NA";
                    // getJSONObject throws when an element is not an object, and the catch below
                    // then ends the whole loop: rows parsed before that element are returned, and
                    // later ones are dropped.
                    JSONObject object = response.getJSONObject(i);
                    if (object.has(Keys.EndpointExamList.KEY_TEST_NUMBER) && !object.isNull(Keys.EndpointExamList.KEY_TEST_NUMBER)) {
                        testNumberObj = object.getString(Keys.EndpointExamList.KEY_TEST_NUMBER);
                    }
                    if (object.has(Keys.EndpointExamList.KEY_FIRST_THREE_LETTER) && !object.isNull(Keys.EndpointExamList.KEY_FIRST_THREE_LETTER)) {
                        firstThreeLetterObj = object.getString(Keys.EndpointExamList.KEY_FIRST_THREE_LETTER);
                    }
                    if (object.has(Keys.EndpointExamList.KEY_LAST_THREE_LETTER) && !object.isNull(Keys.EndpointExamList.KEY_LAST_THREE_LETTER)) {
                        lastThreeLetterObj = object.getString(Keys.EndpointExamList.KEY_LAST_THREE_LETTER);
                    }
                    if (object.has(Keys.EndpointExamList.KEY_ROW_COUNT) && !object.isNull(Keys.EndpointExamList.KEY_ROW_COUNT)) {
                        rowCountObj = object.getString(Keys.EndpointExamList.KEY_ROW_COUNT);
                    }
                    if (object.has(Keys.EndpointExamList.KEY_TEST_CODE) && !object.isNull(Keys.EndpointExamList.KEY_TEST_CODE)) {
                        testCodeObj = object.getString(Keys.EndpointExamList.KEY_TEST_CODE);
                    }

                    TestRow testRow = new TestRow ();
                    testRow.setTestNumber(testNumberObj);
                    testRow.setFirstThreeLetter(firstThreeLetterObj);
                    testRow.setLastThreeLetter(lastThreeLetterObj);
                    testRow.setRowCount(rowCountObj);
                    testRow.setTestCode(testCodeObj);
                    // Only rows that have a test number are kept, while other missing fields stay
                    // NA. Example: {"TestNumber":null,"TestCode":"A"} is dropped, and
                    // {"TestNumber":3} is kept with four NA fields.
                    if (!testNumberObj.equals("NA")) {
                        listTest.add(testRow);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listTest;
    }


}
