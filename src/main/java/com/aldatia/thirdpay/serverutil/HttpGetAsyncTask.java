/*
 * Runs an HTTP GET off the main thread and returns the response body, or null. The first execute
 * argument is the base URL; the constructor's map is appended as a URL-encoded query, and a
 * non-null token is sent in a "token" header. doInBackground builds the URL through requestUrl,
 * calls sendRequest, and reads the body only on a 200 response.
 */
package com.aldatia.thirdpay.serverutil;

import android.os.AsyncTask;
import android.util.Log;

import com.aldatia.thirdpay.NPTPLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpGetAsyncTask extends AsyncTask<String, Void , String>
{
	Map<String, String> postData;
	String token = null;
	
	/**
	 * A null map leaves postData null, so encodeData returns "" and the URL ends in "?".
	 */
	public HttpGetAsyncTask(Map<String, String> data , String userToken)
	{
		if(data != null)
		{
			postData = data;
		}
		if(userToken != null)
		{
			token = userToken;
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		String res = null;
		HttpURLConnection urlConnection = null;
		try
		{
			// params[0] must exist: with no argument the index error is caught below and the task
			// returns null.
			String getUrl = requestUrl(params[0]);
			URL url = new URL(getUrl);
			NPTPLog.d("HttpGetAsyncTask Url : " + getUrl);
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestProperty("Charset", "utf-8");
			urlConnection.setRequestMethod("GET");
			
			if(token != null)
			{
				urlConnection.setRequestProperty("token", token);
			}
			
			sendRequest(urlConnection);

			int st = urlConnection.getResponseCode();
			
			// Only 200 counts as success; any other status, such as 204, is logged and gives null.
			if(st == HttpURLConnection.HTTP_OK)
			{
				InputStream is = new BufferedInputStream(urlConnection.getInputStream());
				res = convertInputStreamToString(is);
			}
			else
			{
				NPTPLog.i(url + " : connect error :" + st);
			}
			
		}
		catch(Exception e)
		{
			Log.d("ContentValues", e.toString());
			e.printStackTrace();
		}
		finally
		{
			// This runs after success, a bad status or an exception, so the connection is always
			// released.
			if(urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return res;
	}
	
	/** The URL to open: GET puts the map's values in its query. */
	String requestUrl(String baseUrl) throws UnsupportedEncodingException
	{
		return baseUrl + "?" + encodeData();
	}

	/** Writes a request body; GET has none. */
	void sendRequest(HttpURLConnection connection) throws IOException
	{
	}

	/** The map as "key=value&key=value", each value URL-encoded. */
	String encodeData() throws UnsupportedEncodingException
	{
		String query = "";
		if(postData != null)
		{
			for(String key : postData.keySet())
			{
				Log.d("ContentValues", "set key:" + key);
				// A null value is sent as the literal text "null", and keys are not encoded:
				// {a=null, b="x y"} gives "a=null&b=x+y&" before the trim.
				String paramsstring = "null";
				if(postData.get(key) != null)
				{
					paramsstring = postData.get(key);
				}
				paramsstring = key + "="+URLEncoder.encode(paramsstring, "UTF-8")+"&";
				query = query + paramsstring;
			}
			// Only a trailing '&' is removed, so an empty map leaves the GET URL ending in "?".
			if(!query.isEmpty())
			{
				//删除多余的&
				query = deleteLastChar(query);
			}
		}
		return query;
	}
	
	private String convertInputStreamToString(InputStream inputStream){
        // readLine drops line breaks, so a body of several lines comes back joined into one
        // string.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";
        try {
			while((line = bufferedReader.readLine()) != null)
			    result.append(line);
		} catch (IOException e) {
			e.printStackTrace();
			// A body cut short is no answer: doInBackground then returns null.
			return null;
		}
        return result.toString();
    }
	
	private static String deleteLastChar(String str){
        if(str!=null){
            // Only a final '&' is removed; null or "" is returned as given.
            if(str.length()>0&&str.charAt(str.length()-1)=='&'){
               str = str.substring(0, str.length()-1);
            }
        }
       return str;
    }
	
	
	
}
