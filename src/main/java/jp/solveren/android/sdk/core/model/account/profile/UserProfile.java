package jp.solveren.android.sdk.core.model.account.profile;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile a new account registers: sex, birthday, country, and the prefecture in Japan.
 */
public final class UserProfile {

    public enum Sex {
        MALE,
        FEMALE
    }

    /** In the order of the country list; each is shown by its name in the device's language. */
    public enum Country {
        /**
         * Declaration order is the order of the country list, so a new entry goes where it should
         * appear.
         */
        JAPAN("JP"),
        UNITED_STATES("US"),
        TAIWAN("TW"),
        CHINA("CN"),
        KOREA("KR");

        private final String code;

        private Country(String code) {
            this.code = code;
        }

        public final String getCode() {
            return this.code;
        }

        @Override
        public final String toString() {
            // Shown in the device's default locale, for example "Japan" on an English device.
            // getCode() is what is sent to the server.
            return new Locale("", this.code).getDisplayCountry();
        }
    }

    /** In the order of R.array.niconico_sdk_prefix_prefectures. */
    public enum Prefecture {
        /**
         * Order must follow the resource array; reordering either one breaks the match.
         */
        HOKKAIDO, AOMORI, IWATE, MIYAGI, AKITA, YAMAGATA, FUKUSHIMA, IBARAKI, TOCHIGI, GUNMA, SAITAMA, CHIBA,
        TOKYO, KANAGAWA, NIIGATA, TOYAMA, ISHIKAWA, FUKUI, YAMANASHI, NAGANO, GIFU, SHIZUOKA, AICHI, MIE, SHIGA,
        KYOTO, OSAKA, HYOGO, NARA, WAKAYAMA, TOTTORI, SHIMANE, OKAYAMA, HIROSHIMA, YAMAGUCHI, TOKUSHIMA, KAGAWA,
        EHIME, KOCHI, FUKUOKA, SAGA, NAGASAKI, KUMAMOTO, OITA, MIYAZAKI, KAGOSHIMA, OKINAWA
    }

    private final Sex sex;

    private final int year;

    private final int month;

    private final int day;

    private final Country country;

    private final Prefecture prefecture;

    /**
     * @param month 1 to 12
     * @param prefecture null outside Japan
     */
    public UserProfile(Sex sex, int year, int month, int day, Country country, Prefecture prefecture) {
        this.sex = sex;
        this.year = year;
        this.month = month;
        this.day = day;
        this.country = country;
        this.prefecture = prefecture;
    }

    /**
     * The profile as the registration's JSON body; the birthday as yyyy-MM-dd.
     */
    public final JSONObject toJson() throws JSONException {
        // Every field except prefecture must be non-null. A null prefecture drops the key from the
        // body.
        return new JSONObject().put("sex", this.sex.name())
                .put("birthday", String.format(Locale.US, "%04d-%02d-%02d", this.year, this.month, this.day))
                .put("country", this.country.getCode())
                .put("prefecture", this.prefecture == null ? null : this.prefecture.name());
    }
}
