/*
 * Runs a blocking HTTP GET and returns the response body as a UTF-8 string. fetch builds a new
 * client on each call through createHttpClient and shuts down its connection manager once the call
 * ends, whether it succeeds or fails.
 */
package com.free.music.audio.player.chlry.dmgyz.net;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
    
	private byte[] postData = null;
	private Context context = null;
	private String url;
	
    public HttpFetcher(Context context, String url, byte[] postData){
    	this.context = context;
    	this.url = url;
    	this.postData = postData;
    }
    
	/**
	 * Every call builds a new client, with HTTP/1.1, UTF-8 content and no Expect: 100-continue.
	 */
	public static synchronized HttpClient createHttpClient(Context context) { 
	    HttpParams params = new BasicHttpParams(); 
	    
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	    HttpProtocolParams.setUseExpectContinue(params, false);
	    
	    // Waiting for a pooled connection, connecting and reading each time out after 45 seconds.
	    ConnManagerParams.setTimeout(params, 45000); 
	    ConnManagerParams.setMaxTotalConnections(params, 2);
	    HttpConnectionParams.setConnectionTimeout(params, 45000); 
	    HttpConnectionParams.setSoTimeout(params, 45000); 
	 
	    SchemeRegistry schemeRegistry = new SchemeRegistry(); 
	    // Only the http scheme on port 80 is registered with the connection manager.
	    schemeRegistry.register(new Scheme("http", 
	            PlainSocketFactory.getSocketFactory(), 80)); 
	 
	    ClientConnectionManager manager = 
	            new ThreadSafeClientConnManager(params, schemeRegistry); 
	 
	    return new DefaultHttpClient(manager, params);
	} 
	
	public String fetch(){
		HttpClient httpClient = null;
		// The GET is created outside the try block so that the catch block can abort it.
		HttpGet httpGet = new HttpGet(url);
		String ret = null;
		
		try {
			httpClient = createHttpClient(context);
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine mStatusLine = httpResponse.getStatusLine();
			
            // Any status other than 200 leaves ret null.
            if (mStatusLine.getStatusCode() == HttpStatus.SC_OK)
            {
                HttpEntity mEntity = httpResponse.getEntity();
                if (mEntity != null) {
                    // http real response
                	ret = EntityUtils.toString(new BufferedHttpEntity(mEntity), HTTP.UTF_8);
                }
            }
            httpClient.getConnectionManager().shutdown();
            
		} catch (Exception e){
			e.printStackTrace();
			// On failure the request is aborted and its connections released. httpClient may be
			// null here if the failure happened while building it.
			httpGet.abort();
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		// Returns null on a non-200 status, a missing entity or any exception.
		return ret;
	}
}
