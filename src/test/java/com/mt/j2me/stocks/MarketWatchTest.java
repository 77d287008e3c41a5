/*
 * Drives the market watch of the logged-in DEMO user: streamed quotes, indices, messages and
 * broadcasts, market by price, managing and creating watches, adding, deleting and moving scripts,
 * column widths, HTTP streaming, and stop, start, pause and resume. Most tests call quietStream
 * before openWatch so no message or broadcast alert covers the watch. Prices are changed straight
 * on the server's market, and the test then waits for them in the grid text that Phone.grid
 * builds. What the device saves is checked on the server through the rows and watchNames helpers.
 */
package com.mt.j2me.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import broker.Market;

import javax.microedition.lcdui.Alert;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** The main menu's market watch and its commands, and pause and resume. */
public class MarketWatchTest extends BrokerTest {

	/**
	 * Extra arguments are JAD property pairs passed on to atLoginForm.
	 */
	private Phone openWatch(String... jad) throws Exception {
		Phone phone = Phone.atLoginForm(server, jad);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.menu("Market Watch");
		// With messages left in the stream an alert may be on top instead of the watch, so either
		// one ends the wait.
		phone.until(() -> phone.text().contains("Default (On)") || phone.current() instanceof Alert);
		return phone;
	}

	@Test
	public void theDefaultWatchStreamsQuotesIndicesMessagesAndBroadcasts() throws Exception {
		Phone phone = openWatch();
		String alerts = "";
		long end = System.currentTimeMillis() + 20000;
		// Dismisses alerts as they arrive until both the dealer's message and the broadcast have
		// been seen, failing after 20 s with the texts collected so far.
		while (!(alerts.contains("Message received from Dealer") && alerts.contains("Market closes early today"))) {
			assertTrue(alerts, System.currentTimeMillis() < end);
			Thread.sleep(100);
			alerts += phone.dismissAlerts();
		}
		phone.screen("Default (On)");
		assertTrue(phone.text(), phone.text().contains("Symbol | LTP | Chg | %Chg | Bid | Ask\nRELIANCE | 1050.00 | 0.00 | 0.00 | 1049.45 | 1050.55"));
		assertTrue(phone.text(), phone.text().contains("ticker: Dealer("));

		// The new price and index value must reach the grid and the index line through the stream
		// alone; SBIN's change of 20.00 and 0.88 implies a previous close of 2280.00, since 20 /
		// 2280 is about 0.88%.
		server.market().instruments.get("3045^2^1").price = 2300.00;
		server.market().indices.get("NIFTY").value = 5250.00;
		phone.waitFor("SBIN | 2300.00 | 20.00 | 0.88 | 2298.85 | 2301.15");
		phone.waitFor("5250.00(59.90)");

		// After Clear Message and Yes, Show Message finds nothing to show.
		phone.press("Clear Message");
		phone.press("Yes");
		phone.screen("Default (On)");
		phone.press("Show Message");
		phone.waitFor("No message is available for display");
		phone.dismissAlerts();

		// The same index on both sides is refused; the saved pair then heads the watch as "Bank
		// Nifty | BSE Midcap".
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
		quietStream();
		Phone phone = openWatch();
		// Market By Price with no row selected alerts; cursorTo counts rows from 1, so 2 selects
		// the second.
		phone.press("Market By Price");
		phone.waitFor("Please select the script.");
		phone.dismissAlerts();
		phone.cursorTo(2);
		phone.press("Market By Price");
		phone.screen("Market By Price");
		assertTrue(phone.text(), phone.text().contains("Buy Qty | Buy Pr | Sell Pr | Sell Qty\n125 | 2809.10 | 2811.90 | 130"));
		// The depth follows the new price through the stream while the depth screen is open.
		server.market().instruments.get("1594^2^1").price = 2900.00;
		phone.waitFor("125 | 2898.55 | 2901.45 | 130");
		phone.press("More");
		phone.waitFor("LTP | 2900.00");
		// The first Back leaves the details and the second the depth; the depth request's progress
		// form is still underneath and needs Close to reach the watch.
		phone.press("Back");
		phone.press("Back");
		phone.screen("Progress Status");
		phone.press("Close");
		phone.screen("Default (On)");
	}

	/** The symbols of the user's watch with this id, in its order. */
	private String rows(int watchId) {
		// Element 1 of each stored row is its Market.Instrument; an id no watch has gives an empty
		// string.
		StringBuilder s = new StringBuilder();
		for (Market.Watch w : server.market().users.get("DEMO").watches) {
			if (w.id == watchId) {
				for (Object[] r : w.rows) {
					s.append(((Market.Instrument) r[1]).symbol).append(' ');
				}
			}
		}
		return s.toString().trim();
	}

