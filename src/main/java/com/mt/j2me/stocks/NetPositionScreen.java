/*
 * Fetches the account's net positions from the server and shows them as a grid. The constructor
 * sends a "ListNetPosition" request carrying only the login key and account name, and the reply
 * comes back through onResponse. A success reply is parsed into shared columns, rows and a
 * key-to-cells map that feed the grid form; any other reply becomes an alert. commandAction
 * re-requests on Refresh, builds a filtered request from the selector controls for a null command,
 * and on Back clears the shared collections and leaves the screen.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ExchangeSelector;
import com.mt.j2me.stocks.model.GridFactory;
import com.mt.j2me.stocks.model.InstrumentForm;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class NetPositionScreen implements ResponseListener, CommandListener {

	private Form form;

	private Command refreshCommand = null;

	private Command backCommand = null;

	private Command okCommand = null;

	private Command exitCommand = null;

	private ExchangeSelector selection;

	private InstrumentForm instrument;

	private Login login;

	private ServerRequest request;

	private Alert alert;

	private String account;

	/**
	 * Parsed reply table: row 0 holds the counts, row 1 the column titles, row 3 the widths, and
	 * data starts at row 5.
	 */
	private String[][] positionData;

	private ChoiceGroup exchangeGroup;

	private ChoiceGroup marketGroup;

	private ChoiceGroup sideGroup;

	private String loginKey;

	private Vector columns;

	private Vector rows;

	/**
	 * Maps keys such as "01" to the ContractRow shown for the Selection with the same symbol in
	 * rows.
	 */
	private Hashtable cellsByKey;

	/**
	 * The request passed in is stored but then replaced at once by sendPositionRequest, so the
	 * screen appears only once the reply arrives.
	 */
	public NetPositionScreen(String sess, String login, Login login1,
			ServerRequest req1) {
		refreshCommand = null;
		backCommand = null;
		okCommand = null;
		exitCommand = null;
		selection = null;
		instrument = null;
		alert = null;
		account = "";
		exchangeGroup = null;
		marketGroup = null;
		sideGroup = null;
		loginKey = null;
		columns = null;
		rows = null;
		cellsByKey = null;
		String exchanges[] = { "BSE", "NSE", "NCDEX", "NMCE", "MCX" };
		String instrumentTypes[] = { "Equity", "Derivatives", "Commodities" };
		String optionTypes[] = { "Equity", "Futures", "Options",
				"Commodities-Cash", "Commodities-Futures",
				"Commodities-Options" };
		int combinations[][] = { { 1, 1, 1 }, { 2, 1, 1 }, { 2, 2, 2 },
				{ 2, 2, 3 }, { 3, 3, 5 }, { 4, 3, 5 }, { 5, 3, 5 } };
		String fieldLabels[] = { "Client", "Symbol", "BuyQty", "AvgBuy Pr",
				"BuyVal", "SellQty", "Avg SellPrice", "SellVal", "CMP", "M2M",
				"P/L", "Exchange", "Del/Intra Day", "Segment" };
		int fieldWidths[] = { 20, 50, 80, 20, 30, 80, 40, 20, 30, 25, 35, 25,
				40, 35 };
		loginKey = login;
		this.login = login1;
		account = this.login.loginName.toString();
		request = req1;
		sendPositionRequest();
	}

	/**
	 * Sends the plain, unfiltered query; execute(this) routes the reply back to onResponse.
	 */
	private void sendPositionRequest() {
		String params[] = { "LoginKey", "account" };
		String apps[] = { loginKey, account };
		request = new ServerRequest("ListNetPosition", params, apps, "POST",
				login);
		request.execute(this);
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == refreshCommand) {
			// Leaves this screen before asking, as the other lists' Refresh does.
			login.popScreen();
			sendPositionRequest();
		}
		// Dismisses the error alert built in onResponse.
		if (cmd == okCommand)
			login.popScreen();
		// Builds a filtered query: the side, delivery and interday values all come from the
		// selected index of sideGroup, the exchange and market from selection, and the contract
		// fields from instrument.
		if (cmd == null) {
			String buySellIndex = (new Integer(sideGroup.getSelectedIndex()))
					.toString();
			String buySell;
			if (buySellIndex.equalsIgnoreCase("0"))
				buySell = (new Integer(sideGroup.getSelectedIndex())).toString();
			else if (buySellIndex.equalsIgnoreCase("1"))
				buySell = (new Integer(sideGroup.getSelectedIndex())).toString();
			else
				buySell = (new Integer(sideGroup.getSelectedIndex())).toString();
			String deliveryIndex = (new Integer(sideGroup.getSelectedIndex()))
					.toString();
			String delivery;
			// The delivery value depends on the side index: 0 sends "-1", 1 sends "1" and 2 sends "7".
			if (deliveryIndex.equalsIgnoreCase("0"))
				delivery = (new Integer(sideGroup.getSelectedIndex() - 1))
						.toString();
			else if (deliveryIndex.equalsIgnoreCase("1"))
				delivery = (new Integer(sideGroup.getSelectedIndex()))
						.toString();
			else
				delivery = (new Integer(sideGroup.getSelectedIndex() + 5))
						.toString();
			String interdayIndex = (new Integer(sideGroup.getSelectedIndex()))
					.toString();
			String interday;
			// Index 0 sends an empty interday value, 1 sends "N" and any other index sends "Y".
			if (interdayIndex.equalsIgnoreCase("0"))
				interday = "";
			else if (interdayIndex.equalsIgnoreCase("1"))
				interday = "N";
			else
				interday = "Y";
			String exchange = (new Integer(selection.selectedExchange()))
					.toString();
			// Market and Segment are both sent from selectedMarket().
			String market = (new Integer(selection.selectedMarket())).toString();
			String segment = (new Integer(selection.selectedMarket()))
					.toString();
			String symbol = instrument.getSymbol();
			String series = instrument.getSeries();
			String instrumentType = instrument.getInstType();
			String expDate = instrument.getExpiry();
			String strikePrice = instrument.getStrike();
			String optionType = instrument.getOptType();
			String params[] = { "LoginKey", "Exchange", "Market", "Segment",
					"Symbol", "Series", "InstrumentType", "ExpDate",
					"StrikePrice", "OptionType", "account", "BuySellIndicator",
					"interday", "OEBookType" };
			String apps[] = { loginKey, exchange, market, segment, symbol,
					series, instrumentType, expDate, strikePrice, optionType,
					account, buySell, interday, delivery };
			request = new ServerRequest("ListNetPosition", params, apps,
					"POST", login);
			request.execute(this);
		} else if (cmd == backCommand) {
			rows.removeAllElements();
			columns.removeAllElements();
			cellsByKey.clear();
			this.login.popScreen();
			form.deleteAll();
			form = null;

			System.gc();
		}
	}

	/**
	 * Only HTTP 200 is handled; any other code leaves the screen unchanged with no message.
	 */
	public final void onResponse(ServerRequest req) {
		if (req.getResponseCode() == 200) {
			StringBuffer buf = req.getResponseBody();
			// A body whose first character is '0' is a table; anything else is shown as an error
			// alert.
			if (buf.charAt(0) == '0') {
				// Parses through the request field, which is the one most recently executed by
				// this screen.
				positionData = request.parseTable(buf.toString());
				form = new Form("My Net Position");
				// Header row: index 3 holds the column count and index 4 the row count. A count of
				// 15 gives capacity 14, and the loop then reads columns 1 to 14, all but column 0.
				columns = new Vector(Integer.parseInt(positionData[0][3]) - 1);
				rows = new Vector(Integer.parseInt(positionData[0][4]));
				cellsByKey = new Hashtable(Integer
						.parseInt(positionData[0][4]));
				Object globalFactory = null;
				Object grid = null;
				Object model = null;
				// Column i takes its title from row 1 and its width from row 3, so columns line up
				// with data fields 1 onward.
				for (int i = 1; i <= columns.capacity(); i++) {
					Column column = new Column();
					column.text = positionData[1][i];
					column.index = i;
					column.width = Integer.parseInt(positionData[3][i]);
					column.alignRight = "1";
					columns.addElement(column);
				}

				// Runs row count times. Data rows start at index 5, and column 0 is skipped.
				for (int i = 0; i < Integer.parseInt(positionData[0][4]); i++) {
					// Keys are "0" plus the 1-based row number, so i = 0 gives "01" and i = 9
					// gives "010".
					String key = "0" + (new Integer(i + 1)).toString();
					ContractRow row = new ContractRow();
					row.values = new String[columns.size()];
					for (int j = 0; j < columns.size(); j++) {
						// For i = 0 and j = 0 this reads positionData[5][1], the first data row's
						// first field after column 0.
						row.values[j] = positionData[i + 1 + 4][j + 1];
					}

					Selection idx = new Selection();
					idx.symbol = key;
					rows.addElement(idx);
					cellsByKey.put(key, row);
				}

				new GridFactory();
				// The grid takes the form's full width and its height minus 20.
				form.append(GridFactory.createGrid(form.getWidth(),
						form.getHeight() - 20, columns, rows, cellsByKey));
				refreshCommand = new Command("Refresh", 1, 1);
				backCommand = new Command("Back", 7, 0);
				form.addCommand(refreshCommand);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				login.showScreen(form);
			} else {
				// Drops the first two and last two characters of the body; a 10-character body
				// yields characters 2 to 7.
				String msg = buf.toString().substring(2,
						buf.length() - 2);
				String title = "ALERT";
				alert = new Alert(title, msg, null, null);
				// -2 is Alert.FOREVER, so the alert stays until OK pops it.
				alert.setTimeout(-2);
				okCommand = new Command("OK", 4, 1);
				alert.addCommand(okCommand);
				alert.setCommandListener(this);
				login.showScreen(alert);
			}
		}
	}
}
