/*
 * Static log hooks called across the utilities; both bodies ignore the message.
 */
package app.util;

public class Logger {

	public static void log(String message) {
	}

	public static void logError(String message) {
	}
}
