/*
 * Downloads a URL with a blocking HttpURLConnection GET and returns the whole body as a byte
 * array, or null on a non-2xx status or any exception.
 */
package com.free.music.audio.player.chlry.dmgyz.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlDownloader {

	public static byte[] download(String urlString) {
        byte[] result = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Connecting and reading each time out after 90 seconds.
            urlConnection.setConnectTimeout(90000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            // This static setter changes redirect handling for every HttpURLConnection in the
            // process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            urlConnection.setReadTimeout(90000);
            
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            // Only a 2xx response is read. Any other code returns null.
            if(code >= 200 && code < 300){
	            InputStream in = urlConnection.getInputStream();
	
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len = 0;
				byte[] temp = new byte[1024];
	
				// The body is copied through a 1024-byte buffer until read returns -1.
				while ((len = in.read(temp)) != -1) {
					out.write(temp, 0, len);
				}
	
				in.close();
				out.close();
				result = out.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, success or failure.
            if (urlConnection!=null)urlConnection.disconnect();
        }
        return result;
    }

}
