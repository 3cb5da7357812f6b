/*
 * Sends a Volley request whose form parameters come from the supplied map and whose reply body is
 * decoded into a JSONObject. Volley calls getParams to build the body, parseNetworkResponse on a
 * worker thread to decode the bytes, and then deliverResponse with the parsed object; decoding
 * failures go to the error listener instead.
 */
package net.garrerex.almancak.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> listener;
	private Map<String, String> VisitorInfo;

	public CustomRequest(String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener,
			Response.ErrorListener errorListener) {
		// The shorter constructor always uses POST, so the parameter map is sent as the request
		// body.
		super(Method.POST, url, errorListener);
		this.listener = reponseListener;
		this.VisitorInfo = params;
	}

	public CustomRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = reponseListener;
		this.VisitorInfo = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map is returned as given, with no copy and no null check, and Volley encodes it as
		// the body for POST and PUT.
		return VisitorInfo;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> parsedJSONObject;

		try {
			// The charset comes from the response's Content-Type header, with Volley's default
			// used when none is named.
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// Cache headers are parsed so that Volley can store and reuse this JSON reply.
			parsedJSONObject = Response.success(new JSONObject(result), HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException encodingException) {

			// Both failure kinds are wrapped in ParseError, so the error listener gets them rather
			// than an exception escaping the worker thread.
			parsedJSONObject = Response.error(new ParseError(encodingException));

		} catch (JSONException jsonParseException) {

			parsedJSONObject = Response.error(new ParseError(jsonParseException));

		}
		return parsedJSONObject;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// This runs only after a successful parse.
		listener.onResponse(response);
	}
}
