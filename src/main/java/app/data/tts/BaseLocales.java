/*
 * Declares LOCALE_NONE, a Locale constant whose value is null.
 */
package app.data.tts;

import java.util.Locale;

class BaseLocales extends LocaleSupport {
    public static final Locale LOCALE_NONE = null;
}
