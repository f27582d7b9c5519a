/*
 * Supplies Java services the native library calls on: HTTP access, standard folder paths and
 * locale names. createHTTPStream configures an HttpURLConnection, sends headers and an optional
 * body, writes the status and response headers into the caller's holders, follows redirects itself
 * in a loop, and returns an HTTPStream or null. From then on HTTPStream owns the connection, reads
 * forward through a buffered input while counting bytes, and release closes both.
 */
package com.brivirex.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * {@link JuceJNIBridge} is handed to the native library on init and
 * provides the Java-side services it calls back into.
 */
public class JuceJNIBridge {
	
	public final void launchURL(final String url) {
	}
		
	
	/**
	 * Reads forward only: setPosition always fails and the length is reported as -1, so position
	 * is just the count of bytes delivered so far.
	 */
	public static class HTTPStream {
		
		//==============================================================================
		public HTTPStream (final HttpURLConnection connection)
		        throws IOException {
		    this.connection = connection;		
		    // If getInputStream throws, for example on an error status, the exception leaves the
		    // constructor and createHTTPStream disconnects and returns null.
		    input = new BufferedInputStream (this.connection.getInputStream ()); 
		    			
		}
		
		
		public final boolean isExhausted() {
		    return false;
		}
		
		public final boolean setPosition (final long newPos) {
		    return false;
		};
		
		public final long getPosition ()
		{
		    return position;
		}
				
		public final long getTotalLength () {
			return -1;
		}
				
		/**
		 * A failed read is swallowed and returns 0; at end of stream InputStream gives -1, which
		 * is returned as is and leaves position unchanged, so reads of 512, 512 and then -1 leave
		 * position at 1024.
		 */
		public final int read (final byte[] buffer, final int bytesToRead)
		{
		    int num = 0;

		    try {
		        num = input.read (buffer, 0, bytesToRead);
			} catch (IOException e1) {
			}

		    if (num > 0)
		        position += num;
		    
			
		    return num;
		}

		public final void release() {
			try {
				input.close();
			} catch (IOException e) {
			}
			connection.disconnect ();
		}
		
		
		private HttpURLConnection connection;
		private InputStream input;
		private long position;
	}
	
    
	
	public boolean isPermissionGranted (final int type) {
		
		return true;
	}
	
	public boolean isPermissionDeclaredInManifest (final int type) {
		
		return true;
	}	
	
	public void requestRuntimePermission (final int type, final long requestID) {
		
	}
	
	public final void postMessage (long msg)
	{
	    
	}
	
    public final Thread createNewThread (long threadEntryPoint, String name, long userData) {
    	return null;
    }
    
    
	
	//==============================================================================
	public final void scanFile (final String filename)
	{
	    
	}
			
