/*
 * Adds nothing; callers reach the null LOCALE_NONE through it.
 */
package app.data.tts;

public class ExtendedLocales extends BaseLocales {
}
