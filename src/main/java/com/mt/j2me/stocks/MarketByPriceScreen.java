package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ColorStyle;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Selection;
import com.mt.j2me.stocks.callback.Listener;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Displays the market-by-price depth and detail tables
 * gathered from the server for a given stock.
 *
 */
public final class MarketByPriceScreen implements Listener, ResponseListener, CommandListener {

	/**
	 * Main form.
	 */
	private Form priceForm = null;

	/**
	 * Back button.
	 */
	private Command backCommand = null;

	/**
	 * Shows the detail table.
	 */
	private Command moreCommand = null;

	/**
	 * The primary login object used to communicate with the server.
	 */
	private Login login = null;

	/**
	 * The protocol type between the host and the server.
	 */
	private int socketMode = 1;

	/**
	 * The price depth table.
	 */
	private StockTableItem bidTable = null;

	/**
	 * The price depth rows.
	 */
	private Vector bidRows = null;

	/**
	 * The price depth columns.
	 */
	private Vector bidColumns = null;

	/**
	 * The price depth cells.
	 */
	private Hashtable bidCells = null;

	/**
	 * The detail table.
	 */
	private StockTableItem askTable = null;

	/**
	 * The detail rows.
	 */
	private Vector askRows = null;

	/**
	 * The detail columns.
	 */
	private Vector askColumns = null;

	/**
	 * The detail cell values.
	 */
	private Hashtable askCells = null;

	/**
	 * The market-by-price request.
	 */
	private ServerRequest request = null;

	/**
	 * The raw data for the quote.
	 */
	private String[][] data = null;

	/**
	 * Flag indicating whether the response from the server is the
	 * first response.
	 */
	private boolean firstResponse = true;

	/**
	 * Queued commands to execute.
	 */
	StringBuffer pendingCommands = null;

	/**
	 * Request keys.
	 */
	private String[] requestKeys = null;

	/**
	 * Request values.
	 */
	private String[] requestValues = null;

	/**
	 * Connection to the server.
	 */
	private ServerConnection connection = null;

	/**
	 * The calling market watch screen.
	 */
	private MarketWatchScreen progress = null;
	
	/**
     * Whether the detail table is shown.
     */
    private boolean inBidMode;

    /**
     * Response field positions for the price depth rows.
     */
    private int bidColumnIndexes[][] =
    {
        {21, 22, 37, 36},
        {24, 25, 40, 39},
        {27, 28, 43, 42},
        {30, 31, 46, 45},
        {33, 34, 49, 48}
    };

    /**
     * Update message field positions for the price depth rows.
     */
    private int askColumnIndexes[][] =
    {
        {15, 16, 31, 30},
        {18, 19, 34, 33},
        {21, 22, 37, 36},
        {24, 25, 40, 39},
        {27, 28, 43, 42}
    };

    /**
     * Labels of the detail values.
     */
    private String labels[] =
    {
        "Tot.B.Qty", "Tot.S.Qty", "LTQty", "LTP",
        "LT Time", "Avg.T.Prc", "Tot Ttd Qty", "Val(Lacs)",
        "Upd Time", "Change", "High", "Low",
        "Open", "Close", "Life High", "Life Low",
        "DPR(INR)"
    };

    /**
     * Response field positions for the detail values.
     */
    private int bidFieldIndexes[] =
    {
        51, 52, 18, 14,
        19, 20, 13, 62,
        61, 17, 55, 56,
        54, 53, 58, 57,
        63
    };

    /**
     * Update message field positions for the detail values.
     */
    private int askFieldIndexes[] =
    {
        45, 46, 12, 8,
        13, 14, 7, 53,
        59, 11, 49, 50,
        48, 47, 52, 51,
        61
    };

    /**
     * The client ID.
     */
    private String clientId = "";

	/**
	 * Constructor.
	 * 
	 * @param reqParams the request params
	 * @param reqValues the request values
	 * @param login the login object
	 * @param scrip the client ID
	 * @param socket the connection
	 * @param p the calling market watch screen
	 */
	public MarketByPriceScreen(String[] reqParams, String[] reqValues,
			Login login, String scrip,
			ServerConnection socket, MarketWatchScreen p) {
		// The request is sent first. Update packets then reach showMessage through this listener
		// and patch the tables built in onResponse.
		this.login = login;
		clientId = scrip;
		requestKeys = reqParams;
		requestValues = reqValues;
		request = new ServerRequest("GetMarketByPrice", requestKeys,
				requestValues, "POST", this.login);

		request.execute(this);
		
		connection = socket;
		connection.addListener(this);
        progress = p;
	}

