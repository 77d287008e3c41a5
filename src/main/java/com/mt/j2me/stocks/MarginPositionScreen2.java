package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ColorStyle;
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

/**
 * Requests the client's margin positions and shows them as a summary table; Show All displays the detailed table
 * of the same response.
 */
public final class MarginPositionScreen2 implements ResponseListener, CommandListener {
	/**
	 * display target
	 */
	private Form form;

	/**
	 * back command of the Show All table
	 */
	private Command backCommand = null;

	/**
	 * back command of the summary; releases the table data and leaves the summary
	 */
	private Command resetCommand = null;

	/**
	 * used to set default action for alert screen
	 */
	private Command okCommand = null;

	/**
	 * show all table(s)
	 */
	private Command showAllCommand = null;

	/**
	 * target login
	 */
	private Login login;

	/**
	 * http request to order server
	 */
	private ServerRequest request;

	/**
	 * parsed response table
	 */
	private String[][] data = null;

	/**
	 * data table displayed on summary view
	 */
	private StockTableItem table;

	/**
	 * used to notify user via screen alert
	 */
	private Alert alert = null;

	/**
	 * back office id of the client, taken from Login
	 */
	private String clientId = "";

	/**
	 * session key sent with the request
	 */
	private String sessionKey = null;

	/**
	 * tabular data container
	 */
	private Vector columns = null;

	/**
	 * tabular data container
	 */
	private Vector rows = null;

	/**
	 * tabular data container
	 */
	private Hashtable rowsByKey = null;

	/**
	 * Titles of the ten summary columns. The summary row supplies its values from data[5][3]
	 * through data[5][12], one per title.
	 */
	private String columnHeaders[] = { "User", "Category", "Exchange", "Market", "Segment", "Deposit", "P/L",
			"Eq. Sales", "Used Dep", "Dep. Remaining", };

	/**
	 * Header row of the detailed table, copied from data[rowOffset + 6]. Show All uses entries 1
	 * through length - 2 as titles.
	 */
	private String[] dynamicColumns = null;

	private String[] dynamicValues = null;

	/**
	 * Set only when Show All meets an empty response, so that OK on that alert goes back two
	 * screens. OK on a server error alert leaves this false.
	 */
	private boolean pendingAlert = false;

	/**
	 * True when the response's column count for the detailed table is "0". Cleared once the
	 * no-data alert has been shown.
	 */
	private boolean noData = false;

	public MarginPositionScreen2(String thisSessionKey, Login view, ServerRequest parentRequest) {
		int columnWidths[] = { 25, 80, 20, 30, 80, 4, 25, 25, 25, 25 };

		sessionKey = thisSessionKey;
		login = view;
		clientId = login.loginName.toString();

		request = parentRequest;

		// construct display target
		form = new Form("Summary");
		// set client Id maintained by Login screen in display
		TextField userNamefield = new TextField("Client ", clientId, 16, TextField.UNEDITABLE);

		// request the margin positions
		String[] headers = { "LoginKey", "USBackOfficeId" };
		String[] values = { sessionKey, clientId };

		// The response is parsed through this field in onResponse, so the request must stay stored
		// here.
		request = new ServerRequest("ListMarginPositionNew", headers, values, "POST", login);
		request.execute(this);
	}

	/**
	 * The alert waits for the user to dismiss it. A new OK command is created on each call, and
	 * commandAction compares against the most recent one.
	 */
	private void showAlert(String title, String errorMessage) {
		alert = new Alert(title, errorMessage, null, null);
		alert.setTimeout(Alert.FOREVER);
		// reuse
		okCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);

