package jp.valdelix.sdk.common;

/**
 * Constants used inside the SDK: the SDK types. The per-SDK constant classes extend it.
 */
public class ValdelixConstsForSDK {

    /**
     * SDKの種類. The type name keys the preferences and the "sdktype" intent extra.
     */
    public static enum SdkType {
        /**
         * Changing a type name changes the key it is looked up by, and anything stored under the
         * old name is no longer found.
         */
        SDK_VALDELIX("valdelix"),
        SDK_ANALYSIS("analysis"),
        SDK_RECOMMEND("recommend"),
        SDK_REWARD("reward");

        private String typeName;

        private SdkType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * @return the type with this name, or null when none has it
         */
        public static SdkType fromTypeName(String typeName) {
            for (SdkType t : values()) {
                // Comparing from the constant's side means a null name matches nothing, and the
                // method returns null.
                if (t.typeName.equals(typeName)) {
                    return t;
                }
            }
            return null;
        }
    }
}
