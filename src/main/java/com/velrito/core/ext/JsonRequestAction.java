/*
 * Sends HTTP requests through one shared Volley queue and parses each answer as a JSON object.
 * getJsonRequest calls requestBefore, then queues the request. A parsed answer goes to
 * jsonRequestSuccess, and any network or parse error goes to requestFail, both on the main thread.
 * Those two hooks receive the request's tag and pass the rest on to the abstract handlers, so
 * subclasses override them when they need the tag.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An action that asks the server over Volley and gets a JSON object back. The answers arrive on
 * the main thread.
 */
public abstract class JsonRequestAction {

	/**
	 * Shared by all actions; queue rebuilds it when called with a different application context.
	 */
	private static RequestQueue queue;
	private static Context queueContext;

	protected Context context;

	public JsonRequestAction(Context context) {
		this.context = context;
	}

	public abstract void requestBefore();

	public abstract void jsonRequestHandle(JSONObject response, int requestType);

	public abstract void requestFailHandle(VolleyError error, int requestType);

	/**
	 * Sends a GET, or a POST of the body's form fields when there is a body.
	 */
	public void getJsonRequest(String url, final int requestType, final Map<String, String> headers,
			final Map<String, String> body, final Object tag, int timeoutMs) {
		// Runs on the caller's thread, before the request is queued.
		requestBefore();
		Request<JSONObject> request = new Request<JSONObject>(
				body == null ? Request.Method.GET : Request.Method.POST, url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestFail(error, requestType, tag);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return body;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// With no headers given, Volley's default headers are sent.
				return headers == null ? super.getHeaders() : headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					// Decodes with the charset named in the response headers; a body that is not a
					// JSON object becomes a ParseError and is delivered to requestFail.
					String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(JSONObject response) {
				jsonRequestSuccess(response, requestType, tag);
			}
		};
		request.setTag(tag);
		// Zero retries and a backoff multiplier of 1 mean the request is tried once and fails
		// after timeoutMs, e.g. 30000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
		queue(context).add(request);
	}

	/**
	 * Form fields from alternating keys and values.
	 */
	public static Map<String, String> params(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Reads pairs, so keysAndValues is expected to hold an even count; params("uid", "7")
		// gives {uid=7}, and a repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/** One queue for the application that runs. */
	private static synchronized RequestQueue queue(Context context) {
		Context app = context.getApplicationContext();
		if (queue == null || queueContext != app) {
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return queue;
	}

	public void jsonRequestSuccess(JSONObject response, int requestType, Object tag) {
		jsonRequestHandle(response, requestType);
	}

	public void requestFail(VolleyError error, int requestType, Object tag) {
		VelritoLog.e(getClass().getSimpleName(), "request " + requestType + " failed: " + error);
		requestFailHandle(error, requestType);
	}
}
