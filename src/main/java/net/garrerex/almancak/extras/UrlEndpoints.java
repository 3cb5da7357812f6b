/*
 * Holds the server addresses the app calls, as constants plus one builder for the per-test
 * address.
 */
package net.garrerex.almancak.extras;

public class UrlEndpoints {

    /**
     * The test id is appended after the trailing equals sign, so this constant works only as a
     * prefix.
     */
    public static final String URL_TEST_MAIN = "http://www.wordquiz.example/jsonTest.aspx?test=";

    // alternative
    public static final String URL_TEST_MAIN_ALT = "http://rest.wordquiz.example/Service1.svc/Rest/GetSpecificWords";

    // flashCard Urls
    public static final String URL_FLASH_ALT = "http://rest.wordquiz.example/Service1.svc/Rest/GetFlashCards";

    // test endpoint
    public static final String URL_EXAM_LIST = "http://rest.wordquiz.example/Service1.svc/Rest/GetExamList";

    /**
     * Get exam content
     * @param testNumber Exam catalog number
     * @return Url of the endpoint get exam words
     */
    public static String getUrlTestMain(String testNumber) {
        // Appends testNumber as given, with no URL encoding, to the same base as URL_TEST_MAIN:
        // "12" ends the address with 12, and a null argument appends the text null.
        return "http://www.wordquiz.example/jsonTest.aspx?test=" + testNumber;
    }

    // Urls
    public static final String LevelJsonUrl = "http://rest.wordquiz.example/Service1.svc/Rest/GetLevel";

    public static final String DistictJsonUrl = "http://rest.wordquiz.example/Service1.svc/Rest/GetDistrict";

    public static final String TestJsonUrl = "http://rest.wordquiz.example/Service1.svc/Rest/GetTest";

    public static final String WordJsonUrl = "http://rest.wordquiz.example/Service1.svc/Rest/GetWord";
}
