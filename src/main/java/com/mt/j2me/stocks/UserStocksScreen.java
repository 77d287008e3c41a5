/*
 * Requests the user's depository holdings from the server and shows them as a grid on a "My
 * Depository" form. The constructor sends the request with the session key and login name and
 * makes this object the listener. onResponse then builds the columns, the row selections and a
 * key-to-row map from the parsed table, and hands all three to GridFactory. A reply whose first
 * character is not '0' is shown as an alert instead. Back on the form clears the containers and
 * leaves the screen, while OK on the alert takes only the alert off.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.GridFactory;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Screen displays user information
 */

public final class UserStocksScreen implements ResponseListener, CommandListener {

    /**
     * target screen
     */
    private Form form;
    /**
     * previous screen (Login)
     */
    private Command backCommand = null;
    /**
     * OK button
     */
    private Command okCommand = null;
    /**
     * Login screen
     */
    private Login login;
    /**
     * order server request
     */
    private ServerRequest request;
    /**
     * flat parsed response
     */
    private String[][] data = null;
    /**
     * error alert
     */
    private Alert alert = null;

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
     * Get user stocks, display
     *
     * @param sKey  session key
     * @param view, Login screen
     */
    public UserStocksScreen(String sKey, Login view) {
        login = view;
        String[] headers = {"LoginKey", "USBackOfficeId"};
        String[] values = {sKey, login.loginName.toString()};
        request = new ServerRequest("ListUserStocks", headers, values, "POST", login);
        request.execute(this);
    }

    /**
     * @param command  action
     * @param displayable on display
     */
    public final void commandAction(Command command,
                                    Displayable displayable) {

        if (command == backCommand) {
            // The containers are emptied before the screen is popped, and the form is then emptied
            // and dropped so its contents can be collected.
            rows.removeAllElements();
            columns.removeAllElements();
            rowsByKey.clear();
            login.popScreen();
            form.deleteAll();
            form = null;
            System.gc();
        }
        // OK is attached only to the error alert, so this pop removes just the alert.
        if (command == okCommand) login.popScreen();

    }

    /**
     * process response, display the stocks table or the server's error message
     *
     * @param httpReq response
     */
    public final void onResponse(ServerRequest httpReq) {
        // Responses other than 200 are ignored and the current screen stays shown.
        if (httpReq.getResponseCode() == 200) {
            StringBuffer httpResponse = httpReq.getResponseBody();
            UserStocksScreen local;
            // A leading '0' marks success, and any other first character means the body carries an
            // error message.
            if (httpResponse.charAt(0) == '0') {
                data = request.parseTable(httpResponse.toString());
                // build the form and its table containers
                local = this;
                local.form = new Form("My Depository");
                // Row 0 of the parsed table holds the counts: column 3 is the number of columns
                // and column 4 the number of rows. The loop below then uses the column Vector's
                // capacity as the column count.
                local.columns = new Vector(Integer.parseInt(local.data[0][3]));
                local.rows = new Vector(Integer.parseInt(local.data[0][4]));
                local.rowsByKey = new Hashtable(Integer.parseInt(local.data[0][4]));
                //reuse declarations
                Column column = null;
                ContractRow row = null;
                Selection selection = null;
                // columns with their titles and widths
                for (int i = 0; i < local.columns.capacity(); i++) {
                    column = new Column();
                    // Row 1 supplies the column titles and row 3 their widths, one per column
                    // index.
                    column.text = local.data[1][i];

                    column.index = i;
                    column.width = Integer.parseInt(local.data[3][i]);
                    column.alignRight = "1";

                    local.columns.addElement(column);

                }
                // one row per entry
                for (int i = 0; i < Integer.parseInt(local.data[0][4]); i++) {
                    // Each key is "0" followed by the 1-based row number, so the tenth row gets
                    // "010" rather than "10". The key links the row's Selection in rows to its
                    // ContractRow in rowsByKey.
                    String myKey = "0" + new Integer(i + 1).toString();
                    row = new ContractRow();

                    row.values = new String[local.columns.size()];

                    // adjusted offset for follow-on column headers
                    for (int j = 0; j < local.columns.size(); j++) {
                        // Data rows start at parsed row 5: the first entry is read from data[5]
                        // and the second from data[6], taking columns from index 0.
                        row.values[j] = local.data[i + 1 + 4][j];

                    }

                    selection = new Selection();

                    selection.symbol = myKey;

                    local.rows.addElement(selection);

                    local.rowsByKey.put(myKey, row);
                }

                GridFactory gridFact = new GridFactory();

                // The grid gets the form's full width and its height less 20 pixels.
                local.form.append(gridFact.createGrid(local.form.getWidth(), local.form.getHeight() - 20, //leave room below the grid
                        local.columns, local.rows, local.rowsByKey));
                // commandAction checks for this same Command object when it clears the containers.
                local.backCommand = new Command("Back", Command.SCREEN, 2);

                local.form.addCommand(local.backCommand);

                local.form.setCommandListener(local);
                //show My Depository
                local.login.showScreen(local.form);

            } else {
                // Drops the first two and last two characters of the body to get the message, so a
                // body of length 12 yields characters 2 through 9.
                String errmessage = httpResponse.toString().substring(2, httpResponse.length() - 2);
                String channelName = "ALERT";
                local = this;
                local.alert = new Alert(channelName, errmessage, null, null);
                local.alert.setTimeout(Alert.FOREVER);
                local.okCommand = new Command("OK", Command.OK, 1);
                local.alert.addCommand(local.okCommand);
                // backCommand exists only if an earlier response on this screen succeeded, and
                // adding it lets the alert trigger the same clean-up as the form's Back.
                if (local.backCommand != null) {
                    local.alert.addCommand(local.backCommand);
                }
                local.alert.setCommandListener(local);
                local.login.showScreen(local.alert);

            }


        }


    }
}
