package jp.valdelix.sdk.analysis;

import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.util.EncryptionUtils;

/**
 * Class of the networking constants for SDK.<br>
 * Class containing constants for network access to the analysis server.
 */

public class AnalysisNetworkConsts extends ValdelixConstsForSDK {

    /** SDK Type */
    public static SdkType sdkType = SdkType.SDK_ANALYSIS;

    /**
     * Enum of data types.
     */
    public static enum ActionType {

        /**
         * The codes are sent to the server as the action_type parameter, so they must stay as they
         * are.
         */
        FIRST_BOOT(1),
        REGIST_DAU(2),
        REACH_POINT(3),
        REGIST_SHOW(4),
        REGIST_CLICK(5),
        /**
         * The codes skip from 5 to 14, so do not renumber by ordinal.
         */
        SET_USERID(14);

        /** action type code */
        private int code;

        /**
         * Constructor for enum data
         * @param code action type code
         */
        private ActionType(int code) {
            this.code = code;
        }

        /**
         * Getter action type code
         * @return int type action type code
         */
        public int getCode(){
            return code;
        }

        /**
         * Getter action type code
         * @return String type action type code
         */
        public String getCodeString(){
            // Gives the decimal text of the code, for example SET_USERID gives "14".
            return String.valueOf(code);
        }
    }

    /** Name of key of a first activation flag for SharedPreferences */
    public static final String ANALYSIS_SHPREF_KEY_FIRST_BOOT = "AnFirstBoot";

    /** Name of key of application registration processing date for SharedPreferences */
    public static final String ANALYSIS_SHPREF_KEY_REGIST_DATE = "AnRegistDate";

    /**
     * @return Name of key of processing date for SharedPreferences
     */
    public static final String getSharedPrefKeyRegistDate() {
        // Derives the AES key used on the stored registration date. The plain key name is always
        // encrypted with the fixed text "REGISTDATE", so the result must stay the same between
        // runs or saved dates can no longer be decrypted.
        return EncryptionUtils.encryptAES128(ANALYSIS_SHPREF_KEY_REGIST_DATE, "REGISTDATE");
    }

    /**
     * @return Name of key of first activation flag for SharedPreferences
     */
    public static final String getSharedPrefKeyFirstBoot() {
        // Key for the first boot flag, built the same way from the fixed text "FIRSTBOOT".
        // Changing either input makes flags already stored unreadable.
        return EncryptionUtils.encryptAES128(ANALYSIS_SHPREF_KEY_FIRST_BOOT, "FIRSTBOOT");
    }
}
