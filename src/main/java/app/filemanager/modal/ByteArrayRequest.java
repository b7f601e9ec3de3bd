/*
 * A Volley request that delivers the raw response body as bytes: it sends the headers the caller
 * supplies, caches the body according to the response's cache headers, and hands the bytes to the
 * supplied listener.
 */
package app.filemanager.modal;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ByteArrayRequest extends Request<byte[]> {
	public final Response.Listener<byte[]> listener;
	public Map<String, String> headers;

	public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> headers) {
		super(method, url, errorListener);
		this.listener = listener;
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;
		// The cache entry is built from the response headers so Volley can decide whether and how
		// long to keep the body.
		Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
		return Response.success(data, cacheEntry);
	}

	@Override
	public void deliverResponse(byte[] response) {
		listener.onResponse(response);
	}
}
