/*
 * Shows a filter form with user, exchange, market, portfolio type and date range. Refresh checks
 * the dates and posts a ListCustomPortfolio request. ServerRequest.parseTable splits the reply
 * into a grid, which is shown on a new form. Three collections feed the grid: rows holds column
 * descriptors, positions holds Selection entries whose symbol is a key, and positionsByKey maps
 * each key to a ContractRow of cell values. All alerts share one OK handler, and OK and Back each
 * pop one screen from Login's stack.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PortfolioScreen implements ResponseListener, CommandListener {

	private Form				form;
	private Command refreshCommand=null,modifyCommand=null,cancelCommand=null,cancelAllCommand=null,
	okCommand=null, backCommand=null;
	private Login				login;
	private ServerRequest		request;
	private Alert				alert			= null;
	private TextField clientField = null;
	/**
	 * Set from the login name in the constructor; later shown as the client on the result form and
	 * sent as the OEID parameter.
	 */
	private String				selectedOrderId	= "";
	private StockTableItem					table;
	private String[][]			data;
	private String              loginKey =null;
	private ChoiceGroup exchangeGroup = null, portfolioTypeGroup = null, marketGroup = null;
	private TextField fromDateField, toDateField, userField;
	/**
	 * These three collections are set only by a successful onResponse, so they stay null until one
	 * arrives; the Back handler depends on that.
	 */
	private Vector				rows			= null;
	private Vector				positions				= null;
	private Hashtable			positionsByKey	= null;
	/**
	 * There are ten headers, and their count fixes how many columns are built and how many values
	 * are copied from each data row.
	 */
	private String []columnNames = {"Symbol","Total Qty","Avg Rate","CMP","% Change","Total Value","Market Value","Realized P/L","UnRealized P/L","UnRealized P/L %"};
	
	public PortfolioScreen(String userName, String LoginKey, Login lg, ServerRequest req) {
			int[] columnWidth={50,50,50,50,50,80,50,50,50,50};
			loginKey = LoginKey;
			login = lg;
			selectedOrderId = login.loginName.toString();
			request = req;
			String exchanges[] = { "BSE", "NSE","NCDEX", "NMCE", "MCX" };
	    	String markettypes[] = { "Equity", "Derivatives","Commodities" };
	    	String portfolioTypes[] = { "Equity", "Futures", "Options","Commodities-Cash", "Commodities-Futures", "Commodities-Options" };
	    	int[][] exchangeMarketIndexes = { { 1, 1, 1 }, { 2, 1, 1 }, { 2, 2, 2 }, {2, 2, 3 }, {3, 3, 5 }, {4, 3, 5 }, {5, 3, 5 }};
			table = new StockTableItem("Portfolio");
			form = new Form("My Portfolio");
			refreshCommand  =new Command("Refresh", Command.SCREEN, 1);
			backCommand  = new Command("Back", Command.SCREEN, 2);
			form.addCommand(refreshCommand);
			form.addCommand(backCommand);
			form.setCommandListener(this);
			
			userField = new TextField("User              ", selectedOrderId, 16, TextField.UNEDITABLE);
			exchangeGroup = new ChoiceGroup("Exchange      ", Choice.POPUP);
			exchangeGroup.insert(0, "BSE", null);
			exchangeGroup.insert(1, "NSE", null);
			exchangeGroup.insert(2, "All", null);

			// "All" is preselected, and the index plus one is sent, so All is sent as exchange
			// "3".
			exchangeGroup.setSelectedIndex(2, true);
			marketGroup = new ChoiceGroup("Market          ", Choice.POPUP);
			marketGroup.insert(0, "Cash", null);
			marketGroup.insert(1, "Futures", null);
			marketGroup.insert(2, "Options", null);

			portfolioTypeGroup = new ChoiceGroup("Portolio Type    ", Choice.POPUP);
			portfolioTypeGroup.insert(0, "Current", null);
			portfolioTypeGroup.insert(1, "Zero", null);
			portfolioTypeGroup.insert(2, "Negative", null);
			fromDateField = new TextField("From Date(mm-dd-yyyy)     ", "", 12, TextField.ANY);			
			toDateField = new TextField("To Date(mm-dd-yyyy)          ", "", 12, TextField.ANY);

			form.append(userField);
			form.append(exchangeGroup);
			form.append(marketGroup);
			form.append(portfolioTypeGroup);
			form.append(fromDateField);
			form.append(toDateField);
			// The filter form is shown directly from the constructor.
			login.showScreen(form);
	}
	
	/**
	 * Makes a new OK command on every call and stores it in okCommand, so commandAction matches
	 * the OK of the most recent alert.
	 */
	private void showAlert(String title,String message){
		alert = new Alert(title, message, null, null);
		alert.setTimeout(Alert.FOREVER);
		okCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);
		
		login.showScreen(alert);
	}
	
	public final void commandAction( Command c, Displayable s) {
		if (c == okCommand) {
			login.popScreen();
	}
		else if (c == refreshCommand) 
		{
			// Selections are sent as one-based strings. For example, Futures at index 1 is sent as
			// "2".
			String market=new Integer(marketGroup.getSelectedIndex()+ 1).toString();
			String exchange=new Integer(exchangeGroup.getSelectedIndex()+ 1).toString();
			String portfolio=new Integer(portfolioTypeGroup.getSelectedIndex()+ 1).toString();
			String tmpUserId = userField.getString();
			String fromDate= fromDateField.getString();
			String toDate= toDateField.getString();
			// The dates are only checked for being empty; any other text is sent as typed.
			if (fromDate.equalsIgnoreCase("")) {
				showAlert("Date Error","   Please select From Date");
			} else if (toDate.equalsIgnoreCase("")) {
				showAlert("Date Error","    Please select To Date");
			} else {
				String[] paramName = new String[] { "LoginKey", "Market", "exchange", "portfolio", "USBackOfficeId","txtFromDate","txtToDate"};
				String[] paramValue = new String[] { loginKey, market, exchange, portfolio , tmpUserId, fromDate, toDate };
				// A fresh request replaces the one given to the constructor. Its reply comes back
				// on the request thread through onResponse.
				request = new ServerRequest("ListCustomPortfolio", paramName, paramValue, "POST", login);
				request.execute(this);
			}

		
		}else if (c == modifyCommand) {
			String[] paramName = new String[] { "LoginKey", "OEID" };
			String[] paramValue = new String[] { loginKey, selectedOrderId };
			markSelected();
			request = new ServerRequest("PreEditOrder", paramName, paramValue, "POST", login);
		} else if (c == cancelCommand) {

			Selection selectedPortfolio=null;
			// The selected table row is treated as one-based, so row 1 maps to positions element
			// 0.
			if(positions.size()>0)
				selectedPortfolio= (Selection)positions.elementAt(table.getSelectedRow() - 1);
			else
				return;
			String[] paramName = new String[] { "OEID", "OEROWSTATE", "rowcount", "LoginKey" };
			String[] paramValue = new String[] { new Integer(selectedPortfolio.exchange).toString() , new Integer(0).toString(), "1", loginKey };
			
		} else if (c == cancelAllCommand) {
			String[] paramName = new String[] { "LoginKey", "OEId", "OEID" };
		} else if (c == backCommand) {
			
			// the lists only exist once a portfolio has been loaded
			if (positions != null) {
				positions.removeAllElements();
				rows.removeAllElements();
				positionsByKey.clear();
			}
			login.popScreen();
		}

	}

	/**
	 * Acts only on HTTP 200. A body starting with '0' is a success table; any other body is an
	 * error message, shown with its first two and last two characters removed.
	 */
	public final void onResponse( ServerRequest response) {
		if (response.getResponseCode() == 200) {

			StringBuffer temp = response.getResponseBody();
			if (temp.charAt(0) == '0') {
				// parseTable is called on the request field, which is the object that issued this
				// reply.
				data = request.parseTable(temp.toString());
				
				// Handle successful call
				form = new Form("MyPortfolio");
				clientField = new TextField("Client ", selectedOrderId,16, TextField.UNEDITABLE);
				form.append(clientField);
				// Capacity is set to the ten header names, and the column loop below runs up to
				// that capacity.
				rows = new Vector(columnNames.length);
				// Capacity is the parsed row count minus two, and the data loop uses it as its
				// upper bound. A parse with fewer than two rows gives a negative capacity, and the
				// Vector constructor throws.
				positions = new Vector(data.length - 2);
				positionsByKey = new Hashtable(data.length - 2);

				String key = "";
				ContractRow quote = null;
				Selection stock = null;
				Column column = null;
			
				for (int i = 0; i < rows.capacity(); i++) {
					column = new Column();
					column.text = columnNames[i];
					column.index = i;
					column.width = -1;
					column.alignRight = "1";
					rows.addElement(column);
				}
				// Starts at i = 4 and reads data[i + 1]. For example, with 10 parsed rows the
				// capacity is 8, i runs from 4 to 7, rows data[5] to data[8] are read, and the
				// keys are "05" to "08". At i = 9 the key would be "010".
				for (int i = 4; i < positions.capacity(); i++) {

					key = "0" + (new Integer(i + 1)).toString();
					System.out.print("key: " + key + " ");
					quote = new ContractRow();
					quote.values = new String[rows.size()];
					for (int m = 0; m < rows.size(); m++) {
						// Reads cell m + 1 because column 0 is skipped, so each row needs at least
						// eleven cells or this line throws.
						quote.values[m] = data[i + 1][m + 1];
						System.out.print(" " + quote.values[m]);
					}
					stock = new Selection();
					stock.symbol = key;
					positions.addElement(stock);
					positionsByKey.put(key, quote);
				}
				positionsByKey.keys();

				

				// A new table replaces the one built in the constructor. It gets the columns, the
				// ordered keys and the key-to-cells map as three parallel inputs.
				table = new StockTableItem();
				table.setMinContentWidth(form.getWidth());
				table.setMinContentHeight(form.getHeight() - 20);
				table.setRowHeight(5);
				table.useWideInset(3);
				table.disableColorChanges(false);
				table.enableRightAlign(true);
				table.setColumns(rows);
				table.setStocks(positions);
				table.setQuoteData(positionsByKey);
			
				
				form.append(table);
				// New command objects replace the earlier ones, so the identity checks in
				// commandAction match the commands on this form.
				refreshCommand  =new Command("Refresh", Command.SCREEN, 1);
				modifyCommand = new Command("Modify", Command.SCREEN, 2);
				cancelCommand = new Command("Cancel", Command.SCREEN, 3);
				cancelAllCommand = new Command("Cancel All", Command.SCREEN, 4);
				Command helpCommand = new Command("Help", Command.SCREEN, 5);
				backCommand = new Command("Back", Command.SCREEN, 6);

				 form.addCommand(refreshCommand);
				 form.addCommand(modifyCommand);
				 form.addCommand(cancelCommand);
				 form.addCommand(cancelAllCommand);
				 form.addCommand(backCommand);
				 form.setCommandListener(this);

				login.showScreen(form);
				// over the list, so that its OK returns to it
				showAlert("","Data retrieved successfully.");

			} else {
				// For example, the body "1|No data|~" shows "No data". A body shorter than four
				// characters makes substring throw.
				showAlert("ALERT",temp.toString().substring(2,temp.length() - 2));
				
			}
		}
	}
	/**
	 * Finds the Selection for the selected row, using one-based rows, and compares its symbol with
	 * each non-null cell from column 4 onward. Returns early when there are no positions.
	 */
	private void markSelected() {
		
		Selection m = null;
		if(positions.size()>0)
		 m = (Selection) positions.elementAt(table.getSelectedRow() - 1);
		else
			return;
		
		for (int i = 0; i < data.length; i++) {
			for (int j = 4; j < data[0].length; j++) {
				if (data[i][j] != null) {

					data[i][j].equalsIgnoreCase(m.symbol.toString());
				}
			}
		}
	}

}
