/*
 * Fetches the exchange list from the server and turns the reply into a static lookup from each
 * exchange name to a table of key/value pairs. The constructor sends the POST request at once and
 * registers this object as the listener, so onResponse runs when the reply arrives. onResponse
 * splits the body at each "$", parses the first section into rows for buildLookup, and requires a
 * non-blank second section, which it passes to ExchangeListLoader. Any failure shows a modal alert
 * whose OK clears the screen stack and returns to the login form.
 */
package com.mt.j2me.stocks;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ExchangeListLoader2 implements ResponseListener, CommandListener {
    private ServerRequest request = null;
    private String[][] rows = null;
    private String[] parts = null;
    private static Hashtable exchanges = null;

    private Login login = null;
    private Command okCommand;

    public ExchangeListLoader2(Login login) {

        String[] headers = {""};
        String[] values = {""};
        this.login = login;
        // The request carries a single empty header with an empty value.
        request = new ServerRequest("jsp/newmw/ExpiryDateAndList.html", headers, values, "POST", this.login);
        request.execute(this);
    }

    public final void onResponse(ServerRequest httpReq) {
        if (httpReq.getResponseCode() == 200) {
            String inputString = httpReq.getResponseBody().toString();
            String delimiter = "$";
            String workString = null;
            workString = inputString;
            Vector v = new Vector();

            String sDelimeter = delimiter;
            // Splits the body at every "$" by hand: "a$b" gives ["a","b"], "a$" gives ["a",""],
            // and a body with no "$" gives just ["a"].
            int nLast = workString.indexOf(sDelimeter);
            while (nLast >= 0) {
                String last = workString.substring(0, nLast);
                v.addElement(last);
                workString = workString.substring(nLast + sDelimeter.length());
                nLast = workString.indexOf(sDelimeter);

            }

            // The text after the last "$", or the whole body when there is none, is always added,
            // so parts has at least one element and parts[0] below is always present.
            v.addElement(workString);
            String retString[] = new String[v.size()];
            if (v.size() > 0) {
                for (int i = 0; i < v.size(); i++)
                    retString[i] = (String) v.elementAt(i);


            }

            parts = retString;
            // rows is set from the first section before the second section is checked, but
            // exchanges is only rebuilt once the checks pass.
            rows = httpReq.parseTable(parts[0].toString());
            // A reply without "$", or with only blanks after the first "$", is rejected here.
            if (parts.length < 2) {
                showError("Error reading exchange list file. Contact your Administrator");
                return;

            } else {
                if (parts[1] == null) {
                    showError("Error reading exchange list file. Contact your Administrator");
                    return;
                } else if (parts[1].trim().equalsIgnoreCase("")) {
                    showError("Error reading exchange list file. Contact your Administrator");
                    return;

                }
            }
            httpReq.parseTable(parts[1].toString());
            new ExchangeListLoader(parts[1]);
            buildLookup();


        } else {
            showError("Error reading exchange list file. Contact your Administrator");
        }
    }

    private void buildLookup() {
        // exchanges is static, so each successful response replaces the lookup for every caller of
        // getExchanges, which returns null until the first one.
        exchanges = new Hashtable();
        Hashtable ht = null;
        String exchange = null;
        int i = 0;
        // each exchange takes three rows: its name, the values and their keys
        while ((i <= rows.length - 1) && (rows[i][0] != null)) {
            exchange = rows[i][0];
            ht = new Hashtable();
            i++;
            for (int j = 0; j < rows[i].length; j++) {
                if (rows[i][j] == null || rows[i][j].equals("")) continue;
                // Each key comes from the row below the values, in the same column.
                ht.put(rows[i + 1][j], rows[i][j]);
            }
            // Steps past the key row to the next exchange name.
            i = i + 2;
            exchanges.put(exchange, ht);
        }
    }


    public static Hashtable getExchanges() {
        return exchanges;
    }

    private void showError(String errorMessage) {
        Alert alert;
        alert = new Alert("Message", errorMessage, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        okCommand = new Command("OK", Command.OK, 1);
        alert.addCommand(okCommand);
        alert.setCommandListener(this);
        login.showScreen(alert);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Clears every stacked screen before showing the login form, so the user starts again
            // from login.
            login.popAllScreens();
            login.showLoginForm();
        }
    }

}
