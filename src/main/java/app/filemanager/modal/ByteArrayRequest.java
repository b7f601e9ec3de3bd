package app.filemanager.modal;

import java.util.HashMap;
import java.util.Map;

import c.a.c.Cache;
import c.a.c.NetworkResponse;
import c.a.c.Request;
import c.a.c.Response;

/**
 * Request that hands the raw response body to the listener as a byte array.
 */
public class ByteArrayRequest extends Request<byte[]> {
	public final Response.Listener<byte[]> listener;
	public Map<String, String> headers;

	public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> headers) {
		super(method, url, errorListener);
		this.listener = listener;
		// The headers argument is not kept, so getHeaders returns null.
		this.headers = null;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;
		// Cache metadata is derived from the response via b.v.v.o0.
		Cache.Entry cacheEntry = b.v.v.o0(response);
		return Response.success(data, cacheEntry);
	}

	@Override
	public void deliverResponse(byte[] response) {
		listener.onResponse(response);
	}
}
