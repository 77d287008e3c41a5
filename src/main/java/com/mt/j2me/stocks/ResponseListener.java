package com.mt.j2me.stocks;

/**
 * Simple interface for delivering responses to server requests.
 *
 */
public interface ResponseListener {
	/**
	 * Receive the response from the server based request.
	 * 
	 * @param request the request
	 */
	void onResponse(ServerRequest request);
}
