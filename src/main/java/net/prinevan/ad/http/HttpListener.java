/*
 * Hooks to start an HTTP request and receive its failure or response bytes.
 */
package net.prinevan.ad.http;

public interface HttpListener {

	void startHttpConnection(String urlStr, String jsonStr);
	
	void errorHttpConnection(Exception exception);
	
	void finishHttpConnection(byte[] responseInfo);
}
