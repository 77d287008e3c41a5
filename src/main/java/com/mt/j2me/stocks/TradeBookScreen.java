/*
 * Requests the trade list as soon as the object is created. On a successful reply it builds a grid
 * from the parsed table through GridFactory and shows it on a new form. The parsed header row
 * gives the column and trade counts, row 1 the labels, row 3 the widths, and trade rows start at
 * index 5. Refresh pops the form and requests again, Back clears the collections and pops the
 * form, and OK dismisses an error alert.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.GridFactory;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TradeBookScreen implements ResponseListener, CommandListener {

	private Form				form;
	private Vector				rows			= null;
	private Vector				tradeEntries				= null;
	private Hashtable			tradesByKey	= null;
	private String				loginKey;
	private Command				okCommand;
	private Command				refreshCommand;
	private Command				backCommand;
	private Login				login;
	private ServerRequest		request;
	private String[][]			data;
	private StockTableItem					table;

	public TradeBookScreen( String userName, String LoginKey, Login lg,	ServerRequest req) {
		login = lg;
		loginKey = LoginKey;
		request = req;
		// The request starts in the constructor, so apart from the progress form nothing is shown
		// until the reply arrives.
		fetchTrades();

	}

	private void fetchTrades() {
		String[] paramName = new String[] { "LoginKey" };
		String[] paramValue = new String[] { loginKey };
		request = new ServerRequest("ListTrade", paramName, paramValue, "POST", login);
		request.execute(this);

	}

	public final void onResponse( ServerRequest response) {
		if (response.getResponseCode() == 200) {

			StringBuffer temp = response.getResponseBody();
			if (temp.charAt(0) == '0') {
				data = request.parseTable(temp.toString());

				// Handle successful call
				form = new Form("My Trade Book");

				// Header row: data[0][3] counts the columns, the id in column 0 among them, and
				// data[0][4] gives the trade count. Labels are read from data[1] and widths from
				// data[3], starting at index 1.
				rows = new Vector(Integer.parseInt(data[0][3]) - 1);
				tradeEntries = new Vector(Integer.parseInt(data[0][4]));
				tradesByKey = new Hashtable(Integer.parseInt(data[0][4]));

				String key="";
				ContractRow quote=null;
				Selection stock=null;
				Column column = null;
				// For example, data[0][3] = "6" gives five columns, read from indexes 1 to 5.
				for (int i = 1; i <= rows.capacity(); i++) {
					column = new Column();
					column.text = data[1][i];
					column.index = i;
					column.width = Integer.parseInt(data[3][i]);
					column.alignRight = "1";
					rows.addElement(column);
				}
				for (int i = 0; i < Integer.parseInt(data[0][4]); i++) {

					// Keys are "0" plus the one-based trade number: "01", "02", and "010" for the
					// tenth trade.
					key = "0" + (new Integer(i + 1)).toString();
					quote = new ContractRow();
					quote.values = new String[rows.size()];
					for (int m = 0; m < rows.size(); m++) {
						// Trade i is read from data[i + 5], so trade 0 comes from data[5], cells 1
						// onward.
						quote.values[m] = data[i + 1 + 4][m + 1];

					}
					stock = new Selection();
					stock.symbol = key;

					tradeEntries.addElement(stock);
					tradesByKey.put(key, quote);
				}
				table = new StockTableItem();
				// The grid from GridFactory replaces the empty table created on the line above.
				table = new GridFactory().createGrid(form.getWidth(),form.getHeight() - 20,rows,tradeEntries,tradesByKey);

				form.append(table);
				refreshCommand = new Command("Refresh", Command.SCREEN, 1);
		    	backCommand  = new Command("Back", Command.EXIT, 0);
				form.addCommand(refreshCommand);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				
				login.showScreen(form);
				// The table is refreshed only after the form has been shown.
				table.refreshTable();

			} else {
				// The first two and last two characters are removed, so "1|No trades|~" gives "No
				// trades".
				String errormsg = temp.toString().substring(2,
						temp.length() - 2);
				Alert alert = new Alert("ALERT", errormsg, null, null);
				alert.setTimeout(Alert.FOREVER);

				okCommand = new Command("OK", Command.OK, 1);
				alert.addCommand(okCommand);
				alert.setCommandListener(this);
				login.showScreen(alert);

			}
		}
}


	public final void commandAction( Command c, Displayable s) {
		if (c == backCommand) {
			
			// backCommand is created only after a successful load, so these collections exist
			// whenever it fires.
			tradeEntries.removeAllElements();
			rows.removeAllElements();
			tradesByKey.clear();
			login.popScreen();
			form.deleteAll();
			form=null;
			table=null;
			System.gc();
		
		}
		else if (c == refreshCommand) {
			// Refresh pops this form first; the new reply then pushes a fresh one.
			login.popScreen();
			fetchTrades();
		}
		// This is a separate if rather than an else, but a command can match at most one of the
		// three.
		if (c == okCommand) {
			login.popScreen();
		}
	}
}
