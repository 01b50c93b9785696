/*
 * Reuses the GET task's flow and changes only how the request is sent; contentType and requestBody
 * are the hooks that HttpPostJSONAsyncTask overrides.
 */
package com.aldatia.thirdpay.serverutil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Form POST: the map goes in the body, URL-encoded as HttpGetAsyncTask puts it in a query. The
 * result is the same: the body on 200, else null.
 */
public class HttpPostAsyncTask extends HttpGetAsyncTask
{
	public HttpPostAsyncTask(Map<String, String> data, String userToken)
	{
		super(data, userToken);
	}

	@Override
	String requestUrl(String baseUrl)
	{
		// The data travels in the body, so the URL is used unchanged.
		return baseUrl;
	}

	@Override
	void sendRequest(HttpURLConnection connection) throws IOException
	{
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", contentType());
		// This must come before getOutputStream, which throws if output is not enabled.
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		// Encoded as UTF-8 to match the charset named in the Content-Type.
		os.write(requestBody().getBytes("UTF-8"));
		os.close();
	}

	String contentType()
	{
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	String requestBody() throws IOException
	{
		return encodeData();
	}
}