	/**
	 * Show the new update message and re-render the list.
	 * 
	 * @param message the new update packet
	 */
	public final void showMessage(final String message) {
		String changestr = message.substring(0, 2);
		// Only packets starting with "60" are applied, and a packet must be at least two
		// characters long.
		if (changestr.equals("60")) {
			String changedata = message;
			int count = 0;
			int k = 0;
			String[] contractData = null;
			StringBuffer buff = new StringBuffer("");
			// The first pass counts separators to size the array, because n bars give n + 1
			// fields. For example, "60|a||b" splits into "60", "a", "" and "b".
			for (k = 0; k < changedata.length(); k++) {
				if (changedata.charAt(k) == '|')
					count++;
			}

			contractData = new String[count + 1];
			count = 0;
			k = 0;
			while (k < changedata.length()) {
				if (changedata.charAt(k) == '|') {
					contractData[count++] = buff.toString();
					buff = new StringBuffer();
				} else {
					buff = buff.append(new Character(changedata.charAt(k))
							.toString());
					// The last field has no trailing bar, so it is stored when the final character
					// is reached.
					if (k == changedata.length() - 1) {
						contractData[count++] = buff.toString();
					}
				}
				k++;
			}
			// a packet ending in a bar ends in an empty field
			if (contractData[contractData.length - 1] == null)
				contractData[contractData.length - 1] = "";

			// Patches the five depth rows, keyed "01" to "05". A blank field keeps the previous
			// value, so an update can change only part of a row.
			for (k = 0; k < 5; k++) {
				String symb = "0" + new Integer(k + 1).toString();
				ContractRow row = (ContractRow) bidCells.get(symb);
				for (int y = 0; y < 4; y++) {
					String colval = contractData[askColumnIndexes[k][y]]
							.trim();
					if (colval.length() > 0)
						row.values[y] = colval;
				}
				bidTable.updateRowValues(symb, row);
			}

			// Row k of the detail table holds labels 2k and 2k+1. With 17 labels, row 8 has only
			// index 16, and index 17 yields "", which leaves its value unchanged.
			for (k = 0; k < 9; k++) {
				String symb = "0" + new Integer(k + 1).toString();
				ContractRow row = (ContractRow) askCells.get(symb);
				int idx = k << 1;
				int ldx = idx + 1;
				String colval = idx < labels.length ? contractData[askFieldIndexes[idx]]
						: "";
				if (colval.length() > 0)
					row.values[1] = colval;

				colval = ldx < labels.length ? contractData[askFieldIndexes[ldx]]
						: "";
				if (colval.length() > 0)
					row.values[3] = colval;

				askTable.updateRowValues(symb, row);
			}
		}
	}

