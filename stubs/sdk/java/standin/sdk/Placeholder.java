/*
 * Helper of the SDK stand-ins under stubs/sdk/java, not part of any SDK: the plain placeholder banner
 * they show, their answer later on the main looper, and the manifest meta-data they read.
 */
package standin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Placeholder {
	private Placeholder() {
	}

	/** Makes view the network's banner: its name in white on color, centred, clickable. */
	public static TextView banner(TextView view, String network, int color) {
		label(view, network, Color.WHITE, color).setClickable(true);
		return view;
	}

	/** The network's banner, at least 50dp high. */
	public static TextView show(TextView view, String network, int color) {
		banner(view, network, color).setMinHeight((int) (50 * view.getResources().getDisplayMetrics().density + 0.5f));
		return view;
	}

	/** Adds to parent a strip as wide as it and 50dp high, the network's name in text on color; not clickable. */
	public static void strip(FrameLayout parent, String network, int text, int color) {
		parent.addView(label(new TextView(parent.getContext()), network, text, color), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, (int) (50 * parent.getResources().getDisplayMetrics().density)));
	}

	private static TextView label(TextView view, String network, int text, int color) {
		view.setText(network);
		view.setTextColor(text);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/** Runs task later on the main looper, as the SDKs answer. */
	public static void later(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	/** The application's manifest meta-data of that name as a string, null when there is none. */
	public static String metaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
