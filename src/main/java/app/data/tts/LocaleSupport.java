package app.data.tts;

import java.util.Locale;

/**
 * The locales the speech code asks for; both name Tamil.
 */
public class LocaleSupport {
    public static Locale tamilLocale = new Locale("ta", "IN");
    public static Locale localeExtension = tamilLocale;
}