	/**
	 * Prepare the widgets for display.
	 * 
	 * @param req the server response
	 */
	public final void onResponse(ServerRequest req) {
		// Only the first successful response builds the tables. A reply that does not start with
		// '0' deactivates the calling screen and detaches the update listener.
		if (req.getResponseCode() == 200) {
			StringBuffer buf = req.getResponseBody();
			if (buf.charAt(0) == '0') {
				if (firstResponse) {
					data = request.parseTable(buf.toString());
					firstResponse = false;
					bidRows = new Vector(5);
					bidColumns = new Vector(4);
					bidCells = new Hashtable(12);
					bidColumns.addElement(new Column("Buy Qty", 80, 0, ""));
					bidColumns.addElement(new Column("Buy Pr", 80, 0, ""));
					bidColumns.addElement(new Column("Sell Pr", 80, 0, ""));
					bidColumns.addElement(new Column("Sell Qty", 80, 0, ""));
					for (int i = 0; i < 5; i++) {
						ContractRow row = new ContractRow();
						row.values = new String[bidColumns.size()];
						for (int j = 0; j < 4; j++) {
							// data[5] is the quote row. Each entry of bidColumnIndexes picks Buy
							// Qty, Buy Pr, Sell Pr and Sell Qty for one depth level.
							row.values[j] = data[5][bidColumnIndexes[i][j]];
						}

						String idx = "0" + new Integer(i + 1).toString();
						Selection bidRow = new Selection();
						bidRow.symbol = idx;
						bidRows.addElement(bidRow);
						bidCells.put(idx, row);
					}

					priceForm = new Form("Market By Price");
					login.showScreen(priceForm);
					bidTable = new StockTableItem(data[5][8] + " "
								+ data[5][9]);
					bidTable.setMinContentWidth(priceForm
								.getWidth());
					bidTable.setMinContentHeight(priceForm
								.getHeight()
								- 60);
					bidTable.setRowHeight(5);
					bidTable.useWideInset(3);
					bidTable.enableRightAlign(true);
					bidTable.hideCursor(false);
					bidTable.disableColorChanges(false);
					
					ColorStyle hCol = new ColorStyle(0x8000, 0xffffff, 0x8000);
					ColorStyle rCol = new ColorStyle(0xffffff, 0, 0);
					bidTable.setHeaderStyle(hCol);
					bidTable.setAltRowStyle(rCol);
					bidTable.setRowStyle(rCol);

					bidTable.clearFirstCol(0);
					bidTable.setFirstRow(1);
							bidTable.setColumns(bidColumns);
							bidTable.setStocks(bidRows);
					bidTable.setQuoteData(bidCells);
					bidTable.setHostScreens(login,
							priceForm);
					priceForm.append(bidTable);
					// The depth table is shown first.
					inBidMode = false;

					askRows = new Vector();
					askColumns = new Vector();
					askCells = new Hashtable();

					askColumns.addElement(new Column(" ", 90, 0, ""));
					askColumns.addElement(new Column(" ", 90, 0, ""));
					askColumns.addElement(new Column(" ", 90, 0, ""));
					askColumns.addElement(new Column(" ", 90, 0, ""));
					for (int i = 0; i < 9; i++) {
						int ldx;
						ContractRow row = new ContractRow();
						// This is sized by bidColumns, which has four entries, the same as
						// askColumns.
						row.values = new String[bidColumns.size()];
						// Each detail row is laid out as label, value, label, value.
						row.values[0] = i << 1 < labels.length ? labels[i << 1] : "";
						row.values[1] = i << 1 < labels.length ? data[5][bidFieldIndexes[i << 1]] : "";
						row.values[2] = (ldx = (i << 1) + 1) < labels.length ? labels[ldx] : "";
						row.values[3] = ldx < labels.length ? data[5][bidFieldIndexes[ldx]] : "";

						String idx = "0" + new Integer(i + 1).toString();
						Selection askRow = new Selection();
						askRow.symbol = idx;
						askRows.addElement(askRow);
						askCells.put(idx, row);
					}

					askTable = new StockTableItem();
					askTable.setMinContentWidth(priceForm
							.getWidth());
					askTable.setMinContentHeight(priceForm
							.getHeight()
							- 20);
					askTable.setRowHeight(20);
					askTable.useWideInset(3);
					askTable.enableRightAlign(true);
					askTable.hideCursor(false);
					askTable.disableColorChanges(false);

					ColorStyle headerStyle = new ColorStyle(0x8000, 0xffffff, 0x8000);
					ColorStyle rowStyle = new ColorStyle(0xffffff, 0, 0);
					askTable.setHeaderStyle(headerStyle);
					askTable.setAltRowStyle(rowStyle);
					askTable.setRowStyle(rowStyle);

					askTable.clearFirstCol(0);
					askTable.setFirstRow(0);
					askTable.setColumns(askColumns);
					askTable.setStocks(askRows);
					askTable.setQuoteData(askCells);
					askTable.setHostScreens(login,
							priceForm);

					moreCommand = new Command("More", 4, 1);
					priceForm.addCommand(moreCommand);
					backCommand = new Command("Back", 2, 2);
					priceForm.addCommand(backCommand);
					priceForm.setCommandListener(this);
					// Updates are opened only after both tables exist, so every packet finds its
					// rows.
					sendOpenRequest();
				}
			} else {
				progress.setTableEnabled(false);
				connection.removeListener();
			}
		}
	}

    /**
     * Start receiving updates.
     */
	public final void onStart() {
		sendOpenRequest();
	}

    /**
     * Stop receiving updates.
     */
	public final void onStop() {

	}

