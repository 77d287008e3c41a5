/*
 * Fetches the client's margin positions from the server and shows them as a twelve-column table.
 * The constructor sends a ListMarginPositionNew POST with the login key and client id, and
 * onResponse builds and shows the screen when the reply arrives. A body starting with '0' is
 * parsed into rows that feed a StockTableItem through a column list, a list of row keys and a map
 * from key to row values. Any other body is shown as an alert. Back clears those collections and
 * pops the screen, Summary opens MarginPositionScreen2 with the same key and request, and OK pops
 * the alert.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MarginPositionScreen implements ResponseListener, CommandListener {

	private Form form;

	private Command backCommand = null;

	private Command okCommand = null;

	private Command summaryCommand = null;

	private Login login;

	private ServerRequest request;

	private String[][] rows = null;

	private StockTableItem t;

	private Alert alert = null;

	private String clientId = "";

	private String loginKey = null;

	private Vector vectColumns = null;

	private Vector vectItems = null;

	private Hashtable htableItemMap = null;

	private String[] columnNames = { "Exchange", "User", "Symbol", "Buy Ord Qty",
			"Buy Ord Val", "Sell Ord Qty", "Sell Ord Val", "Intra/Delv",
			"Net Traded Qty", "Net Traded Val", "Total Turnover", "Deposit Used" };

	public MarginPositionScreen(String loginKey, Login login,
			ServerRequest request) {
		this.loginKey = loginKey;
		this.login = login;
		this.clientId = this.login.loginName.toString();
		this.request = request;

		this.t = new StockTableItem("DP");
		this.form = new Form("DP");
		TextField clientName = new TextField("Client ", clientId,
				16, TextField.UNEDITABLE);

		String[] keys = { "LoginKey", "USBackOfficeId" };
		String[] values = { this.loginKey, this.clientId };

		// This replaces the request passed in; onResponse parses with this object and Summary
		// hands it on.
		this.request = new ServerRequest("ListMarginPositionNew", keys, values, "POST",
				this.login);

		this.request.execute(this);
	}

	public final void commandAction(Command command, Displayable d) {

		// Back empties the collections built in onResponse, pops the screen and drops the form and
		// table before a garbage collection hint.
		if (command == this.backCommand) {
			vectItems.removeAllElements();
			vectColumns.removeAllElements();
			htableItemMap.clear();
			this.login.popScreen();
			this.form.deleteAll();
			this.form = null;
			this.t = null;
			System.gc();
		}
		if (command == this.summaryCommand)
			new MarginPositionScreen2(loginKey, this.login, this.request);
		if (command == this.okCommand)
			this.login.popScreen();
	}

	public final void onResponse(ServerRequest request) {
		// Any status other than 200 shows nothing and leaves the current screen up.
		if (request.getResponseCode() == 200) {
			StringBuffer b;
			b = request.getResponseBody();
			// A leading '0' marks a table reply. An empty body makes charAt throw.
			if (b.charAt(0) == '0') {
				int i = 0;
				this.rows = this.request.parseTable(b.toString());

				this.form = new Form("My Margin");

				TextField clientName = new TextField("Client ", clientId,
						16, TextField.UNEDITABLE);

				// Create and add columns
				vectColumns = new Vector(columnNames.length);
				// Both sizes are rows.length - 2. With fewer than two rows the size is negative,
				// and the Vector and Hashtable constructors throw IllegalArgumentException.
				vectItems = new Vector(this.rows.length - 2);

				htableItemMap = new Hashtable(this.rows.length - 2);
				Column column = null;
				Selection selection = null;
				ContractRow contractRow = null;

				// capacity() here is columnNames.length, so exactly twelve columns are made,
				// indexed 0 to 11.
				for (i = 0; i < vectColumns.capacity(); i++) {
					column = new Column();
					column.text = columnNames[i];
					column.index = i;
					column.width = -1;
					column.alignRight = "1";
					vectColumns.addElement(column);
				}

				String temp = "";
				// Create and add items
				for (i = 10; i < vectItems.capacity(); i++) {
					// The key is "0" plus i + 1, for example "011" for i = 10. The same string is
					// the Selection symbol and the map key, which links a table row to its values.
					temp = "0" + (new Integer(i + 1)).toString();
					contractRow = new ContractRow();
					contractRow.values = new String[vectColumns.size()];
					for (int j = 0; j < vectColumns.size(); j++) {
						contractRow.values[j] = rows[i + 1][j + 1];
					}
					selection = new Selection();
					selection.symbol = temp;
					vectItems.addElement(selection);
					htableItemMap.put(temp, contractRow);
				}
				htableItemMap.keys();

				t = new StockTableItem();

				t.setMinContentWidth(form.getWidth());
				t.setMinContentHeight(form.getHeight() - 20);

				t.setRowHeight(5);
				t.useWideInset(3);
				t.disableColorChanges(false);
				t.enableRightAlign(true);

				// Set items and columns to the table
				t.setColumns(vectColumns);
				t.setStocks(vectItems);
				t.setQuoteData(htableItemMap);

				form.append(t);

				this.backCommand = new Command("Back", Command.SCREEN, 1);
				this.form.addCommand(backCommand);

				this.summaryCommand = new Command("Summary", Command.SCREEN,
						1);
				this.form.addCommand(summaryCommand);
				this.form.setCommandListener(this);

				this.login.showScreen(this.form);

			} else {
				// The message is the body without its first two and last two characters; a
				// 10-character body yields characters 2 to 7. A body shorter than four characters
				// makes substring throw.
				String s = b.toString().substring(2, b.length() - 2);
				String msg = s;
				alert = new Alert("ALERT", msg, null, null);
				alert.setTimeout(Alert.FOREVER);

				this.okCommand = new Command("OK", Command.OK, 1);

				alert.addCommand(this.okCommand);
				// Back exists only once a list has been shown
				if (this.backCommand != null)
					alert.addCommand(this.backCommand);
				alert.setCommandListener(this);

				this.login.showScreen(this.alert);

			}
		}
	}

}
