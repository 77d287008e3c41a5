package com.mt.j2me.stocks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The public streaming watches of the login form. */
public class StreamingTest extends BrokerTest {

	/** The thread that reads the phone's quote stream. */
	private static Thread reader(Phone phone) throws Exception {
		Object connection = phone.midlet().getClass().getClassLoader()
				.loadClass(ServerConnection.class.getName()).getField("instance").get(null);
		return (Thread) Phone.field(connection, "thread");
	}

	@Test
	public void niftyStreamingShowsThePublicWatchWithLiveQuotesAndItsCommandsWork() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.press("Nifty Streaming");
		phone.waitFor("Market closes early today");
		phone.dismissAlerts();
		phone.screen("MarketWatch(On)");
		assertTrue(phone.text(), phone.text().contains("Nifty 50 | Sensex"));
		assertTrue(phone.text(), phone.text().contains("Symbol | LTP | Chg | %Chg\nRELIANCE | 1050.00 | 0.00 | 0.00"));

		server.market().instruments.get("1594^2^1").price = 2830.50;
		server.market().indices.get("SENSEX").value = 17500.00;
		phone.waitFor("INFY | 2830.50 | 20.00 | 0.71");
		phone.waitFor("| 17500.00");

		Thread stopped = reader(phone);
		phone.press("Stop Streaming");
		assertTrue(phone.commands().contains("Start Streaming") && phone.commands().contains("Refresh"));
		phone.until(() -> !stopped.isAlive());
		phone.press("Start Streaming");
		assertTrue(phone.commands().contains("Stop Streaming"));
		// the broadcasts come once a LoginKey, not again on the new connection
		server.market().instruments.get("1594^2^1").price = 2840.00;
		phone.waitFor("INFY | 2840.00");
		phone.press("Show Message");
		phone.waitFor("No message is available for display");
		phone.dismissAlerts();

		// Back sends CLOSE, and the server ends the connection, so the phone's reader stops
		Thread reader = reader(phone);
		phone.press("Back");
		phone.until(() -> !reader.isAlive());
	}
}
