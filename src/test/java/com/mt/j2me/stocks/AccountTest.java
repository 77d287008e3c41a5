package com.mt.j2me.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import broker.BrokerServer;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4, 5, 6, 16 and 19 against the broker server's replacement. */
public class AccountTest {

	private BrokerServer server;

	@Before
	public void startServer() throws Exception {
		server = BrokerServer.start(0, "stubs/seed.txt");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginOpensTheMainMenuAndLoadsTheExchangeListThenLogOutReturnsToTheLoginForm() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.screenOf("CarouselCanvas");
		long end = System.currentTimeMillis() + 10000;
		Hashtable<?, ?> exchanges = null;
		while (exchanges == null && System.currentTimeMillis() < end) {
			exchanges = (Hashtable<?, ?>) phone.midlet().getClass().getClassLoader()
					.loadClass("com.mt.j2me.stocks.ExchangeListLoader2").getMethod("getExchanges").invoke(null);
			Thread.sleep(100);
		}
		assertNotNull(exchanges);
		assertTrue(exchanges.containsKey("1^2"));
		assertEquals(1, server.market().sessions.size());

		phone.menu("Log Out");
		phone.screen("Login");
		assertEquals(0, server.market().sessions.size());
	}
}
