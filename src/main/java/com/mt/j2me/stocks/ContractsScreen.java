/*
 * Searches the server for contracts or securities that match an InstrumentForm's filter and shows
 * the results as a table the user can pick from. The constructor reads the filter and the
 * ExchangeSelector's exchange and market, picks one search endpoint and starts the request with
 * this object as its listener. onResponse either shows an alert with the server's message or turns
 * the parsed table into Column headings, Selection keys and ContractRow values for a
 * StockTableItem on a new Form. commandAction hands the chosen row's values back to the filter
 * before leaving the screen.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ColorStyle;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.ExchangeSelector;
import com.mt.j2me.stocks.model.InstrumentForm;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ContractsScreen implements ResponseListener, CommandListener {

    private Form contractsForm = null;
    private Command backCommand = null;
    private Command okCommand = null;
    private Command addCommand = null;

    private Login loginScreen = null;
    private ServerRequest request = null;
    /**
     * Parsed response table; row 0 and column 0 are never copied, and only the rows counted for
     * keys go into the display.
     */
    private String[][] rows = null;


    private StockTableItem table = null;
    private Alert alert = null;
    private InstrumentForm filter = null;
    private ExchangeSelector exchangeSelector = null;

    private Vector headers = null;
    /**
     * Selection objects whose symbol strings ("01", "02" and so on) key the rows in keysByRow, in
     * display order.
     */
    private Vector keys = null;
    /**
     * Maps each Selection symbol to its ContractRow; the table and commandAction both reach rows
     * through it.
     */
    private Hashtable keysByRow = null;

    private String[] headerNames = {
        "Token", "Inst Type", "Symbol", "Exp Dt", "Strike Pr", "Option Type",
        
    };

    /**
     * onResponse builds only columnNames.length - 1 columns, so the first five of these names
     * become headings.
     */
    private String[] columnNames = { "Token", "Symbol", "Company Name", "Series",
                                      "NSE Token", "BSE Token"
    };

    private String loginKey = null;

    /**
     * True only when the securities endpoint was chosen; it picks the table layout in onResponse
     * and whether commandAction calls setQuery or fillFields.
     */
    private boolean securitiesMode = false;

    /**
     * Builds the search request and sends it at once, so the results screen appears only later,
     * when onResponse runs.
     */
    public ContractsScreen(String loginKey, InstrumentForm filter, Login loginPage,
                           final AddTokenScreen form, ExchangeSelector exchangeSelector) {
        this.loginKey = loginKey;
        this.filter = filter;
        this.exchangeSelector = exchangeSelector;
        loginScreen = loginPage;

        securitiesMode = false;

        // The securities search sends parameters with values; every other endpoint sends
        // parameters2 with values2, with names and values paired by position.
        String[] parameters = {"LoginKey", "symbol", "series", "exchange"};
        String[] parameters2 = { "LoginKey", "strikeprice", "symbol", "series",
                                 "expirydate", "optiontype", "instrumenttype"
        };
        String strikePrice = this.filter.getStrike();
        // A strike of "-1" is sent as an empty string, and an option type of "XX" is likewise sent
        // empty below.
        if(strikePrice.equals("-1")) strikePrice = "";
        String symbol = this.filter.getSymbol();
        String series = this.filter.getSeries();
        String expiry = this.filter.getExpiry();
        if(expiry.equals("")) expiry = "";
        String optType = this.filter.getOptType();
        if(optType.equals("XX")) optType = "";
        String instType = this.filter.getInstType();

        String[] values = {loginKey, symbol, series, this.exchangeSelector.selectedExchange() + "" };
        String[] values2 = {loginKey, strikePrice, symbol, series,
                            expiry, optType, instType };
        // Each test assigns request, and exchanges 3 and 4 match for any market; securitiesMode is
        // set only for exchange 1 or 2 with market 1. If no pair matches, request stays null and
        // execute throws NullPointerException.
        if((this.exchangeSelector.selectedExchange() == 1 ||
        		this.exchangeSelector.selectedExchange() == 2) &&
                this.exchangeSelector.selectedMarket() == 1) {

            securitiesMode = true;
            request = new ServerRequest("SecuritiesSearch", parameters, values, "POST", loginPage);
        }


        if(this.exchangeSelector.selectedExchange() == 1 &&
                this.exchangeSelector.selectedMarket() == 2) {
            request = new ServerRequest("BSEFOContractsSearch", parameters2, values2, "POST", loginPage);
        }

        if(this.exchangeSelector.selectedExchange() == 1 &&
                this.exchangeSelector.selectedMarket() == 4) {
            request = new ServerRequest("BSECurrencyContractsSearch", parameters2, values2, "POST", loginPage);
        }
        
        if(this.exchangeSelector.selectedExchange() == 7 &&
                this.exchangeSelector.selectedMarket() == 4) {
            request = new ServerRequest("BSECurrencyContractsSearch", parameters2, values2, "POST", loginPage);
        }
        if(this.exchangeSelector.selectedExchange() == 2 &&
                this.exchangeSelector.selectedMarket() == 2) {

        	request = new ServerRequest("ContractsSearch", parameters2, values2, "POST", loginPage);
        }
        if(this.exchangeSelector.selectedExchange() == 2 &&
                this.exchangeSelector.selectedMarket() == 4) {

        	request = new ServerRequest("NSECurrencyContractsSearch", parameters2, values2, "POST", loginPage);
        }
        if(this.exchangeSelector.selectedExchange() == 3 ) {
            request = new ServerRequest("NCDEXContractsSearch", parameters2, values2, "POST", loginPage);
        }
        if(this.exchangeSelector.selectedExchange() == 4 ) {
            request = new ServerRequest("NMCEContractsSearch", parameters2, values2, "POST", loginPage);
        }
        if(this.exchangeSelector.selectedExchange() == 5 &&
                this.exchangeSelector.selectedMarket() == 3) {

        	request = new ServerRequest("MCXContractsSearch", parameters2, values2, "POST", loginPage);
        }
        if(this.exchangeSelector.selectedExchange() == 5 &&
                this.exchangeSelector.selectedMarket() == 4) {

        	request = new ServerRequest("MCXCurrencyContractsSearch", parameters2, values2, "POST", loginPage);
        }
        request.execute(this);
    }


    /**
     * Any response code other than 200 is ignored. The body's first character is a status: '0'
     * means a table for parseTable, anything else an error message. An empty body makes charAt(0)
     * throw StringIndexOutOfBoundsException.
     */
    public void onResponse(ServerRequest request) {
        if(request.getResponseCode() == 200) {
            StringBuffer sb = request.getResponseBody();

            char status = sb.charAt(0);
            if(status ==  '0') {
                rows = request.parseTable(sb.toString());

                if(securitiesMode) {
                    // The new Vector's capacity, 5 here, doubles as the column count in the loop
                    // below, since no element has been added yet.
                    headers = new Vector(columnNames.length - 1);
                    // With rows.length = 6 this gives 4 keys, taken from rows 1 to 4, or 3 for
                    // exchange 1 with market 2. rows needs at least 2 entries (3 in that case), as
                    // a negative capacity makes the Vector constructor throw
                    // IllegalArgumentException.
                    if(exchangeSelector.selectedExchange() == 1 &&
                            exchangeSelector.selectedMarket() == 2)
                        keys = new Vector(rows.length - 3);
                    else
                        keys = new Vector(rows.length - 2);

                    keysByRow = new Hashtable(rows.length - 2);
                    Column column = null;
                    Selection key = null;
                    ContractRow row = null;
                    String keyValue= null;

                    for(int i = 0; i < headers.capacity(); i++) {
                        column = new Column();
                        column.text = columnNames[i];
                        column.index = i;
                        column.width = -1;
                        column.alignRight = "1";
                        headers.addElement(column);
                    }

                    for(int i = 0; i < keys.capacity(); i++) {
                        // Keys are "0" plus the 1-based position: "01" for i = 0, "09" for i = 8,
                        // "010" for i = 9.
                        keyValue = "0" + new Integer(i + 1).toString();
                        row = new ContractRow();
                        row.values = new String[headers.size()];
                        for(int j = 0; j < headers.size(); j++) {
                            // Display cell (i, j) comes from rows[i + 1][j + 1], so each copied
                            // row needs at least headers.size() + 1 cells or
                            // ArrayIndexOutOfBoundsException is thrown.
                            row.values[j] = rows[i + 1][j + 1];
                        }

                        key = new Selection();
                        key.symbol = keyValue;
                        keys.addElement(key);
                        keysByRow.put(keyValue, row);
                    }

                    contractsForm = new Form("Contracts");
                    backCommand = new Command("Back", Command.OK, 2);
                    addCommand = new Command("Add", Command.OK, 1);

                    table = new StockTableItem();
                    table.setMinContentWidth(contractsForm.getWidth());
                    table.setMinContentHeight(contractsForm.getHeight() - 20);
                    table.setRowHeight(5);
                    table.useWideInset(3);
                    table.disableColorChanges(false);
                    table.enableRightAlign(true);

                    // Arguments are background, foreground and highlight colour, in the order
                    // ColorStyle's constructor takes them.
                    table.setHeaderStyle(new ColorStyle(0x008000,0xFFFFFF,0x008000));
                    table.cursorColor = 16711680;

                    // The selected row the table later reports is used as a 1-based index into
                    // keys.
                    table.setColumns(headers);
                    table.setStocks(keys);
                    table.setQuoteData(keysByRow);

                    contractsForm.append(table);
                    contractsForm.addCommand(backCommand);
                    contractsForm.addCommand(addCommand);
                    contractsForm.setCommandListener(this);

                    loginScreen.showScreen(contractsForm);


                } else {
                    showResults();
                }

            } else {
                  // Skips the status character and the one after it, so the alert shows only the
                  // text that follows; a body shorter than 2 characters throws
                  // StringIndexOutOfBoundsException.
                  String message = sb.toString().substring(2, sb.length());
                  alert = new Alert("ALERT",message,null,null);
                  // FOREVER keeps the alert up until the user presses OK, which commandAction
                  // handles.
                  alert.setTimeout(Alert.FOREVER);
                  okCommand = new Command("OK", Command.OK, 1);
                  alert.addCommand(okCommand);
                  alert.setCommandListener(this);
                  loginScreen.showScreen(alert);

            }
        }
    }

    /**
     * Same steps as the securities branch of onResponse, but with all six headerNames as columns
     * and a Back command of type Command.BACK.
     */
    private void showResults() {
        Column column = null;
        Selection key = null;
        ContractRow row = null;
        String keyValue= null;

        headers = new Vector(headerNames.length);
        // With rows.length = 5 this gives 2 keys for exchange 1 with market 2 and 3 otherwise,
        // copied from rows[1] onward.
        if(exchangeSelector.selectedExchange() == 1 &&
      	     exchangeSelector.selectedMarket() == 2)
      	   keys = new Vector(rows.length - 3);
        else
      	   keys = new Vector(rows.length - 2);
        
        keysByRow = new Hashtable(rows.length - 2);

        for(int i = 0; i < headers.capacity(); i++) {
            column = new Column();
            column.text = headerNames[i];
            column.index = i;
            column.width = -1;
            column.alignRight = "1";
            headers.addElement(column);
        }

        for(int i = 0; i < keys.capacity(); i++) {
            keyValue = "0" + new Integer(i + 1).toString();
            row = new ContractRow();
            row.values = new String[headers.size()];
            for(int j = 0; j < headers.size(); j++) {
                // Columns j = 0 to 5 read rows[i + 1][1] to rows[i + 1][6], so each copied row
                // needs at least seven cells.
                row.values[j] = rows[i + 1][j + 1];
            }

            key = new Selection();
            key.symbol = keyValue;
            keys.addElement(key);
            keysByRow.put(keyValue, row);
        }

        contractsForm = new Form("Contracts");
        backCommand = new Command("Back", Command.BACK, 2);
        addCommand = new Command("Add", Command.OK, 1);

        table = new StockTableItem();
        table.setMinContentWidth(contractsForm.getWidth());
        table.setMinContentHeight(contractsForm.getHeight() - 20);
        table.setRowHeight(5);
        table.useWideInset(3);
        table.disableColorChanges(false);
        table.enableRightAlign(true);

        table.setHeaderStyle(new ColorStyle(0x008000,0xFFFFFF,0x008000));
        table.cursorColor = 16711680;

        table.setColumns(headers);
        table.setStocks(keys);
        table.setQuoteData(keysByRow);

        contractsForm.append(table);
        contractsForm.addCommand(backCommand);
        contractsForm.addCommand(addCommand);
        contractsForm.setCommandListener(this);

        loginScreen.showScreen(contractsForm);
        
    }
    /**
     * Add looks up the selected Selection and its ContractRow and passes the row's values to the
     * filter; getSelectedRow() must return 1 to keys.size() for elementAt to succeed.
     */
    public void commandAction(Command c, Displayable s) {
        if(c == addCommand) {
            // the table's selected row is 1-based
            Selection key = (Selection) keys.elementAt(table.getSelectedRow() - 1);
            ContractRow row = (ContractRow) keysByRow.get(key.symbol);
            if(securitiesMode) filter.setQuery(row.values);
            else filter.fillFields(row.values);
            // All three branches call popScreen twice, so Add, Back and the alert's OK all leave to
            // the same place.
            loginScreen.popScreen();
            loginScreen.popScreen();
            

        } else if(c == backCommand) {
            loginScreen.popScreen();
            loginScreen.popScreen();
            

            

        } else if(c == okCommand) {
            loginScreen.popScreen();
            loginScreen.popScreen();
            

            
        }
    }
}
