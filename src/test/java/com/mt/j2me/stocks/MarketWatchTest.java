package com.mt.j2me.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import broker.BrokerServer;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 10: the main menu's market watch and its commands, and job 20, pause and resume. */
public class MarketWatchTest {

	private BrokerServer server;

	@Before
	public void startServer() throws Exception {
		server = BrokerServer.start(0, 0, "stubs/seed.txt");
		server.market().stopClock();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Phone openWatch(String... jad) throws Exception {
		Phone phone = Phone.atLoginForm(server, jad);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.menu("Market Watch");
		long end = System.currentTimeMillis() + 20000;
		while (!phone.text().contains("Default (On)") && !(phone.current() instanceof Alert)) {
			assertTrue(phone.text(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		return phone;
	}

	@Test
	public void theDefaultWatchStreamsQuotesIndicesMessagesAndBroadcasts() throws Exception {
		Phone phone = openWatch();
		Thread.sleep(1000);
		String alerts = phone.dismissAlerts();
		assertTrue(alerts, alerts.contains("Message received from Dealer") && alerts.contains("Market closes early today"));
		phone.screen("Default (On)");
		assertTrue(phone.text(), phone.text().contains("Symbol | LTP | Chg | %Chg | Bid | Ask\nRELIANCE | 1050.00 | 0.00 | 0.00 | 1049.45 | 1050.55"));
		assertTrue(phone.text(), phone.text().contains("ticker: Dealer("));

		server.market().instruments.get("3045^2^1").price = 2300.00;
		server.market().indices.get("NIFTY").value = 5250.00;
		phone.waitFor("SBIN | 2300.00 | 20.00 | 0.88 | 2298.85 | 2301.15");
		phone.waitFor("5250.00(59.90)");

		phone.press("Clear Message");
		phone.press("Yes");
		phone.screen("Default (On)");
		phone.press("Show Message");
		phone.waitFor("No message is available for display");
		phone.dismissAlerts();

		phone.press("Index Selection");
		phone.screen("Index Selection");
		phone.choose("Choose Left Index", "Bank Nifty");
		phone.choose("Choose Right Index", "Bank Nifty");
		phone.press("Save");
		phone.waitFor("Both Indexes can not be same");
		phone.dismissAlerts();
		phone.choose("Choose Right Index", "BSE Midcap");
		phone.press("Save");
		phone.waitFor("Index Successfully Set");
		phone.dismissAlerts();
		phone.press("Back");
		phone.waitFor("Bank Nifty | BSE Midcap");
	}

	@Test
	public void marketByPriceShowsTheDepthAndItsDetailsAndFollowsThePrice() throws Exception {
		server.market().broadcasts.clear();
		server.market().messages.clear();
		Phone phone = openWatch();
		phone.press("Market By Price");
		phone.waitFor("Please select the script.");
		phone.dismissAlerts();
		phone.moveCursor(2);
		phone.press("Market By Price");
		phone.screen("Market By Price");
		assertTrue(phone.text(), phone.text().contains("Buy Qty | Buy Pr | Sell Pr | Sell Qty\n125 | 2809.10 | 2811.90 | 130"));
		server.market().instruments.get("1594^2^1").price = 2900.00;
		phone.waitFor("125 | 2898.55 | 2901.45 | 130");
		phone.press("More");
		phone.waitFor("LTP | 2900.00");
		phone.press("Back");
		phone.press("Back");
		phone.screen("Progress Status");
		phone.press("Close");
		phone.screen("Default (On)");
	}
}
