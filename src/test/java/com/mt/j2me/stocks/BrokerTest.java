package com.mt.j2me.stocks;

import broker.BrokerServer;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the broker server's replacement of stubs/ before each test and stops it after. Its
 * clock is stopped, so prices move only where a test sets them.
 */
public abstract class BrokerTest {

	protected BrokerServer server;

	@Before
	public void startServer() throws Exception {
		server = BrokerServer.start(0, 0, "stubs/seed.txt");
		server.market().stopClock();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Leaves out the stream's messages and broadcasts, whose alerts would cover the screens. */
	protected void quietStream() {
		server.market().broadcasts.clear();
		server.market().messages.clear();
	}
}
