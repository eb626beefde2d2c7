package tv.lorvenor.basesdk.api.a;

/**
 * Language codes are lowercase ISO 639-1 and country codes are uppercase ISO 3166 regions.
 */
public class LocaleCodes {
    /**
     * A marker value, not a language code.
     */
    public static String LANGUAGE_DEFAULT = "language_default";
    public static String ENGLISH = "en";
    /**
     * Deutsch German
     */
    public static String GERMAN = "de";
    /**
     * Español Spanish / Castilian
     */
    public static String SPANISH = "es";
    /**
     * Français French
     */
    public static String FRENCH = "fr";
    /**
     * Magyar Hungarian
     */
    public static String HUNGARIAN = "hu";
    /**
     * Italiano Italian
     */
    public static String ITALIAN = "it";
    /**
     * 한국어/조선말 Korea(South) Korean
     */
    public static String KOREAN = "ko";
    /**
     * Português Portuguese
     */
    public static String PORTUGUESE = "pt";
    /**
     * Român Romanian, Rumanian, Moldovan
     */
    public static String ROMANIAN = "ro";
    /**
     * Pусский Russian
     */
    public static String RUSSIAN = "ru";
    /**
     * Türkçe Turkish
     */
    public static String TURKISH = "tr";
    /**
     * Tiếng Việt Vietnamese
     */
    public static String VIETNAMESE = "vi";
    /**
     * Zhōngwén Chinese
     */
    public static String CHINESE = "zh";
    /**
     * Ελληνικά Greek, Modern
     */
    public static String GREEK = "el";
    /**
     * עברית Hebrew (modern)
     */
    public static String HEBREW_LEGACY = "iw";
    /**
     * Java's Locale has long reported Hebrew as "iw", so comparisons should accept both codes.
     */
    public static String HEBREW = "he";
    /**
     * Bahasa Indonesia Indonesian
     */
    public static String INDONESIAN_LEGACY = "in";
    /**
     * Likewise Locale has long reported Indonesian as "in"; check both.
     */
    public static String INDONESIAN = "id";
    /**
     * 日本語/ にほんご/ にっぽんご Japan
     */
    public static String JAPANESE = "ja";
    /**
     * Thai
     */
    public static String THAI = "th";
    /**
     * Ukrainian
     */
    public static String UKRAINIAN = "uk";
    /**
     * Slovenčina Slovakian / Slovak
     */
    public static String SLOVAK = "sk";
    /**
     * عربي Arabic
     */
    public static String ARABIC = "ar";
    /**
     * Nederlands Dutch
     */
    public static String DUTCH = "nl";
    /**
     * norsk bokmål Norwegian Bokmål
     */
    public static String NORWEGIAN_BOKMAL = "nb";
    /**
     * Polish
     */
    public static String POLISH = "pl";
    public static String CROATIAN = "hr";
    /**
     * čeština Czech, Bohemian
     */
    public static String CZECH = "cs";
    /**
     * हिन्दी Hindi
     */
    public static String HINDI = "hi";
    /**
     * ms malay
     */
    public static String MALAY = "ms";
    /**
     * sr Serbian
     */
    public static String SERBIAN = "sr";
    public static String BULGARIAN = "bg";
    public static String DANISH = "da";


    /**
     * A marker value, not a country code.
     */
    public static String COUNTRY_DEFAULT = "country_default";
    /**
     * CN 大陆地区
     */
    public static String CHINA = "CN";
    /**
     * 台湾地区
     */
    public static String TAIWAN = "TW";

    /**
     * US 美国
     */
    public static String UNITED_STATES = "US";

    /**
     * BR 巴西
     */
    public static String BRAZIL = "BR";
}
