package net.garrerex.almancak.extras;

public interface Keys {

    /**
     * Enum keys to differ free release version
     */
    interface DbEnum { String FREE_USAGE = "WholeSale"; }

    /**
     * Package name suffixes of the app variants
     */
    interface VariantSuffix {
        /**
         * Matched as a package name suffix by HelperMethods.isAppPaid.
         */
        String RELEASE_KEY = "ga";
        String DEMO_KEY = "lite";
    }

    /**
     * Shared preferences file name
     */
    interface SharedKey {
        /**
         * Preferences file used by both saveToPreferences and readFromPreferences; renaming it
         * loses stored settings.
         */
        String SHARED_KEY = "net.garrerex.app";
    }

    /**
     * Others config keys
     */
    interface Others {
        int VERTICAL_ITEM_SPACE = 48;
    }

    interface MenuList {
        /**
         * Only indexes 0 and 2 have names here.
         */
        int EXAM_LIST = 0;
        int COMMUNICATION = 2;
    }

    /**
     * JSON field names read from exam list responses.
     */
    interface EndpointExamList {
        String KEY_TEST_NUMBER = "TestNumber";
        String KEY_FIRST_THREE_LETTER = "FirstThreeLetter";
        String KEY_LAST_THREE_LETTER = "LastThreeLetter";
        String KEY_ROW_COUNT = "RowCount";
        String KEY_TEST_CODE = "TestCode";
        String KEY_WORD_NUMBER = "WordNumber";
        String KEY_WORD_LITERAL = "WordLiteral";
        String KEY_WORD_ANSWER = "WordAnswer";
    }

}
