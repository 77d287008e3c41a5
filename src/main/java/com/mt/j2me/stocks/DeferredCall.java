/*
 * Sends the owner's pending messages, as one string, through the owner's streamer, and discards
 * any exception the send throws.
 */
package com.mt.j2me.stocks;

final class DeferredCall implements Runnable {

	private final MarketWatchScreen2	owner;

	DeferredCall( MarketWatchScreen2 streamingScreen) {
		owner = streamingScreen;
	}

	public final void run() {
		try {
			owner.getStreamer().send(owner.pendingMessages.toString());
		} catch (Exception e) {
		}
	}

}