	/**
	 * Returns null on any failure inside the loop; on success the caller owns the stream and must
	 * call release, and statusCode[0] and responseHeaders hold the final response.
	 */
	public static final HTTPStream createHTTPStream (String address, final boolean isPost, final byte[] postData, final String headers,
	                                                 final int timeOutMs, final int[] statusCode,
	                                                 final StringBuffer responseHeaders, int numRedirectsToFollow, final String httpRequestCmd)
	{
	    // A negative timeOutMs leaves 0, which HttpURLConnection treats as no timeout; 0 becomes
	    // 30000 ms; 5000 stays 5000.
	    int timeout = 0;
	    
	    if (timeOutMs >= 0)
	        timeout = (timeOutMs == 0 ? 30000 : timeOutMs);
	    
	    // Runs outside the try blocks, so a null headers string throws to the caller instead of
	    // producing null.
	    String headerLines[] = headers.split("\\n");
	    
	    for (;;) {
	        HttpURLConnection connection = null;
	        
	        try {
			    URL url = new URL (address);
			    
			    connection = (HttpURLConnection) url.openConnection();
			    
			    if (connection != null) {
			        try {
			            // Automatic redirects are off so the loop can follow them itself, counting
			            // them and collecting each hop's headers.
			            connection.setInstanceFollowRedirects (false);
			            connection.setConnectTimeout (timeout);
			            connection.setReadTimeout (timeout);
			            
			            // Each non-empty "name:value" header line becomes a request property
			            for (int i = 0; i < headerLines.length; ++i)
			            {
			                int pos = headerLines[i].indexOf(":");
			                
			                // pos > 0 requires a non-empty name: "Accept:text/html" sets Accept to
			                // "text/html", while ":x" or "Accept:" is skipped; the value keeps any
			                // space after the colon.
			                if (pos > 0 && pos < headerLines[i].length())
			                {
			                    String field = headerLines[i].substring(0, pos);
			                    String value = headerLines[i].substring(pos + 1);
			                    
			                    if (value.length() > 0)
			                        connection.setRequestProperty(field, value);
			                }
			            }
			            
			            connection.setRequestMethod (httpRequestCmd);
			            
			            if (isPost) {
			                connection.setDoOutput(true);
			                
			                if (postData != null) {      
			                    OutputStream out = connection.getOutputStream();
			                    out.write (postData);
			                    out.flush ();
			                }
			            }
			            
			            HTTPStream httpStream = new HTTPStream (connection);
			            // The caller reads the status and the "name: value" header lines back.
			            int status = statusCode[0] = connection.getResponseCode();
			            // HttpURLConnection lists the status line under a null key, so that entry
			            // is skipped; each other value becomes one "name: value" line.
			            for (java.util.Map.Entry<String, java.util.List<String>> header : connection.getHeaderFields().entrySet())
			                if (header.getKey() != null)
			                    for (String value : header.getValue())
			                        responseHeaders.append (header.getKey() + ": " + value + "\n");
			            
			            // The count drops on every response: with 2, the first and second
			            // redirects are followed and the third check sees -1, so that redirect
			            // response is returned.
			            if (--numRedirectsToFollow >= 0
			                && (status == 301 || status == 302 || status == 303 || status == 307))
			            {
			                // Assume only one occurrence of "Location"
			                int pos1 = responseHeaders.indexOf ("Location:") + 10;
			                int pos2 = responseHeaders.indexOf ("\n", pos1);
			                
			                if (pos2 > pos1)
			                {
			                    String newLocation = responseHeaders.substring (pos1, pos2);
			                    
			                    URL baseUrl = new URL (address);
			                    URL newUrl = new URL (baseUrl, newLocation);
			                    String currentLocation = newUrl.toString();
			                    
			                    if (currentLocation != address)
			                    {
			                        // The buffer is emptied so the next hop's Location is read,
			                        // not this one's.
			                        responseHeaders.delete (0, responseHeaders.length());
			                        address = currentLocation;
			                        continue;
			                    }
			                }
			            }
			            
			            return httpStream;
			        } catch (Throwable e) {
			            try {
			                connection.disconnect();
			            } catch (Throwable e2) {
			            }
			        }
			    }
	        }
	        catch (Throwable e)
	        {
	        }
	        
	        // Reached after a failure, so the method returns null.
	        break;
	    }
	    
	    return null;
	}
	
    //==============================================================================
    public final static String getDocumentsFolder ()
    {
    	
    	File root = Environment.getDataDirectory();
    	return root.getAbsolutePath();
        
    }

    public final static String getPicturesFolder ()
    {
        return android.os.Environment.getExternalStoragePublicDirectory
                (android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath ();
    }

    public final static String getMusicFolder ()
    {
        return android.os.Environment.getExternalStoragePublicDirectory
                (android.os.Environment.DIRECTORY_MUSIC).getAbsolutePath ();
    }
    
    public final static String getMoviesFolder ()
    {
        return android.os.Environment.getExternalStoragePublicDirectory
                (android.os.Environment.DIRECTORY_MOVIES).getAbsolutePath ();
    }
    public final static String getDownloadsFolder ()
    {
        return android.os.Environment.getExternalStoragePublicDirectory
                (android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath ();
    }
    //==============================================================================
    public final static String getLocaleValue (final boolean isRegion)
    {
        // Names are given in English whatever the default locale: with de_DE, true yields
        // "Germany" and false "German".
        Locale locale = Locale.getDefault ();
        
        return isRegion ? locale.getDisplayCountry (Locale.US)
                        : locale.getDisplayLanguage (Locale.US);
    }
	
	
}
