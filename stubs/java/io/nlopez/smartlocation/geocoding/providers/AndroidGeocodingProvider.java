package io.nlopez.smartlocation.geocoding.providers;

import java.util.Locale;

/**
 * Replacement for SmartLocation's Android geocoding provider: the language of the answers.
 */
public class AndroidGeocodingProvider {
    private final Locale locale;

    public AndroidGeocodingProvider(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
