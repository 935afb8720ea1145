// Stand-in for the Torroza SDK's TorrozaBaseAdView (the SDK is an ad service, not in this
// repository): the view type that the listeners are given, base of TorrozaAdView.
package com.torroza.android;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class TorrozaBaseAdView extends FrameLayout {
	public TorrozaBaseAdView(Context context) {
		super(context);
	}
}
