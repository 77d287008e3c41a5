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
		// send() handles its own I/O failures: it disconnects, which tells every listener through
		// onStop. Anything else ends this thread here.
		try {
			MarketByPriceScreen.connectionOf(instance).send(instance.pendingCommands.toString());
		}
		catch (Exception e) {
			// Ignore.
		}
	}
}