	/**
	 * Send the request that opens the market-by-price updates.
	 */
	private void sendOpenRequest() {
		StringBuffer command = new StringBuffer();
		// In socket mode, one newline-terminated OPENMBP line is sent.
		// Otherwise CONNECT and OPENMBP go as numbered &MESSAGEn= parameters. messageCount is bumped
		// after each one so the numbers stay consecutive. The contract is always
		// data[5][4]^data[5][2]^data[5][3].
		if (AppConstants.streamMode == this.socketMode) {
			command.append("OPENMBP|").append(clientId).append("|").append(
					requestValues[0]).append("|").append(data[5][4])
					.append("^").append(data[5][2]).append("^").append(
							data[5][3]).append("\n");
		} else {
			command.append("&MESSAGE").append(AppConstants.messageCount)
					.append("=").append("CONNECT|").append(clientId).append(
							"|").append(requestValues[0]).append("|TCP|N|||Y|");
			AppConstants.messageCount++;
			command.append("&MESSAGE").append(AppConstants.messageCount)
					.append("=").append("OPENMBP|").append(clientId).append("|")
					.append(requestValues[0]).append("|").append(data[5][4])
					.append("^").append(data[5][2]).append("^").append(
							data[5][3]);
			AppConstants.messageCount++;
		}
		connection.send(command.toString());
	}

	/**
	 * Process commands.
	 * 
	 * @param cmd the command button
	 * @param disp the widget
	 */
	public final void commandAction(Command cmd, Displayable disp) {
	    // When the detail table is showing, Back only returns to the depth table and restores
	    // More. Otherwise it closes the screen.
	    if (cmd == this.backCommand) {
	        if (inBidMode) {
	            priceForm.deleteAll();
	            priceForm.append(bidTable);
	            inBidMode = false;
	            priceForm.addCommand(moreCommand);
	        }
	        else {

	        progress.setTableEnabled(false);

			// This must be complete before the thread starts, because ConnectTask reads it. In the
			// numbered mode it sends CONNECT, then OPEN with requestValues[4] and [5], then
			// CLOSEMBP, so requestValues needs at least six entries.
			pendingCommands = new StringBuffer();
			if(AppConstants.streamMode==socketMode) {
			pendingCommands.append("CLOSEMBP|").append(clientId).append("|")
					.append(requestValues[0]).append("|").append(data[5][4])
					.append("^").append(data[5][2]).append("^").append(
							data[5][3]).append("\n");
			} else {
			pendingCommands.append("&MESSAGE").append(AppConstants.messageCount)
					.append("=").append("CONNECT|").append(clientId).append(
							"|").append(requestValues[0]).append("|TCP|N|||Y|");
			AppConstants.messageCount++;
			pendingCommands.append("&MESSAGE").append(AppConstants.messageCount)
					.append("=").append("OPEN|").append(clientId).append("|")
					.append(requestValues[0]).append("|").append(requestValues[4])
					.append("|");
			AppConstants.messageCount++;
			pendingCommands.append(requestValues[5]);
			pendingCommands.append("&MESSAGE").append(AppConstants.messageCount)
					.append("=").append("CLOSEMBP|").append(clientId).append(
							"|").append(requestValues[0]).append("|").append(data[5][4])
					.append("^").append(data[5][2]).append("^").append(data[5][3]);
			AppConstants.messageCount++;

			}
			// Sends on its own thread so network I/O stays off the UI event thread. The task reads
			// only pendingCommands and the connection, not the collections cleared below.
			Thread toSend = new Thread(new ConnectTask(this));
			toSend.start();
			bidRows.removeAllElements();
			bidColumns.removeAllElements();
			bidCells.clear();
			connection.removeListener();
			login.popScreen();
	        }
		} else if (cmd == this.moreCommand) {
		    // Removing More stops it being added twice. Back puts it back.
		    priceForm.deleteAll();
		    priceForm.append(askTable);
		    inBidMode = true;
		    priceForm.removeCommand(moreCommand);
		}
	}

	/**
	 * Gives the background sender access to the connection.
	 * 
	 * @param screen the owning screen
	 * @return the screen's connection
	 */
	static ServerConnection connectionOf(MarketByPriceScreen screen) {
		// A package-level accessor, so ConnectTask can reach the private connection.
		return screen.connection;
	}
}
