/*
 * Runs the MIDlet's trading screens against the stub broker server held by BrokerTest. Each test
 * logs in through menu. Orders are placed through the phone's own forms or directly through
 * Market.handle. Prices are moved by hand and followed by trading.tick(), so fills happen at a
 * known moment. Results are checked both in the screen text and, through Phone.field, in the
 * stub's orders and portfolio scripts. Listings leave progress forms under them, which backToMenu
 * closes before the next menu choice.
 */
package com.mt.j2me.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import broker.Market;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Buy and Sell, orders, trades, net position, holdings, margin and portfolio. */
public class TradingTest extends BrokerTest {

	/**
	 * Calls quietStream before the login form opens, then logs in as the seed's DEMO user with the
	 * login and transaction passwords, and waits for the carousel main menu.
	 */
	private Phone menu() throws Exception {
		quietStream();
		Phone phone = Phone.atLoginForm(server);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.screenOf("CarouselCanvas");
		return phone;
	}

	/**
	 * Waits for the default watch's title, which is the screen that order starts from and returns
	 * to.
	 */
	private Phone watch() throws Exception {
		Phone phone = menu();
		phone.menu("Market Watch");
		phone.waitFor("Default (On)");
		return phone;
	}

	/** Opens the order form of the watch's row, fills it and sends it; returns the reply's text. */
	private static String order(Phone phone, int row, String side, String quantity, String price, String[] more)
			throws Exception {
		phone.cursorTo(row);
		phone.press(side);
		phone.screen(side);
		phone.type("QTY", quantity);
		phone.type("Price", price);
		// more holds name and value pairs, so its length must be even. Book is picked from a
		// choice; every other name is typed into the field with that label.
		for (int i = 0; i < more.length; i += 2) {
			if (more[i].equals("Book")) {
				phone.choose("Book", more[i + 1]);
			} else {
				phone.type(more[i], more[i + 1]);
			}
		}
		phone.press(side);
		// The reply arrives as an Alert, whose text is returned once it is dismissed. Waiting for
		// the watch title again makes the next call start from the watch.
		phone.until(() -> phone.current() instanceof Alert);
		String reply = phone.dismissAlerts();
		phone.waitFor("Default (On)");
		return reply;
	}