	private String watchNames() {
		StringBuilder s = new StringBuilder();
		for (Market.Watch w : server.market().users.get("DEMO").watches) {
			s.append(w.name).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void manageOpensCreatesSetsTheDefaultAndDeletesWatchesButNotTheDefaultOrTheOpenOne() throws Exception {
		quietStream();
		Phone phone = openWatch();
		// Deleting the default is refused; Set Default on Banks stores 102 as the user's default,
		// and the list stays open.
		phone.press("Manage MarketWatch");
		phone.screen("Select Marketwatch");
		phone.pick("Default");
		phone.press("Delete MW");
		phone.waitFor("You can't delete default marketwatch.");
		phone.dismissAlerts();
		phone.pick("Banks");
		phone.press("Set Default");
		phone.waitFor("Default Marketwatch is successfully set");
		phone.dismissAlerts();
		assertEquals(102, server.market().users.get("DEMO").defaultWatch);
		phone.screen("Select Marketwatch");
		// the open watch's Refresh still lists its own rows; Back restarts the stream, and Stop
		// ends it before the watch list is left for another watch
		phone.press("Back");
		phone.waitFor("Default (On)");
		phone.press("Stop Streaming");
		phone.waitFor("Default (Off)");
		// With the stream stopped, only Refresh can bring the new price.
		server.market().instruments.get("2885^2^1").price = 1060.00;
		phone.press("Refresh");
		phone.waitFor("RELIANCE | 1060.00");
		// Default is no longer the default watch but is still open, so its deletion is refused
		// with the open-watch message.
		phone.press("Manage MarketWatch");
		phone.pick("Default");
		phone.press("Delete MW");
		phone.waitFor("You can't delete Opened marketwatch.");
		phone.dismissAlerts();

		// The new watch form starts with Symbol and LTP selected, shown bracketed by Phone.text;
		// saving opens the new watch at once and appends it to the user's list.
		phone.press("CreateMW");
		phone.screen("MarketWatch");
		assertTrue(phone.text(), phone.text().contains("[Symbol]") && phone.text().contains("[LTP]"));
		phone.type("Name", "Tech");
		phone.choose("Select Columns", "Volume");
		phone.press("Save");
		phone.waitFor("Tech (On)");
		assertEquals("Default Banks Tech", watchNames());
		assertTrue(phone.text(), phone.text().contains("Symbol | LTP | Volume"));

		// Tech is deleted only after Banks is opened, so it is neither the default nor the open
		// watch.
		phone.press("Manage MarketWatch");
		phone.pick("Banks");
		phone.press("OpenMW");
		phone.waitFor("Banks (On)");
		assertTrue(phone.text(), phone.text().contains("HDFCBANK"));
		phone.press("Manage MarketWatch");
		phone.pick("Tech");
		phone.press("Delete MW");
		phone.waitFor("Market Watch Deleted Successfully");
		assertEquals("Default Banks", watchNames());
	}

	@Test
	public void aRefusedNewWatchLeavesTheNextReplyToItsOwnRequest() throws Exception {
		quietStream();
		Phone phone = openWatch();
		phone.press("Manage MarketWatch");
		phone.press("CreateMW");
		phone.screen("MarketWatch");
		// An empty name is refused.
		phone.type("Name", "");
		phone.press("Save");
		phone.waitFor("Please enter valid MarketWatch name.");
		phone.dismissAlerts();
		phone.press("Back");
		phone.screen("Progress Status");
		phone.press("Close");
		// After leaving the create form and its progress form, a Refresh of the stopped watch must
		// still bring its own reply: the new price, with the title unchanged.
		phone.press("Stop Streaming");
		server.market().instruments.get("2885^2^1").price = 1060.00;
		phone.press("Refresh");
		phone.waitFor("RELIANCE | 1060.00");
		phone.screen("Default (Off)");
	}

	@Test
	public void addScriptSearchesFillsTheFieldsAndAddsTheContract() throws Exception {
		quietStream();
		Phone phone = openWatch();
		phone.press("Add Script");
		phone.screen("Add MarketWatch Tokens");
		// All three groups start with SELECT chosen.
		assertTrue(phone.text(), phone.text().matches("(?s).*Exchange +\\[SELECT\\].*Market +\\[SELECT\\].*Segments +\\[SELECT\\].*"));
		phone.choose("Exchange", "NSE");
		phone.choose("Market", "EQUITY");
		phone.choose("Segments", "CASH");
		// another exchange takes the market and segment choices back to its own
		phone.choose("Exchange", "MCX");
		// After the switch to MCX, Market has SELECT chosen and COMMODITY as its only other entry,
		// since the pattern needs the line to end there.
		assertTrue(phone.text(), phone.text().matches("(?s).*Market +\\[SELECT\\] COMMODITY\n.*"));
		phone.choose("Exchange", "NSE");
		phone.choose("Market", "EQUITY");
		phone.choose("Segments", "CASH");
		phone.type("Symbol", "HDFC");
		phone.press("Search");
		phone.screen("Contracts");
		// The search lists contracts; Add on the first one fills the form with HDFCBANK, series
		// EQ.
		phone.cursorTo(1);
		phone.press("Add");
		phone.screen("Add MarketWatch Tokens");
		assertTrue(phone.text(), phone.text().contains("HDFCBANK") && phone.text().contains("Series           EQ"));
		phone.press("Add");
		phone.waitFor("Data added successfully.");
		// The contract is appended to watch 101 after its four rows.
		assertEquals("RELIANCE INFY SBIN NIFTY HDFCBANK", rows(101));
		phone.dismissAlerts();

		phone.press("Close");
		phone.screen("Add MarketWatch Tokens");
		// An unknown symbol is refused with an alert naming it, and no row is added.
		phone.type("Symbol", "NOSUCH");
		phone.press("Add");
		phone.waitFor("No contract NOSUCH in that market.");
		phone.dismissAlerts();

		phone.press("Close");
		phone.screen("Add MarketWatch Tokens");
		// a group still on SELECT is the one that the next choice narrows
		phone.choose("Segments", "SELECT");
		phone.choose("Market", "DERIVATIVES");
		phone.choose("Segments", "FO");
		phone.type("Symbol", "NIFTY");
		// The option search lists a CE contract first; the second row is added, and the stored
		// sixth row (index 5) has option type PE, showing the chosen row, not the first, was
		// added.
		phone.choose("Inst Type", "OPTIDX");
		phone.press("Search Contract");
		phone.screen("Contracts");
		assertTrue(phone.text(), phone.text().contains("35002 | OPTIDX | NIFTY | 28JAN2027 | 5200.00 | CE"));
		phone.cursorTo(2);
		phone.press("Add");
		phone.screen("Add MarketWatch Tokens");
		phone.press("Add");
		phone.waitFor("Data added successfully.");
		assertEquals("RELIANCE INFY SBIN NIFTY HDFCBANK NIFTY", rows(101));
		assertEquals("PE", ((Market.Instrument) server.market().users.get("DEMO").watches.get(0).rows.get(5)[1]).optionType);
		phone.dismissAlerts();
		phone.press("Close");
		// Back reloads the watch from the server with the new row, which then follows price
		// changes through the stream.
		phone.press("Back");
		phone.waitFor("Default (On)");
		phone.waitFor("HDFCBANK | 2150.25");
		// the reloaded watch streams again
		server.market().instruments.get("1333^2^1").price = 2160.00;
		phone.waitFor("HDFCBANK | 2160.00");
	}

	@Test
	public void deleteScriptMoveAndSaveStoreTheRows() throws Exception {
		quietStream();
		Phone phone = openWatch();
		phone.press("Delete Script");
		phone.waitFor("Please select the script.");
		phone.dismissAlerts();
		phone.cursorTo(1);
		phone.press("Delete Script");
		phone.screen("Default (On)");
		// The server applies the deletion after the screen returns, so the stored rows are polled.
		phone.until(() -> rows(101).equals("INFY SBIN NIFTY"));

		// Rows are INFY SBIN NIFTY; Move Up on row 2 gives SBIN INFY NIFTY, which Save stores.
		phone.cursorTo(2);
		phone.press("Move Up");
		phone.press("Save MarketWatch");
		phone.waitFor("Marketwatch Saved Successfully");
		assertEquals("SBIN INFY NIFTY", rows(101));
		phone.dismissAlerts();

		phone.screen("Default (On)");
		// Move Down acts on row 2, now INFY, so the cursor did not follow SBIN to the top; the
		// result SBIN NIFTY INFY is stored only after Back's question is answered Yes.
		phone.press("Move Down");
		phone.press("Back");
		phone.waitFor("Would you like to save the changes in marketwatch?");
		phone.press("Yes");
		phone.until(() -> rows(101).equals("SBIN NIFTY INFY"));
	}

	@Test
	public void editMarketWatchStoresTheColumnWidth() throws Exception {
		quietStream();
		// all fields but one shown, so the group section is barely longer than the field one
		for (int field : new int[] { 2, 6, 9, 10, 11, 12, 13 }) {
			// Each added column is a field number and a width of 50.
			server.market().users.get("DEMO").watches.get(0).columns.add(new int[] { field, 50 });
		}
		Phone phone = openWatch();
		phone.press("Edit MarketWatch");
		phone.screen("Edit MarketWatch (Default)");
		assertTrue(phone.text(), phone.text().contains("Label | Displayed | Width | Position"));
		// Row 2 of the edit table is the second column, whose stored width, element 1 of its pair,
		// must become 70.
		phone.cursorTo(2);
		phone.press("Change");
		phone.type("Width", "70");
		phone.press("Ok");
		phone.press("Save");
		phone.waitFor("Data has been saved successfully.");
		assertEquals(70, server.market().users.get("DEMO").watches.get(0).columns.get(1)[1]);
	}

	@Test
	public void theWatchStreamsOverHttpWhenSettingsChoseIt() throws Exception {
		quietStream();
		String base = "http://127.0.0.1:" + server.httpPort() + "/";
		// Started without the Broadcast override and past Settings with HTTP chosen and saved;
		// restart keeps the record store, so the next run streams over HTTP.
		Phone phone = Phone.start("Server", base, "SAddress",
				base + "BroadcastServlet?MODE=CONNECT&MAXTIMEOUT=600000&MESSAGECOUNT=");
		phone.screen("Settings");
		phone.choose("Select Connection Type", "HTTP");
		phone.press("Save");
		phone.dismissAlerts();
		phone.restart();
		phone.screen("Login");
		phone.login("DEMO", "demo@123", "trade@123");
		phone.menu("Market Watch");
		phone.waitFor("Symbol | LTP | Chg");
		server.market().instruments.get("2885^2^1").price = 1070.00;
		// 1070.00 with a change of 20.00 and 1.90 implies a previous close of 1050.00, since 20 /
		// 1050 is about 1.90%.
		phone.waitFor("RELIANCE | 1070.00 | 20.00 | 1.90");

		phone.cursorTo(1);
		phone.press("Market By Price");
		phone.screen("Market By Price");
		phone.press("Back");
		phone.screen("Progress Status");
		phone.press("Close");
		// After market by price and its progress form are closed, quotes and the index must keep
		// arriving over HTTP.
		server.market().instruments.get("2885^2^1").price = 1075.00;
		phone.waitFor("RELIANCE | 1075.00");
		server.market().indices.get("NIFTY").value = 5250.00;
		phone.waitFor("5250.00(59.90)");
	}

	@Test
	public void stopStartStreamingAndRefresh() throws Exception {
		quietStream();
		Phone phone = openWatch();
		phone.waitFor("Default (On)");
		phone.press("Stop Streaming");
		phone.waitFor("Default (Off)");
		// While stopped, Refresh shows the new price once and the command turns into Start
		// Streaming; starting again brings the next price.
		server.market().instruments.get("2885^2^1").price = 1060.00;
		phone.press("Refresh");
		phone.waitFor("RELIANCE | 1060.00");
		assertTrue(phone.commands().contains("Start Streaming"));
		server.market().instruments.get("2885^2^1").price = 1065.00;
		phone.press("Start Streaming");
		phone.waitFor("Default (On)");
		phone.waitFor("RELIANCE | 1065.00");
	}

	@Test
	public void aRunningStreamStopsOnPauseAndStartsAgainOnResume() throws Exception {
		quietStream();
		Phone phone = openWatch();
		phone.waitFor("Default (On)");
		// Pausing through the emulator stops the stream; a price set while paused must not show
		// within 1.5 s, and resuming restarts the stream and brings it.
		MIDletBridge.getMIDletAccess().pauseApp();
		phone.waitFor("Default (Off)");
		server.market().instruments.get("2885^2^1").price = 1080.00;
		Thread.sleep(1500);
		assertTrue(phone.text(), phone.text().contains("RELIANCE | 1050.00"));
		MIDletBridge.getMIDletAccess().startApp();
		phone.waitFor("Default (On)");
		phone.waitFor("RELIANCE | 1080.00");
	}
}
