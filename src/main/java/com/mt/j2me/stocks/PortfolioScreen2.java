/*
 * Drives a portfolio feature over several forms: a selection form sends a list request, the parsed
 * table is shown with Add/Modify/Delete Script commands, and Modify or Delete first fetches the
 * matching script rows before editing or removing one. Every server call goes through a
 * ServerRequest that answers in onResponse. Before each request exactly one of loadingPortfolio,
 * searching and awaitingSave is set, and onResponse picks its branch in that order. After a save,
 * the response handler pops the edit screen, and the alert's OK pops the old list and reruns Show,
 * so the list is reloaded.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ColorStyle;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.Selection;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PortfolioScreen2 implements ResponseListener, CommandListener {

	/**
	 * Set by the Add, Modify save and Delete requests; onResponse then pops the current form, and
	 * OK on the resulting alert also pops the stale list and reruns Show.
	 */
	private boolean awaitingSave = false;

	/** Set while a script search request is pending. */
	private boolean searching = false;

	/** Set while the portfolio list request is pending. */
	private boolean loadingPortfolio = false;

	/** Set after a modify request so that Back leaves two screens. */
	private boolean editingScript = false;

	/** exchangeIndex*/
	private int exchangeIndex = 0;

	/** addScriptForm*/
	private Form addScriptForm;

	/** modifyScriptForm*/
	private Form modifyScriptForm;

	/** mainForm*/
	private Form mainForm;

	/** resultForm*/
	private Form resultForm;

	/** exchangeChoice*/
	private ChoiceGroup exchangeChoice;

	/** scriptExchangeChoice*/
	private ChoiceGroup scriptExchangeChoice;

	/** marketChoice*/
	private ChoiceGroup marketChoice;

	/** portfolioTypeChoice*/
	private ChoiceGroup portfolioTypeChoice;

	/** seriesChoice*/
	private ChoiceGroup seriesChoice;

	/** buySellChoice*/
	private ChoiceGroup buySellChoice;

	/** today*/
	private Date today;

	/** fromDateField*/
	private DateField fromDateField;

	/** toDateField*/
	private DateField toDateField;

	/** transactionDateField*/
	private DateField transactionDateField;

	/** showCommand*/
	private Command showCommand;

	/** okCommand*/
	private Command okCommand;

	/** backCommand*/
	private Command backCommand;

	/** modifyCommand*/
	private Command modifyCommand;

	/** deleteCommand*/
	private Command deleteCommand;

	/** backFromResultCommand*/
	private Command backFromResultCommand;

	/** addScriptCommand*/
	private Command addScriptCommand;

	/** modifyScriptCommand*/
	private Command modifyScriptCommand;

	/** deleteScriptCommand*/
	private Command deleteScriptCommand;

	/** saveModifyCommand*/
	private Command saveModifyCommand;

	/** To differentiate between the delete script and modify script portfolio results*/
	private boolean deleteMode = false;

	/** modifyMode*/
	private boolean modifyMode = false;

	/** addCommand*/
	private Command addCommand;

	/** request*/
	private ServerRequest request;

	/** loginKey*/
	private String loginKey;
	
	/** holdings*/
	private String[][] holdings;

	/** scripts*/
	private String[][] scripts;

	/** parsedResponse*/
	private String[][] parsedResponse;

	/** headerColumns*/
	private Vector headerColumns = null;

	/** rowData*/
	private Hashtable rowData = null;

	/** portfolioTable*/
	private StockTableItem portfolioTable;

	/** scriptTable*/
	private StockTableItem scriptTable;

	/** userId*/
	private String userId;

	/** symbolField*/
	private TextField symbolField;

	/** quantityField*/
	private TextField quantityField;

	/** priceField*/
	private TextField priceField;

	/** exchangeField*/
	private TextField exchangeField;

	/** buySellField*/
	private TextField buySellField;

	/** seriesField*/
	private TextField seriesField;

	/** transactionDateField2*/
	private TextField transactionDateField2;

	/**
	 * One Selection per holdings data row; its symbol is "0" plus the row's index in holdings,
	 * e.g. "05" for the first data row, and Integer.parseInt turns it back into that index.
	 */
	private Vector holdingsList = null;

	/**
	 * Built as holdingsList is, but over the scripts table returned by the search request.
	 */
	private Vector scriptsList = null;

	private Login login;
	
	/**
	 * Column 0 of the script row being modified; it is kept here because saveModifyCommand sends
	 * it as CPFID after the form has replaced the table screen.
	 */
	private String cpfId = "";
	
	/**
	 * Constructor.
	 * 
	 * @param loginKey the login key
	 */
	public PortfolioScreen2(String loginKey, Login login1) {
		this.login = login1;
		this.loginKey = loginKey;
		// Sent as USBackOfficeId and USERID in the requests below.
		userId = login.loginName.toString();
		String[] headers =
			{ "Symbol", "Total Qty", "Avg Rate", "CMP", "% Change", "Total Value",
				"Market Value", "Realized P/L", "UnRealized P/L", "UnRealized P/L %" };
		int[] columnWidths = { 50, 50, 50, 50, 50, 80, 50, 50, 50, 50 };
		mainForm = new Form("My PortFolio");
		showCommand = new Command("Show", Command.SCREEN, 1);
		backCommand = new Command("Back", Command.SCREEN, 2);
		backFromResultCommand = new Command("Back", Command.SCREEN, 2);
		today = new Date();
		String[] languages = PortfolioScreen2.getExchangeOptions(true);
		exchangeChoice = new ChoiceGroup("Exchange", Choice.POPUP, languages, null);
		// Index 2 is "All", so Show sends exchange 3 unless the user picks BSE or NSE.
		exchangeChoice.setSelectedIndex(2, true);
		
		mainForm.append(exchangeChoice);
		marketChoice = new ChoiceGroup("Market", Choice.POPUP,
			new String[] { "Cash", "Future", "Option" }, null);
		mainForm.append(marketChoice);
		portfolioTypeChoice =
			new ChoiceGroup("Portfolio Type", Choice.POPUP, new String[] {
				"Current Holding", "Zero Holding", "Negative Holding" }, null);
		mainForm.append(portfolioTypeChoice);
		fromDateField = new DateField("From Date:", DateField.DATE);
		fromDateField.setDate(today);
		mainForm.append(fromDateField);
		toDateField = new DateField("To Date:", DateField.DATE);
		toDateField.setDate(today);
		mainForm.append(toDateField);
		mainForm.addCommand(showCommand);
		mainForm.addCommand(backCommand);
		mainForm.setCommandListener(this);
		login.showScreen(mainForm);
	}

	/**
	 * Handles Commands.
	 * 
	 * @param c the command
	 * @param d the display
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// The first popScreen dismisses the alert itself.
			login.popScreen();
			if (awaitingSave) {
				// after a save, leave the old list and reload it
				login.popScreen();
				commandAction(showCommand, d);
			}
		}
		if(c == showCommand) {
			// Index + 1 gives 1 for BSE, 2 for NSE and 3 for All; the value is kept for
			// searchPortfolio and for the exchange-3 checks on Modify and Delete.
			exchangeIndex = exchangeChoice.getSelectedIndex() + 1;
			String[] headerNames =
				{ "LoginKey", "Market", "exchange", "portfolio", "USBackOfficeId",
					"txtFromDate", "txtToDate" };
			String[] headerValues =
				{ loginKey, new Integer(marketChoice.getSelectedIndex() + 1).toString(),
					"" + exchangeIndex,
					new Integer(portfolioTypeChoice.getSelectedIndex() + 1).toString(),
					userId, PortfolioScreen2.formatDate(fromDateField.getDate()),
					PortfolioScreen2.formatDate(toDateField.getDate()) };
			// Only loadingPortfolio is set, so onResponse builds the holdings table from the
			// reply.
			loadingPortfolio = true;
			awaitingSave = false;
			searching = false;
			request =
				new ServerRequest("ListCustomPortfolio", headerNames, headerValues, "POST", login);
			request.execute(this);
		} else if(c == backCommand) {
			login.popScreen();
		} else if(c == backFromResultCommand) {
			login.popScreen();
			// editingScript is set only by a Modify save, whose reload is pushed over the old
			// holdings list, so Back must pop that list too.
			if(editingScript) {
				login.popScreen();
			}
		} else if(c == addScriptCommand) {
			editingScript = false;
			addScriptForm = new Form("Add Script");
			// A two-option chooser of its own: index + 1 gives BSE 1 or NSE 2.
			scriptExchangeChoice = new ChoiceGroup("Exchange", Choice.POPUP,
				PortfolioScreen2.getExchangeOptions(false), null);
			// Index 1 preselects NSE.
			scriptExchangeChoice.setSelectedIndex(1, true);
			addScriptForm.append(scriptExchangeChoice);
			symbolField = new TextField("Symbol      ", "", 16, TextField.ANY);
			addScriptForm.append(symbolField);
			seriesChoice = new ChoiceGroup("Series      ", Choice.POPUP, new String[] {
				"EQ", "BE" }, null);
			seriesChoice.setSelectedIndex(0, true);
			addScriptForm.append(seriesChoice);
			buySellChoice =
				new ChoiceGroup("Buy / Sell  ", Choice.POPUP,
					new String[] { "Buy", "Sell" }, null);
			buySellChoice.setSelectedIndex(0, true);
			addScriptForm.append(buySellChoice);
			quantityField = new TextField("Quantity     ", "", 12, TextField.NUMERIC);
			addScriptForm.append(quantityField);
			priceField = new TextField("Price           ", "", 16, TextField.DECIMAL);
			addScriptForm.append(priceField);
			transactionDateField = new DateField("Transaction Date", DateField.DATE);
			transactionDateField.setDate(today);
			addScriptForm.append(transactionDateField);
			addCommand = new Command("Add", Command.SCREEN, 1);
			addScriptForm.addCommand(addCommand);
			addScriptForm.addCommand(backCommand);
			addScriptForm.setCommandListener(this);
			login.showScreen(addScriptForm);
		} else if(c == modifyScriptCommand) {
			editingScript = false;
			// Exchange 3 means the list was loaded with "All"; the search needs a single exchange,
			// so the user is sent back to choose one.
			if(exchangeIndex == 3) {
				// results of all exchange cannot be modified.
				showAlert("ALERT",
					"For modify the script please select exchange NSE or BSE from selection form.");
				return;
			}
			// Table rows appear to count from 1, so selected row r maps to element r - 1; e.g. row
			// 1 gives the "05" entry, the first data row of holdings.
			Selection temp =
				(Selection) holdingsList.elementAt(portfolioTable.getSelectedRow() - 1);
			int index = Integer.parseInt(temp.symbol);
			modifyMode = true;
			deleteMode = false;
			// The mode flags set here decide which command showScripts adds once the search reply
			// arrives.
			searchPortfolio();
		} else if(c == deleteScriptCommand) {
			editingScript = false;
			if(exchangeIndex == 3) {
				// results of all exchange cannot be modified.
				showAlert("ALERT",
					"Please select exchange either BSE or NSE");
				return;
			}
			Selection temp =
				(Selection) holdingsList.elementAt(portfolioTable.getSelectedRow() - 1);
			int index = Integer.parseInt(temp.symbol);
			deleteMode = true;
			modifyMode = false;
			searchPortfolio();
		} else if(c == addCommand) {
			editingScript = false;
			String[] headerNames =
				{ "LoginKey", "EXCHANGE", "MARKET", "SYMBOL", "SERIES", "INST_TYPE", "EXPIRY_DATE",
					"STRIKEPRICE", "OPT_TYPE", "TOKEN", "USERID", "BUY_SELL", "QUANTITY", "PRICE",
					"SAUDADATE" };
			String[] headerValues = null;
			String series = "";
			// Index 0 is EQ and index 1 is BE, matching the seriesChoice options.
			if(seriesChoice.getSelectedIndex() == 0) {
				series = "EQ";
			} else {
				series = "BE";
			}
			// Empty text or exactly "0" is rejected; "00" or "0.0" passes. queueAlert shows the
			// alert, so OK's popScreen returns to this form, and awaitingSave is false so nothing
			// reloads.
			if(symbolField.getString() == null || symbolField.getString().equals("")
				|| symbolField.getString().equals("0")) {
				awaitingSave = false;
				queueAlert("ALERT", "Please Enter Symbol");
				return;
			}
			if(quantityField.getString() == null || quantityField.getString().equals("")
				|| quantityField.getString().equals("0")) {
				awaitingSave = false;
				queueAlert("ALERT", "Please Enter Quantity");
				return;
			}
			if(priceField.getString() == null || priceField.getString().equals("")
				|| priceField.getString().equals("0")) {
				awaitingSave = false;
				queueAlert("ALERT", "Please Enter Price");
				return;
			}
			// Exchange, symbol, series, side (1 Buy, 2 Sell), quantity, price and date come from
			// the form; the other fields are sent as fixed values.
			headerValues =
				new String[] { loginKey, new Integer(scriptExchangeChoice.getSelectedIndex() + 1).toString(),
					"1", symbolField.getString(), series.toString(), "1", "00", "1", "1", "0",
					userId.toString(), new Integer(buySellChoice.getSelectedIndex() + 1).toString(),
					quantityField.getString(), priceField.getString(),
					PortfolioScreen2.formatDate(transactionDateField.getDate()) };
			loadingPortfolio = false;
			awaitingSave = true;
			searching = false;
			request =
				new ServerRequest("AddPortfolioScript", headerNames, headerValues, "POST", login);
			request.execute(this);
		} else if(c == modifyCommand) {
			editingScript = false;
			Selection temp =
				(Selection) scriptsList.elementAt(scriptTable.getSelectedRow() - 1);
			int index = Integer.parseInt(temp.symbol);
			// Columns read from the script row: 0 id, 1 symbol, 2 series, 3 exchange, 4 quantity,
			// 5 price, 8 transaction date and 9 side code.
			String[] script = scripts[index];
			modifyScriptForm = new Form("Modify Script");
			cpfId = script[0];
			exchangeField = new TextField("Exchange   ", script[3], 12, TextField.UNEDITABLE);
			modifyScriptForm.append(exchangeField);
			symbolField = new TextField("Symbol       ", script[1], 12, TextField.UNEDITABLE);
			modifyScriptForm.append(symbolField);
			seriesField = new TextField("Series         ", script[2], 12, TextField.UNEDITABLE);
			modifyScriptForm.append(seriesField);
			// buySellField is reassigned only for the codes "1" and "2"; any other code leaves the
			// field from an earlier form in place.
			if(script[9].equalsIgnoreCase("1")){
				buySellField = new TextField("Buy / Sell     ", "Buy", 12, TextField.UNEDITABLE);
			}else if(script[9].equalsIgnoreCase("2")){
				buySellField = new TextField("Buy / Sell      ", "Sell", 12, TextField.UNEDITABLE);
			}
			modifyScriptForm.append(buySellField);
			// Only quantity and price are editable, and these are the only values the save request
			// sends besides the key and id.
			quantityField = new TextField("Quantity      ", script[4], 12, TextField.NUMERIC);
			modifyScriptForm.append(quantityField);
			priceField = new TextField("Price            ", script[5], 16, TextField.DECIMAL);
			modifyScriptForm.append(priceField);
			transactionDateField2 =
				new TextField("Transaction Date   ", script[8], 12, TextField.UNEDITABLE);
			modifyScriptForm.append(transactionDateField2);
			saveModifyCommand = new Command("Modify", Command.SCREEN, 1);
			modifyScriptForm.addCommand(saveModifyCommand);
			modifyScriptForm.addCommand(backCommand);
			modifyScriptForm.setCommandListener(this);
			login.showScreen(modifyScriptForm);
		} else if(c == saveModifyCommand) {
			// Set before validation, so it also stays set when the save is rejected for an empty
			// field.
			editingScript = true;
			String[] headerNames = { "LoginKey", "QUANTITY", "PRICE", "CPFID" };
			if(quantityField.getString() == null || quantityField.getString().equals("")
				|| quantityField.getString().equals("0")) {
				awaitingSave = false;
				queueAlert("ALERT", "Please Enter Quantity");
				return;
			}
			if(priceField.getString() == null || priceField.getString().equals("")
				|| priceField.getString().equals("0")) {
				awaitingSave = false;
				queueAlert("ALERT", "Please Enter Price");
				return;
			}
			String[] headerValues =
				new String[] { loginKey, quantityField.getString(), priceField.getString(),
					cpfId };
			loadingPortfolio = false;
			awaitingSave = true;
			searching = false;
			request =
				new ServerRequest("EditPortfolioScript", headerNames, headerValues, "POST", login);
			request.execute(this);
		} else if(c == deleteCommand) {
			editingScript = false;
			Selection temp =
				(Selection) scriptsList.elementAt(scriptTable.getSelectedRow() - 1);
			int index = Integer.parseInt(temp.symbol);
			String[] headerNames = { "LoginKey", "CPFId" };
			// Column 0 is the same id that a Modify sends as CPFID.
			String[] headerValues = new String[] { loginKey, scripts[index][0].toString() };
			loadingPortfolio = false;
			awaitingSave = true;
			searching = false;
			request =
				new ServerRequest("DeletePortfolioScript", headerNames, headerValues, "POST", login);
			request.execute(this);
		}
	}

	/**
	 * Searches the portfolio.
	 */
	private void searchPortfolio() {
		// Sends the symbol in column 1 of the selected holdings row as newsymbol, with market and
		// portfolio fixed at "1", to fetch that symbol's individual script entries.
		Selection temp =
			(Selection) holdingsList.elementAt(portfolioTable.getSelectedRow() - 1);
		int index = Integer.parseInt(temp.symbol);
		//parse out search parameters
		String[] headerNames =
			{ "LoginKey", "exchange", "Market", "portfolio", "USBackOfficeId",
				"txtFromDate", "txtToDate", "newsymbol" };
		String[] headerValues =
			new String[] { loginKey, "" + exchangeIndex, "1", "1", userId.toString(),
				PortfolioScreen2.formatDate(fromDateField.getDate()),
				PortfolioScreen2.formatDate(toDateField.getDate()),
				holdings[index][1].toString() };
		loadingPortfolio = false;
		awaitingSave = false;
		searching = true;
		request =
			new ServerRequest("SearchPortfolioScript", headerNames, headerValues, "POST", login);
		request.execute(this);
	}

	/**
	 * The order matters: a selected index + 1 is sent as the exchange code, so BSE is 1, NSE 2 and
	 * All 3.
	 */
	private static String[] getExchangeOptions(boolean showAll) {
		String[] out;
		if(showAll)
			out = new String[] { "BSE", "NSE", "All" };
		else
			out = new String[] { "BSE", "NSE" };
		return out;
	}

	/**
	 * Handles the response from the server and updates.
	 * 
	 * @param response the response
	 */
	public final void onResponse(ServerRequest response) {
		// Replies with any other HTTP code are ignored, and the pending flag stays set until the
		// next request resets it.
		if(response.getResponseCode() == HttpConnection.HTTP_OK) {
			StringBuffer out = response.getResponseBody();
			if(loadingPortfolio) {
				loadingPortfolio = false;
				// A leading '0' marks a table reply, which parseTable splits into rows of columns.
				if(out.charAt(0) == '0') {
					parsedResponse = request.parseTable(out.toString());
					holdings = new String[Integer.parseInt(parsedResponse[0][2]) + 6][Integer
						.parseInt(parsedResponse[0][3])];
					for(int i = 0; i < holdings.length; i++)
						for(int j = 0; j < parsedResponse[i].length; j++) {
							holdings[i][j] = parsedResponse[i][j];
						}
					holdings = request.parseTable(out.toString());
					resultForm = new Form("My PortFolio");
					// Row 0 carries metadata: column 2 is the data row count and column 3 the
					// column count; row 1 holds the header names and row 3 the column widths.
					headerColumns = new Vector(Integer.parseInt(holdings[0][3]) - 1);
					holdingsList = new Vector(Integer.parseInt(holdings[0][2]));
					rowData = new Hashtable(Integer.parseInt(holdings[0][2]));
					ContractRow row = null;
					Column column = null;
					Selection tempStock = null;
					int len = 1;
					String temp = "";
					// Vector capacity is used as the loop bound; columns 1 to count - 1 become
					// headers, so column 0 is never shown.
					for(int i = 1; i < headerColumns.capacity() + 1; i++) {
						column = new Column();
						column.text = holdings[1][i];
						column.index = i;
						column.width = Integer.parseInt(holdings[3][i]);
						column.alignRight = "1";
						headerColumns.addElement(column);
					}
					// Data rows start at holdings[5]; e.g. with a row count of 3, rows 5, 6 and 7
					// are keyed "05", "06" and "07", and each key maps to its ContractRow in
					// rowData.
					for(int i = 4; i < holdingsList.capacity() + 4; i++) {
						temp = new StringBuffer().append("0").append(new Integer(i + 1).toString())
							.toString();
						row = new ContractRow();
						row.values = new String[headerColumns.size()];
						for(int v = 0; v < headerColumns.size(); v++) {
							// len is 1, so row values are read from column 1 onward and line up
							// with the headers built above.
							row.values[v] = holdings[i + 1][v + len];
						}
						tempStock = new Selection();
						tempStock.symbol = temp;
						holdingsList.addElement(tempStock);
						rowData.put(temp, row);
					}
					portfolioTable = new StockTableItem();
					portfolioTable.setMinContentWidth(resultForm.getWidth());
					portfolioTable.setMinContentHeight(resultForm.getHeight() - 20);
					portfolioTable.setRowHeight(5);
					portfolioTable.useWideInset(3);
					
					portfolioTable.disableColorChanges(false);
					portfolioTable.enableRightAlign(true);
					portfolioTable.setHeaderStyle(new ColorStyle(0x008000, 0xffffff, 0x008000));
					portfolioTable.cursorColor = 0xff0000;
					portfolioTable.setColumns(headerColumns);
					portfolioTable.setStocks(holdingsList);
					portfolioTable.setQuoteData(rowData);
					resultForm.append(portfolioTable);
					addScriptCommand = new Command("Add Script", Command.SCREEN, 1);
					modifyScriptCommand = new Command("Modify Script", Command.SCREEN, 1);
					deleteScriptCommand = new Command("Delete Script", Command.SCREEN, 1);
					resultForm.addCommand(addScriptCommand);
					resultForm.addCommand(modifyScriptCommand);
					resultForm.addCommand(deleteScriptCommand);
					resultForm.addCommand(backFromResultCommand);
					resultForm.setCommandListener(this);
					login.showScreen(resultForm);
				} else
					if(out.charAt(2) == 'N') {
						showAlert("ALERT", "No Records Available");
					} else {
						showAlert("ALERT", out.toString().substring(2, (out.length() - 2)));
					}
			} else if(searching) {
				searching = false;
				if(out.charAt(0) == '0') {
					scripts = null;
					scripts = request.parseTable(out.toString());
					showScripts();
				} else {
					showAlert("ALERT", out.toString().substring(2, (out.length() - 2)));
				}
			} else if(awaitingSave) {
				login.popScreen();
				showAlert("ALERT", out.toString().substring(2, (out.length() - 2)));
			}
		}
	}

	/**
	 * Shows the scripts.
	 */
	private void showScripts() {
		resultForm = new Form("My PortFolio");
		// The column count is used as is here, with headers taken from column 0 and width -1,
		// while the row values below are read from column 1 onward.
		headerColumns = new Vector(Integer.parseInt(scripts[0][3]));
		scriptsList = new Vector(Integer.parseInt(scripts[0][2]));
		rowData = new Hashtable(Integer.parseInt(scripts[0][2]));
		ContractRow row = null;
		Column column = null;
		Selection tempStock = null;
		String temp = "";
		for(int i = 0; i < headerColumns.capacity(); i++) {
			column = new Column();
			column.text = scripts[1][i];
			column.index = i;
			column.width = -1;
			column.alignRight = "1";
			headerColumns.addElement(column);
		}
		// The same key scheme as the holdings table: "05" is scripts[5], which modifyCommand and
		// deleteCommand parse back to index the scripts array.
		for(int i = 4; i < scriptsList.capacity() + 4; i++) {
			temp = new StringBuffer().append("0").append(new Integer(i + 1).toString()).toString();
			row = new ContractRow();
			row.values = new String[headerColumns.size()];
			for(int v = 0; v < headerColumns.size(); v++) {
				row.values[v] = scripts[i + 1][v + 1];
			}
			tempStock = new Selection();
			tempStock.symbol = temp;
			scriptsList.addElement(tempStock);
			rowData.put(temp, row);
		}
		scriptTable = new StockTableItem();
		scriptTable.setMinContentWidth(resultForm.getWidth());
		scriptTable.setMinContentHeight(resultForm.getHeight() - 20);
		scriptTable.setRowHeight(5);
		scriptTable.useWideInset(3);
		scriptTable.disableColorChanges(false);
		scriptTable.enableRightAlign(true);
		scriptTable.setHeaderStyle(new ColorStyle(0x008000, 0xffffff, 0x008000));
		scriptTable.cursorColor = 0xff0000;
		scriptTable.setColumns(headerColumns);
		scriptTable.setStocks(scriptsList);
		scriptTable.setQuoteData(rowData);
		resultForm.append(scriptTable);
		// Only the command for the mode chosen on the holdings screen is added, so one search
		// reply serves both Modify and Delete.
		if(modifyMode) {
			modifyCommand = new Command("Modify", Command.SCREEN, 1);
			resultForm.addCommand(modifyCommand);
		} else if(deleteMode) {
			deleteCommand = new Command("Delete", Command.SCREEN, 1);
			resultForm.addCommand(deleteCommand);
		}
		resultForm.addCommand(backFromResultCommand);
		resultForm.setCommandListener(this);
		login.showScreen(resultForm);
	}

	/**
	 * Shows an alert with the given title and text.
	 * 
	 * @param title the title
	 * @param text the text
	 */
	private void showAlert(String title, String text) {
		Alert alert = new Alert(title, text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// A new okCommand is stored on every call, and commandAction matches by reference, so only
		// the latest alert's OK is recognized.
		okCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);
		login.showScreen(alert);
	}

	/**
	 * Queues an alert to be shown.
	 * 
	 * @param title the title
	 * @param text the text
	 */
	private void queueAlert(String title, String text) {
		// Shown as showAlert shows its alert. OK's popScreen then returns to the form that raised
		// the alert.
		Alert alert = new Alert(title, text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		okCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);
		login.showScreen(alert);
	}

	/**
	 * Formats a date as day-month-year.
	 * 
	 * @param date the date
	 * @return the formatted date
	 */
	private static String formatDate(Date date) {
		// Copies the instant into a default-zone Calendar and joins day, month and year with
		// dashes, with no zero padding.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(date.getTime()));
		// Calendar.MONTH is zero-based, so a stored 2 is sent as 3.
		int month = cal.get(Calendar.MONTH) + 1;
		return cal.get(Calendar.DAY_OF_MONTH) + "-" + month + "-" + cal.get(Calendar.YEAR);
	}
}
