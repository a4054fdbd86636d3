/*
 * Converts between Locale and a language-country tag; script and variant are dropped.
 */
package in.ubee.private_;

import java.util.Locale;

/**
 * Locale to and from the language tag the servers use ("pt-BR").
 */
public final class LocaleCodec {

    private LocaleCodec() {
    }

    public static String toTag(Locale locale) {
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String encode(Locale locale) {
        return toTag(locale);
    }

    public static Locale fromString(String tag) {
        if (tag == null || tag.length() == 0) {
            return null;
        }
        // Both "-" and "_" split the tag: "pt_BR" and "pt-BR" both give language pt and country
        // BR, and any parts past the second are ignored.
        String[] parts = tag.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
