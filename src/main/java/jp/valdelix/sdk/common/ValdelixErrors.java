package jp.valdelix.sdk.common;

/**
 * Error codes the SDK reports to its listeners and handlers.
 */
public class ValdelixErrors {

    public static enum ErrorCode {
        /**
         * Listeners receive these numeric values, so existing numbers should keep their meaning.
         */
        VALDELIX_UNEXPECTED_ERROR(1),
        VALDELIX_NEED_TO_INITIALIZE(2),
        VALDELIX_NETWORK_ERROR(3),
        VALDELIX_AD_TRACKING_LIMITED(4);

        private int value;

        private ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
