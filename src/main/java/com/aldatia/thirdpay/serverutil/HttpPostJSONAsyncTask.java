/*
 * Switches the POST body and its Content-Type to JSON and keeps the parent's sending code.
 */
package com.aldatia.thirdpay.serverutil;

import org.json.JSONObject;

import java.util.Map;

/**
 * JSON POST: the map goes in the body as one JSON object of strings (a null value as null).
 */
public class HttpPostJSONAsyncTask extends HttpPostAsyncTask
{
	public HttpPostJSONAsyncTask(Map<String, String> data, String userToken)
	{
		super(data, userToken);
	}

	@Override
	String contentType()
	{
		return "application/json; charset=utf-8";
	}

	@Override
	String requestBody()
	{
		// A null map sends "{}" instead of failing.
		return postData == null ? "{}" : new JSONObject(postData).toString();
	}
}