	/**
	 * Joins each stub order's status in placement order with spaces. With no orders the result is
	 * empty, as it is after a refused order.
	 */
	private String statuses() {
		StringBuilder s = new StringBuilder();
		for (Object o : server.market().trading.orders) {
			s.append(Phone.field(o, "status")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void buyAndSellCheckTheOrderAndFillItWhenThePriceCrossesIt() throws Exception {
		Phone phone = watch();
		String reply = order(phone, 1, "Buy", "10", "2000.00", new String[0]);
		// Against RELIANCE's price of 1050.00, a buy at 2000.00 is refused and no order is stored.
		assertTrue(reply, reply.contains("Price is outside the day's range"));
		assertEquals("", statuses());

		reply = order(phone, 1, "Buy", "10", "1040.00", new String[0]);
		assertTrue(reply, reply.contains("buy 10 RELIANCE at 1040.00, Open."));
		// The sell at 1045.00 is below 1050.00 and trades at once. The buy at 1040.00 stays Open
		// until the price drops to 1039.00 and tick() fills it.
		reply = order(phone, 1, "Sell", "5", "1045.00", new String[0]);
		assertTrue(reply, reply.contains("sell 5 RELIANCE at 1045.00, Traded."));
		server.market().instruments.get("2885^2^1").price = 1039.00;
		server.market().trading.tick();
		assertEquals("Traded Traded", statuses());

		reply = order(phone, 4, "Buy", "50", "5230.00", new String[0]);
		assertTrue(reply, reply.contains("buy 50 NIFTY at 5230.00, Traded."));
		// the contract form sends no book type: its trigger makes a stop-loss order
		reply = order(phone, 4, "Buy", "50", "5240.00", new String[] { "Book", "SL", "Trg Pr", "5230.50" });
		assertTrue(reply, reply.contains("buy 50 NIFTY at 5240.00, Trigger Pending."));
	}

	@Test
	public void anExchangeOutsideTheTradeMappingIsRefused() throws Exception {
		Phone phone = watch();
		phone.press("Manage MarketWatch");
		phone.pick("Banks");
		phone.press("OpenMW");
		phone.waitFor("Banks (On)");
		// The third row of Banks holds a contract whose exchange and market pair is not in the
		// exchange list's trademapping, so Buy is refused before any order form opens.
		phone.cursorTo(3);
		phone.press("Buy");
		phone.waitFor("You are not allowed to place orders in this exchange.");
	}

	/** Places an order through the stub's own AddOrder, for the screens that list orders. */
	private void place(String token, int side, int quantity, String price) {
		// menu logs in only once, so the sessions map holds just that login's key.
		String key = server.market().sessions.keySet().iterator().next();
		Market.Instrument i = server.market().instruments.get(token);
		java.util.Map<String, String> form = new java.util.HashMap<String, String>();
		form.put("LoginKey", key);
		form.put("OEToken", i.token);
		form.put("OEDestination", String.valueOf(i.exchange));
		form.put("OEMarket", String.valueOf(i.market));
		// Side 1 is a buy and side 2 a sell, as the order book rows of these orders show.
		form.put("OEBuySellIndicator", String.valueOf(side));
		form.put("OEVolume", String.valueOf(quantity));
		form.put("OEPrice", price);
		form.put("OEFIELD3", "Y");
		// A reply that does not start with 2| fails the test here.
		assertTrue(server.market().handle("AddOrder", form).startsWith("2|"));
	}

	/** Leaves a listing for the main menu: Back, then Close on each progress form left under it. */
	private static void backToMenu(Phone phone) throws Exception {
		phone.press("Back");
		// Polls every 100 ms for up to twenty seconds, closing each Progress Status form found on
		// top until the carousel shows. A timeout fails with the screen text.
		long end = System.currentTimeMillis() + 20000;
		while (!phone.current().getClass().getSimpleName().equals("CarouselCanvas")) {
			assertTrue(phone.text(), System.currentTimeMillis() < end);
			if ("Progress Status".equals(phone.current().getTitle())) {
				phone.press("Close");
			}
			Thread.sleep(100);
		}
	}

	@Test
	public void theOrderBookModifiesCancelsAndCancelsAllOpenOrders() throws Exception {
		Phone phone = menu();
		phone.menu("Order");
		phone.screen("My Order Book");
		phone.press("Modify Order");
		// With an empty book, the modify command answers with an alert instead of opening a form.
		phone.waitFor("No Orders to modify.");
		phone.dismissAlerts();
		place("2885^2^1", 1, 10, "1040.00");
		place("1594^2^1", 1, 10, "2800.00");
		place("3045^2^1", 2, 10, "2290.00");
		phone.press("Refresh");
		phone.waitFor("RELIANCE | Buy | 10 | 1040.00 | 0.00 | Open | NSE");
		// no row is chosen yet
		phone.press("Modify Order");
		phone.waitFor("Please select proper order to modify.");
		phone.dismissAlerts();

		phone.cursorTo(1);
		phone.press("Modify Order");
		phone.screen("Modify Order");
		phone.type("QTY", "100");
		phone.type("DQ", "5");
		phone.press("Save");
		// For a quantity of 100 the disclosed quantity must be at least 10, so 5 is refused; the
		// non-numeric text below gets the same message.
		phone.waitFor("Disclosed quantity should be minimum 10% of quantity.");
		phone.dismissAlerts();
		phone.type("DQ", "five");
		phone.press("Save");
		phone.waitFor("Disclosed quantity should be minimum 10% of quantity.");
		phone.dismissAlerts();
		phone.type("DQ", "");
		phone.choose("Retn", "GTDate");
		// MicroEmulator drops the label of a DateField made with a time zone: the form's last item
		javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) phone.current();
		((javax.microedition.lcdui.DateField) form.get(form.size() - 1))
				.setDate(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));
		phone.press("Save");
		// A good-till date two days in the past is refused.
		phone.waitFor("Please enter valid Date.");
		phone.dismissAlerts();
		phone.choose("Retn", "GFD");
		phone.type("QTY", "20");
		phone.type("Price", "1060.00");
		phone.choose("Book", "SL");
		phone.type("Trg Pr", "1055.50");
		phone.press("Save");
		Object first = server.market().trading.orders.get(0);
		// Waits on the stub's first order rather than on the screen. The saved quantity and price
		// read as 20 and 1060.0, because the price is a double.
		phone.until(() -> "20 1060.0".equals(Phone.field(first, "quantity") + " " + Phone.field(first, "price")));
		phone.screen("Progress Status");

		phone.press("Close");
		phone.screen("My Order Book");
		phone.press("Refresh");
		// the grid cuts the status to its column: "Trigger Pen(ding)"
		phone.waitFor("RELIANCE | Buy | 20 | 1060.00 | 1055.50 | Trigger Pen");
		phone.cursorTo(1);
		phone.press("Modify Order");
		phone.screen("Modify Order");
		// The modify form reopens with the SL book and the 1055.5 trigger read back from the
		// order.
		assertTrue(phone.text(), phone.text().contains("[SL]") && phone.text().contains("Trg Pr         1055.5"));
		phone.press("Back");
		phone.screen("Progress Status");
		phone.press("Close");
		phone.screen("My Order Book");

		phone.cursorTo(2);
		phone.press("Cancel Order");
		phone.waitFor("INFY | Buy | 10 | 2800.00 | 0.00 | Cancelled");
		// The statuses run in placement order: the modified RELIANCE order, the cancelled INFY
		// order, and SBIN still open.
		assertEquals("Trigger Pending Cancelled Open", statuses());
		phone.cursorTo(2);
		phone.press("Cancel Order");
		// A second cancel of the same row is refused because the order is no longer open.
		phone.waitFor("is not open.");
		phone.dismissAlerts();
		phone.screen("Progress Status");
		phone.press("Close");
		phone.screen("My Order Book");
		phone.press("Cancel All Order");
		phone.waitFor("SBIN | Sell | 10 | 2290.00 | 0.00 | Cancelled");
		// Cancel All also takes the trigger-pending order, so all three end up cancelled.
		assertEquals("Cancelled Cancelled Cancelled", statuses());
	}

	@Test
	public void tradesPositionsHoldingsAndMarginFollowTheFilledOrders() throws Exception {
		Phone phone = menu();
		place("2885^2^1", 1, 10, "1060.00");
		place("2885^2^1", 2, 4, "1040.00");
		place("3045^2^1", 1, 10, "2200.00");
		// RELIANCE fills at its 1050.00 price for both the buy at 1060.00 and the sell at 1040.00,
		// while the SBIN buy at 2200.00 stays Open.
		assertEquals("Traded Traded Open", statuses());

		phone.menu("Trade");
		phone.screen("My Trade Book");
		// every column, and as many rows as the reply counts
		assertTrue(phone.text(), phone.text().contains("Symbol | B/S | Qty | Price | Time | Order\nRELIANCE | Buy | 10 | 1050.00"));
		// The last row must end with a time made of digits and colons and then an order number, so
		// no column is dropped from the final row.
		assertTrue(phone.text(), phone.text().matches("(?s).*RELIANCE \\| Sell \\| 4 \\| 1050.00 \\| [0-9:]+ \\| \\d+"));
		assertTrue(phone.text(), phone.text().contains("RELIANCE | Sell | 4 | 1050.00"));
		server.market().instruments.get("3045^2^1").price = 2190.00;
		// Dropping SBIN to 2190.00 and ticking fills the open buy at that price.
		server.market().trading.tick();
		phone.press("Refresh");
		phone.waitFor("SBIN | Buy | 10 | 2190.00");
		backToMenu(phone);

		server.market().instruments.get("2885^2^1").price = 1055.00;
		phone.menu("Net Position");
		phone.screen("My Net Position");
		// A net quantity of 10 − 4 = 6 bought at 1050.00 and marked at 1055.00 gives 6 × 5.00 =
		// 30.00. At 1060.00 it gives 6 × 10.00 = 60.00.
		assertTrue(phone.text(), phone.text().contains("RELIANCE | NSE | 10 | 4 | 6 | 1050.00 | 1050.00 | 1055.00 | 30.00"));
		assertTrue(phone.text(), !phone.text().contains("null"));
		server.market().instruments.get("2885^2^1").price = 1060.00;
		phone.press("Refresh");
		phone.waitFor("| 1060.00 | 60.00");
		backToMenu(phone);
		// The price is restored to 1055.00 so the holdings and margin figures below are worked
		// from it.
		server.market().instruments.get("2885^2^1").price = 1055.00;

		phone.menu("DP");
		phone.screen("My Depository");
		// The holding's value is 46 × 1055.00 = 48530.00.
		assertTrue(phone.text(), phone.text().contains("RELIANCE | NSE | 46 | 994.00 | 1055.00 | 48530.00"));
		assertTrue(phone.text(), phone.text().contains("SBIN | NSE | 10 | 2190.00"));
		assertTrue(phone.text(), !phone.text().contains("null"));
		backToMenu(phone);

		phone.menu("Margin");
		phone.screen("Summary");
		// The last figure is 500000.00 + 30.00 + 4200.00 − 5646.00 = 498584.00. Here 5646.00 is
		// the RELIANCE 1266.00 plus 4380.00, which is 20% of SBIN's 10 × 2190.00.
		assertTrue(phone.text(), phone.text().contains("DEMO | Client | ALL | ALL | ALL | 500000.00 | 30.00 | 4200.00 | 5646.00 | 498584.00"));
		phone.press("Show All");
		phone.waitFor("Symbol | Exch | Net Qty | Price | M2M | Margin");
		// 1266.00 is 20% of 6 × 1055.00.
		assertTrue(phone.text(), phone.text().contains("RELIANCE | NSE | 6 | 1055.00 | 30.00 | 1266.00"));
	}

	@Test
	public void okOnTheMarginErrorTakesTheAlertOff() throws Exception {
		Phone phone = menu();
		// Clearing every session invalidates the phone's login key, so the margin request gets the
		// error alert.
		server.market().sessions.clear();
		phone.menu("Margin");
		phone.waitFor("Invalid login key.");
		phone.press("OK");
		phone.screen("Progress Status");
	}

	/**
	 * Lists each stub portfolio script as its symbol then its quantity, in stored order.
	 */
	private String scripts() {
		StringBuilder s = new StringBuilder();
		for (Object script : server.market().trading.scripts) {
			s.append(Phone.field(script, "symbol")).append(' ').append(Phone.field(script, "quantity")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void thePortfolioShowsAddsModifiesAndDeletesScripts() throws Exception {
		Phone phone = menu();
		phone.menu("Portfolio");
		phone.screen("My PortFolio");
		// MicroEmulator drops DateField labels: From Date is the form's fourth item
		((javax.microedition.lcdui.DateField) ((javax.microedition.lcdui.Form) phone.current()).get(3)).setDate(new java.util.Date(
				java.time.LocalDate.of(2026, 12, 1).toEpochDay() * 86400000L));
		phone.press("Show");
		// The RELIANCE row nets both RELIANCE scripts. After one of them is changed to 12 below,
		// the row reads 17 = 12 + 5.
		phone.waitFor("RELIANCE | NSE | 15 | 1016.67");
		assertTrue(phone.text(), phone.text().contains("SBIN | BSE | 20 | 2250.00"));

		phone.press("Add Script");
		phone.screen("Add Script");
		phone.press("Add");
		// Add with an empty symbol is refused with an alert.
		phone.waitFor("Please Enter Symbol");
		phone.dismissAlerts();
		phone.choose("Exchange", "NSE");
		phone.type("Symbol", "HDFCBANK");
		phone.type("Quantity", "5");
		phone.type("Price", "2100");
		phone.press("Add");
		phone.waitFor("Script added successfully.");
		phone.dismissAlerts();
		phone.waitFor("HDFCBANK | NSE | 5 | 2100.00");
		for (int list = 0; list < 2; list++) {
			// the reloaded list, then the one the Add form was opened from
			phone.press("Back");
			phone.screen("Progress Status");
			phone.press("Close");
		}
		phone.waitFor("Portfolio Type");
		phone.choose("Exchange", "BSE");
		phone.press("Show");
		phone.waitFor("SBIN | BSE | 20");
		// With BSE chosen, no NSE row may show.
		assertTrue(phone.text(), !phone.text().contains("| NSE |"));
		phone.press("Back");
		phone.screen("Progress Status");
		phone.press("Close");
		phone.waitFor("Portfolio Type");
		phone.choose("Exchange", "NSE");
		phone.press("Show");
		phone.waitFor("RELIANCE | NSE | 15");

		phone.cursorTo(1);
		phone.press("Modify Script");
		phone.waitFor("Symbol | Series | Exch | Qty | Price");
		phone.cursorTo(1);
		phone.press("Modify");
		phone.screen("Modify Script");
		phone.type("Quantity", "12");
		phone.press("Modify");
		phone.waitFor("Script modified successfully.");
		assertTrue(scripts(), scripts().startsWith("RELIANCE 12 RELIANCE 5"));
		phone.dismissAlerts();

		phone.waitFor("RELIANCE | NSE | 17");
		phone.cursorTo(1);
		phone.press("Delete Script");
		phone.waitFor("Symbol | Series | Exch | Qty | Price");
		phone.cursorTo(2);
		phone.press("Delete");
		phone.waitFor("Script deleted successfully.");
		// Deleting the second row of the script list removes the RELIANCE 5 script, so INFY 8
		// moves up behind RELIANCE 12.
		assertTrue(scripts(), scripts().startsWith("RELIANCE 12 INFY 8"));
	}
}
