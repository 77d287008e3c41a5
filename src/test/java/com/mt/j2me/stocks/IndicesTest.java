package com.mt.j2me.stocks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The indices grid of the login form and the main menu's global indices. */
public class IndicesTest extends BrokerTest {

	@Test
	public void indicesShowsEveryIndexWithItsValueAndRefreshReloadsThem() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.press("Indices");
		phone.screen("Foreign Exchanges");
		String text = phone.text();
		assertTrue(text, text.contains("Nifty 50 | ") && text.contains("BSE Midcap | "));
		assertTrue(text, text.matches("(?s).*Sensex \\| \\d+\\.\\d\\d \\| -?\\d+\\.\\d\\d \\| -?\\d+\\.\\d\\d.*"));
		// as many rows as the reply counts, none past them
		assertTrue(text, text.endsWith("BSE Midcap | 7120.60 | -11.30 | -0.16"));
		server.market().indices.get("BANKNIFTY").value = 9900.00;
		phone.press("Refresh");
		phone.waitFor("Bank Nifty | 9900.00 | 77.55");
		// each request's progress form stays under its reply's screen until Close leaves it
		phone.press("Back");
		for (int i = 0; i < 2; i++) {
			phone.screen("Progress Status");
			phone.press("Close");
		}
		phone.screen("Login");
	}

	@Test
	public void globalIndicesShowsTheRatesAndRefreshReloadsThem() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.menu("Global Indices");
		phone.screen("Foreign Exchanges");
		assertTrue(phone.text(), phone.text().matches("(?s).*USD/INR \\| \\d+\\.\\d\\d \\| -?\\d+\\.\\d\\d.*"));
		assertTrue(phone.text(), phone.text().endsWith("JPY/INR | 0.55 | 0.00"));
		server.market().rates.get("USD/INR").value = 46.00;
		phone.press("Refresh");
		phone.waitFor("USD/INR | 46.00 | 0.45");
	}
}
