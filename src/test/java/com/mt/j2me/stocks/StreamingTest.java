package com.mt.j2me.stocks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the public streaming watches of the login form. */
public class StreamingTest extends BrokerTest {

	@Test
	public void niftyStreamingShowsThePublicWatchWithLiveQuotesAndItsCommandsWork() throws Exception {
		quietStream();
		Phone phone = Phone.atLoginForm(server);
		phone.press("Nifty Streaming");
		phone.screen("MarketWatch(On)");
		assertTrue(phone.text(), phone.text().contains("Nifty 50 | Sensex"));
		assertTrue(phone.text(), phone.text().contains("Symbol | LTP | Chg | %Chg\nRELIANCE | 1050.00 | 0.00 | 0.00"));

		server.market().instruments.get("1594^2^1").price = 2830.50;
		server.market().indices.get("SENSEX").value = 17500.00;
		phone.waitFor("INFY | 2830.50 | 20.00 | 0.71");
		phone.waitFor("| 17500.00");

		phone.press("Stop Streaming");
		assertTrue(phone.commands().contains("Start Streaming") && phone.commands().contains("Refresh"));
		phone.press("Start Streaming");
		assertTrue(phone.commands().contains("Stop Streaming"));
		phone.press("Show Message");
		phone.waitFor("No message is available for display");
	}

	@Test
	public void theOtherPublicWatchesOpenTheirOwnRows() throws Exception {
		quietStream();
		String[][] watches = { { "Sensex Streaming", "RELIANCE | 1049.80" }, { "Top 30 SENSEX Scrips", "SBIN | 2281.10" },
				{ "Top 40 SENSEX Scrips", "HDFCBANK | 2150.25" } };
		for (String[] watch : watches) {
			Phone phone = Phone.atLoginForm(server);
			phone.press(watch[0]);
			phone.screen("MarketWatch(On)");
			assertTrue(watch[0] + ": " + phone.text(), phone.text().contains(watch[1]));
		}
	}
}
