// Stand-in for the Torroza SDK's AdTag (the SDK is an ad service, not in this repository): an ad
// tag's id and its network's id.
package com.torroza.android.rules;

public class AdTag {
	public String tagId;
	public String networkId;
}
