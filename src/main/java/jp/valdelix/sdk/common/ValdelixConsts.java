package jp.valdelix.sdk.common;

/**
 * Constants shared by the SDK and its callers: ad models, vertical alignments and environments.
 */
public class ValdelixConsts {

    /**
     * 広告の表示形式. The code is sent to the server as the ad_model value.
     */
    public static enum AdModel {
        /**
         * The server receives these explicit codes, not ordinals, so changing a number changes the
         * ad_model that is sent.
         */
        AREA_RECTANGLE(1),
        AREA_SQUARE(2),
        LIST(3),
        PERMANENT(4),
        REWARDVIEW(5),
        INTERSTITIAL(6),
        /** 動画インタースティシャル */
        INTERSTITIAL_MOVIE(7);

        private int code;

        private AdModel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * @return the ad_model query value, the decimal text of the code
         */
        public String getAdModelString() {
            // For example, INTERSTITIAL_MOVIE gives "7".
            return String.valueOf(code);
        }
    }

    /**
     * 縦方向の配置. The value is sent as vertical_align.
     */
    public static enum AdVerticalAlign {
        /**
         * vertical_align carries these numbers, not the ordinals.
         */
        TOP(1),
        MIDDLE(2),
        BOTTOM(3);

        private int align;

        private AdVerticalAlign(int align) {
            this.align = align;
        }

        public int getAlign() {
            return align;
        }
    }

    /**
     * 接続環境. Unity passes the decimal text of the value code.
     */
    public static enum Environment {
        /**
         * RELEASE is 0, so Unity's "0" selects it. It is also the environment ValdelixSettings
         * starts with.
         */
        RELEASE(0),
        SANDBOX(1),
        DEVELOP(2);

        private int valueCode;

        private Environment(int valueCode) {
            this.valueCode = valueCode;
        }

        public int getValueCode() {
            return valueCode;
        }
    }
}
