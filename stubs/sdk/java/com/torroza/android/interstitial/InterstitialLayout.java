// Stand-in for the Torroza SDK's InterstitialLayout (the SDK is an ad service, not in this
// repository): only the type that TorrozaContext returns.
package com.torroza.android.interstitial;

public class InterstitialLayout {
}
