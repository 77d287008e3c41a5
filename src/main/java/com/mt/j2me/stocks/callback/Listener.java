/*
 * Callback contract for showing a message and for start and stop notifications.
 */
package com.mt.j2me.stocks.callback;

public interface Listener {
	void showMessage(String message);
	public void onStart();
	public void onStop();
}
