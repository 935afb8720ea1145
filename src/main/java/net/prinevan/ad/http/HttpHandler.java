/*
 * Runs one HTTP request on whichever thread executes it: a POST carrying the JSON text when one is
 * given, otherwise a GET. On status 200 the whole response body is collected and handed to the
 * listener's finishHttpConnection. A non-200 status, a malformed URL or an I/O failure goes to
 * errorHttpConnection. When the shared AdManager.NEED_HOST flag is set, the request is sent to
 * AdManager.HOST_URL instead, with the original host carried in an X-Online-Host header.
 */
package net.prinevan.ad.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.Logger;

public class HttpHandler implements Runnable{

	//目的url字符串
	private String urlStr;
	//要提交的Json字符串
	private String jsonStr;
	//监听
	private HttpListener httpListener;
	

	/**
	 * Without a listener the request still runs, but its response is never read and errors go
	 * unreported.
	 */
	public HttpHandler(String urlStr,String jsonStr){
		this(urlStr,jsonStr,null);
	}
	
	/**
	 * Passing no JSON makes this a GET request.
	 */
	public HttpHandler(String urlStr,HttpListener httpListener){
		this(urlStr,null,httpListener);
	}
	
	public HttpHandler(String urlStr,String jsonStr,HttpListener httpListener){		
		this.urlStr = urlStr;
		this.jsonStr = jsonStr;		
		this.httpListener = httpListener;
	}
			
	public void run() {
		if(urlStr == null){
			if(httpListener != null){
				httpListener.errorHttpConnection(new Exception("URL is null"));
			}
		}else{
			getHttpData();
		}
	}

	
	private void getHttpData() {
		String host = null;
		HttpURLConnection conn = null;
		try {
			if (AdManager.NEED_HOST) {
				if (urlStr.toLowerCase().startsWith("http://")) {
					urlStr = urlStr.substring(7);
				}
				int index = urlStr.indexOf('/');
				String suffix = null;

				if (index > 0) {
					suffix = urlStr.substring(index);
					host = urlStr.substring(0, index);
				} else {
					host = urlStr;
				}
				index = host.indexOf(":");
				String port = null;
				if (index > -1) {
					port = host.substring(index + 1);
					host = host.substring(0, index);
				}
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append("http://").append(AdManager.HOST_URL);
				if (port != null) {
					urlBuffer.append(":").append(port);
				}
				if (suffix != null) {
					urlBuffer.append(suffix);
				}
				urlStr = urlBuffer.toString();
			}
			URL url = new URL(urlStr);
			Logger.getLogger().i("Send HTTP: " + urlStr);
			Logger.getLogger().i("Send Json: " + jsonStr);
			
			//建立URLConnection对象
			conn = (HttpURLConnection)url.openConnection();

			//如果jsonStr不为null,说明是POST请求。否则是GET请求
			if(jsonStr != null){
				conn.setRequestMethod("POST");
				if (AdManager.NEED_HOST && host != null) {
					conn.setRequestProperty("X-Online-Host", host);
				}
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Content-Type", "text/html");
				conn.connect();
				
				byte[] sendData = jsonStr.getBytes();

				// An empty JSON string still sends a POST, but with no body.
				if(sendData != null && sendData.length > 0){
					OutputStream outputstream = conn.getOutputStream();
					outputstream.write(sendData, 0, sendData.length);
					outputstream.close();
				}
			}
			else{
				conn.setRequestMethod("GET");
				if (AdManager.NEED_HOST && host != null) {
					conn.setRequestProperty("X-Online-Host", host);
				}
				conn.connect();				
			}			
			int responseCode = conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				if(httpListener != null){
					InputStream in = conn.getInputStream();
					//读取返回的数据
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];
					int read;
					// Reads in 512-byte chunks until end of stream; reads that return zero bytes
					// write nothing.
					do{
						read = in.read(buffer);
						if(read > 0){
							baos.write(buffer, 0, read);
						}

					}while(read != -1);
					
					byte[] arrayData = baos.toByteArray();
					httpListener.finishHttpConnection(arrayData);					
					baos.close();
					in.close();
				}
				conn.disconnect();
			}else{
				conn.disconnect();
				if(httpListener != null){
					httpListener.errorHttpConnection(new Exception("Http responseCode is " + responseCode));
				}
				
			}
		} catch (MalformedURLException e) {
			if(httpListener != null){
				httpListener.errorHttpConnection(e);
			}
		} catch (IOException e) {
			if (!AdManager.NEED_HOST) {
				if (e.toString().indexOf("Host is unresolved:") > -1) {
					// The flag is static, so every later request in the process is also routed
					// through HOST_URL. Because it is now true, the retry cannot recurse again,
					// and a failure of the retry is reported normally.
					AdManager.NEED_HOST = true;
					getHttpData();
					return;
				}
			}
			if(httpListener != null){
				httpListener.errorHttpConnection(e);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
}
