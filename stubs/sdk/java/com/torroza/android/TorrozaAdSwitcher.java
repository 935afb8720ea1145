// Stand-in for the Torroza SDK's TorrozaAdSwitcher (the SDK is an ad service, not in this
// repository): only the type that OrmmaAd keeps.
package com.torroza.android;

public class TorrozaAdSwitcher {
}
