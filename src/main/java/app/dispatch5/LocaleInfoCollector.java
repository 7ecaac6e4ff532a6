/*
 * Captures the device's current time zone offset and locale, then serves them through getters that
 * call checkInitialized first.
 */
package app.dispatch5;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class LocaleInfoCollector extends BaseComponent {
    public String localeId;
    public long timezoneOffset;

    public LocaleInfoCollector(AppMeasurementImpl appMeasurement) {
        super(appMeasurement);
    }

    @Override
    public final boolean collectLocaleInfo() {
        Calendar instance = Calendar.getInstance();
        TimeUnit timeUnit = TimeUnit.MINUTES;
        // Zone offset plus daylight saving offset, in minutes.
        this.timezoneOffset = timeUnit.convert((long) (instance.get(15) + instance.get(16)), TimeUnit.MILLISECONDS);
        Locale locale = Locale.getDefault();
        // Both parts are lowercased with the English locale, so the result does not depend on the
        // default locale's case rules.
        String lowerCase = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String lowerCase2 = locale.getCountry().toLowerCase(Locale.ENGLISH);
        String str = "-";
        // The builder is sized for the language, the one-character separator and the country.
        this.localeId = androidx.camera.camera2.internal.x_2.i(new StringBuilder(String.valueOf(lowerCase).length() + 1 + String.valueOf(lowerCase2).length()), lowerCase, str, lowerCase2);
        return false;
    }

    public final long getTimezoneOffset() {
        checkInitialized();
        return this.timezoneOffset;
    }

    public final String getLocaleId() {
        checkInitialized();
        return this.localeId;
    }
}
