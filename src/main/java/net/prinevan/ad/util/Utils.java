package net.prinevan.ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers shared by the ad views.
 */
public class Utils {

	/**
	 * Opens the url (a web page or a market link) in the application that handles it. Throws
	 * ActivityNotFoundException when there is none.
	 */
	public static void enterPage(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The context may be an application context or a dialog's, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Cuts the text to at most length characters. Null stays null.
	 */
	public static String stringformat(String text, int length) {
		// Example: ("abcdef", 4) gives "abcd", while ("abc", 4) returns the text itself. A
		// negative length throws StringIndexOutOfBoundsException.
		if (text == null || text.length() <= length) {
			return text;
		}
		// Counts UTF-16 chars, so the cut can split a surrogate pair.
		return text.substring(0, length);
	}
}
