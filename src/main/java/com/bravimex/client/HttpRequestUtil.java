/*
 * Sends a blocking HTTP POST with a UTF-8 JSON body through Apache HttpClient. It returns the
 * response body only for status 200. Any other status, a read or IO failure, or asynchronous mode
 * yields null.
 */
package com.bravimex.client;

import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestUtil {


	public static String httpPost(String url,String body){
		// Synchronous form: isAsyn is false, so a 200 response body is returned.
		return httpPost(url, body, false);
	}

	public static String httpPost(String url,String body,boolean isAsyn){
		HttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(url);

		try {
			// A null body sends a POST with no entity.
			if(body != null){
				StringEntity se = new StringEntity(body, HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpPost.setEntity(se);
			}

			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// The decoded URL is used only in the error messages below.
			url = URLDecoder.decode(url, "UTF-8");
			
			String ret = null;
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					// In asynchronous mode the body is still read in full before null is returned.
					ret = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
					if(isAsyn){
						//异步提交，不返回内容
						ret = null;
						return null;
					}
				} catch (Exception e) {
					System.err.println("post请求提交失败 1:"+url);
					e.printStackTrace();
				}
			}
			
			return ret;
			
		} catch (IOException e) {
			System.err.println("post请求提交失败2:"+url);
			e.printStackTrace();
		} finally {
			// Each call builds its own DefaultHttpClient, so the finally block shuts its
			// connection manager down on every path, including the early return.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