		login.showScreen(alert);
	}

	/**
	 * Command receiver.&nbsp; Back returns to Login; Show All displays the detailed table, or an alert when there is
	 * no data; OK on that alert returns to Login.
	 * 
	 * @param command
	 *            action
	 * @param displayable
	 *            on display
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			// back to Login
			login.popScreen();

		} else if (command == resetCommand) {
			// The summary's Back empties the containers held by the table, goes back two screens,
			// then drops the form and table.
			rows.removeAllElements();

			columns.removeAllElements();

			rowsByKey.clear();

			// back to Login
			login.popScreen();

			// back to Login screen
			login.popScreen();

			form.deleteAll();

			form = null;

			this.table = null;

			// Only a hint that the released table memory may be collected.
			System.gc();

		}

		if (command == showAllCommand) {
			// Empty response: show the alert instead of building the table.
			if (noData == true) {
				pendingAlert = true;

				noData = false;

				showAlert("Alert", "Data Not Available.");
			} else {
				form = new Form("Summary");
				// set client Id maintained by Login screen in display
				TextField userNamefield = new TextField("Client ", clientId, 16, TextField.UNEDITABLE);

				// no 1st row
				this.columns = new Vector(dynamicColumns.length - 1);
				// Capacities here are only size hints. The row count actually comes from the
				// response.
				this.rows = new Vector(data.length - 2);
				this.rowsByKey = new Hashtable(data.length - 2);

				// reuse table display target variables
				Column column = null;

				Selection selection = null;

				// The capacity is dynamicColumns.length - 1 and the loop starts at 1, so the first
				// and last headers are skipped. With 6 headers, columns gets titles 1 to 4, and
				// index keeps the header's position.
				for (int i = 1; i < columns.capacity(); i++) {
					column = new Column();

					column.text = dynamicColumns[i];

					column.index = i;

					column.width = -1;

					column.alignRight = "1";

					columns.addElement(column);
				}

				String myKey = null;

				// Row count of the detailed table, read from column 2 of row rowOffset + 5. The
				// same row's column 3 holds the header count.
				for (int i = 0; i < (Integer.parseInt(data[Integer.parseInt(data[0][2]) + 5][2])); i++) {
					// Keys are "0" followed by the 1-based row number, such as "01", "09" or
					// "010". The same key links a Selection to its ContractRow.
					myKey = "0" + new Integer(i + 1).toString();
					ContractRow row = new ContractRow();

					row.values = new String[columns.size()];

					// adjusted offset for follow-on column headers, rows
					for (int j = 0; j < columns.size(); j++) {
						// Detailed rows start at data[rowOffset + 8], data[11] for an offset of 3.
						// Column 0 is skipped to line up with the skipped first header.
						row.values[j] = data[i + Integer.parseInt(data[0][2]) + 8][j + 1];
					}

					selection = new Selection();

					selection.symbol = myKey;

					rows.addElement(selection);
					rowsByKey.put(myKey, row);

				}

				rowsByKey.keys();
				
				// construct height- and width-sensitive Table for display
				table = new StockTableItem();

				table.setMinContentWidth(form.getWidth());

				// Leave 20 pixels below the table.
				table.setMinContentHeight(form.getHeight() - 20); // leave room
																	// below the table

				table.setRowHeight(5);

				table.useWideInset(3);

				table.disableColorChanges(false);

				table.enableRightAlign(true);

				table.setHeaderStyle(new ColorStyle(0x008000, 0xffffff, 0x008000));

				table.cursorColor = 0xff0000;

				table.setColumns(columns);

				table.setStocks(rows);

				table.setQuoteData(rowsByKey);

				form.append(table);

				// This Back only leaves the detailed table. The summary's resetCommand is what
				// releases the data.
				backCommand = new Command("Back", Command.BACK, 1);

				form.addCommand(backCommand);

				form.setCommandListener(this);

				// show Summary
				login.showScreen(form);

			}
		}

		// The no-data alert goes back two screens; OK on a server error alert takes only the
		// alert off.
		if (command == okCommand && pendingAlert) {
			pendingAlert = false;

			login.popScreen(); // return to Login screen
			login.popScreen(); // return to parent Login screen

		} else if (command == okCommand) {
			login.popScreen();
		}

	}

	/**
	 * Builds the summary table from the margin position response, or shows the server's error message.
	 */
	public final void onResponse(ServerRequest httpReq) {

		if (httpReq.getResponseCode() == 200) {
			StringBuffer body = httpReq.getResponseBody();

			if (body.charAt(0) == '0') { // a leading '0' marks a successful response

				// Parsed through the stored request rather than httpReq.
				data = request.parseTable(body.toString());

				// All detailed-table positions are relative to this offset. If it is 3, the counts
				// are in row 8, the headers in row 9 and the values in row 11.
				int rowOffset = Integer.parseInt(data[0][2]);

				// This is a text comparison, so only the exact string "0" marks no data.
				if (data[rowOffset + 5][3].equals("0")) {  // nothing to show for Show All
					noData = true;
				}
				// Both arrays are sized by the header count in column 3. A count of 0 gives empty
				// arrays.
				dynamicColumns = new String[Integer.parseInt(data[rowOffset + 5][3])];

				dynamicValues = new String[Integer.parseInt(data[rowOffset + 5][3])];
				// headers and values of the detailed table
				for (int j = 0; j < (Integer.parseInt(data[rowOffset + 5][3])); j++) {
					dynamicColumns[j] = data[rowOffset + 6][j];

					dynamicValues[j] = data[rowOffset + 8][j];
				}
				form = new Form("Summary");

				// set client Id maintained by Login screen in display
				TextField userNamefield = new TextField("Client ", clientId, 16, TextField.UNEDITABLE);

				// The capacity of 10 drives the loop below, so all ten titles become columns.
				this.columns = new Vector(columnHeaders.length);

				this.rows = new Vector(data.length - 2);

				this.rowsByKey = new Hashtable(data.length - 2);

				// reuse table display target variables
				Column column = null;

				Selection selection = null;

				for (int i = 0; i < columns.capacity(); i++) {
					column = new Column();

					column.text = columnHeaders[i];

					column.index = i;

					column.width = -1;

					column.alignRight = "1";

					columns.addElement(column);
				}

				String myKey = null;

				// the summary is the single row at index 5
				for (int i = 5; i < 6; i++) {
					// The single summary row gets the key "06".
					myKey = "0" + new Integer(i + 1).toString();
					ContractRow row = new ContractRow();

					row.values = new String[columns.size()];

					for (int j = 0; j < columns.size(); j++) {
						// The summary values start at column 3 of data row 5.
						row.values[j] = data[i][j + 3];
					}

					selection = new Selection();

					selection.symbol = myKey;

					rows.addElement(selection);

					rowsByKey.put(myKey, row);
				}

				rowsByKey.keys();
				
				// construct height- and width-sensitive Table for display
				table = new StockTableItem();

				table.setMinContentWidth(form.getWidth());

				table.setMinContentHeight(form.getHeight() - 20); // leave room
																	// below the table

				table.setRowHeight(5);

				table.useWideInset(3);

				table.disableColorChanges(false);

				table.enableRightAlign(true);

				table.setHeaderStyle(new ColorStyle(0x008000, 0xffffff, 0x008000));

				table.cursorColor = 0xff0000;

				table.setColumns(columns);

				table.setStocks(rows);

				table.setQuoteData(rowsByKey);

				form.append(userNamefield);
				form.append(table);

				// Labelled Back, but it also releases the table data in commandAction.
				resetCommand = new Command("Back", Command.BACK, 1);

				showAllCommand = new Command("Show All", Command.SCREEN, 2);

				form.addCommand(resetCommand);

				form.addCommand(showAllCommand);

				form.setCommandListener(this);

				// show Summary
				login.showScreen(form);

			} else { // 1st value indicates error
				// Drops the first two and last two characters of the body. A body shorter than 4
				// characters throws here.
				String errmessage = body.toString().substring(2, body.length() - 2);

				String channelName = "ALERT";

				showAlert(channelName, errmessage);
			}
		}
	}
}
