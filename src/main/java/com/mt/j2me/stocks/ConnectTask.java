package com.mt.j2me.stocks;

/**
 * Sends the pending commands to the server in a background thread.
 *
 */
final class ConnectTask implements Runnable {

	/**
	 * Owning market-by-price screen.
	 */
	private final MarketByPriceScreen instance;
	
	/**
	 * Constructor
	 * 
	 * @param instance the owning screen
	 */
	ConnectTask(final MarketByPriceScreen instance) {
		this.instance = instance;
	}
	
	/**
	 * Send the pending commands to the server.
	 */
	public final void run() {
		// Any failure while sending is swallowed, so the thread ends and the screen is never told.
		try {
			MarketByPriceScreen.connectionOf(instance).send(instance.pendingCommands.toString());
		}
		catch (Exception e) {
			// Ignore.
		}
	}
}
