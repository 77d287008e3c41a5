/*
 * Runs a market-watch screen for a J2ME stock client. The constructor posts an index-details
 * request. A reply starting with '3' stores those details and requests the market-watch list, and
 * a reply starting with '0' is parsed into columns, selections and keyed rows. These feed a
 * StockTableItem shown under a two-column index bar. On the first list reply a ServerConnection is
 * started with this object as listener and CONNECT/OPEN messages naming every row key are sent;
 * showMessage then applies pushed records to the index bar, the stock table or the shared message
 * registry. indexData and screen must be set before buildIndexBar runs, and rows, columns, scripts
 * and rowsByKey are replaced on each parse while streamKeys accumulates.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.callback.Listener;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ColorStyle;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Registry;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

/**
 * Receives three kinds of callbacks: streaming events through Listener, HTTP replies through
 * ResponseListener, and menu and alert commands through CommandListener.
 */
public final class MarketWatchScreen2 implements Listener, ResponseListener,
        CommandListener {

    /**
     * streamKeys holds every row key followed by '~', such as "K1~K2~", and is sent after the OPEN
     * fields. Each parse appends to it, so a rebuild adds its keys after the earlier ones.
     */
    private String loginId = null, streamKeys = "";
    /**
     * headerHeight is set by buildIndexBar() and then used to size the stock table. socketMode
     * is compared with AppConstants.streamMode to choose the message framing.
     */
    private int headerHeight = 0, socketMode = 1;
    private Alert alert = null;
    /**
     * The alert commands are recreated each time an alert is shown, and commandAction compares by
     * identity, so only the newest instances match.
     */
    private Command okCommand = null, yesCommand = null, indexSelectionCommand=null;
    private Command cancelCommand = null;
    private ServerRequest request = null;
    private String[] indexCodes = null, loginParams = null;
    /**
     * rows holds the table parsed from the latest '0' reply. indexData holds the '3' reply, whose
     * cells [1][0], [1][1], [2][0] and [2][1] give the index bar's titles and starting values.
     */
    private String[][] rows = null, indexData;
    private StockTableItem table = null, indexTable=null;
    private Form screen = null;
    /**
     * rowsByKey maps each row key, taken from the last cell of a data row, to its ContractRow and
     * is handed to the stock table as quote data. indexRowsByKey only ever holds the single "IDX"
     * row.
     */
    private Hashtable rowsByKey, indexRowsByKey;
    /**
     * scripts holds one Selection per stock record in reply order. Commands read it at
     * table.getSelectedRow() - 1, so selected row 1 is element 0.
     */
    private Vector scripts, columns;
    private ContractRow indexRow;
    private Ticker ticker = new Ticker("");
    private Command deleteScriptCommand = null;
    private Command addScriptCommand = null;
    private Command backCommand = null;
    private Command marketByPriceCommand = null;
    private Command editMarketWatchCommand = null;
    private Command startStreamingCommand = null;
    private Command stopStreamingCommand = null;
    private Command refreshCommand = null;
    private Command showMessageCommand = null;
    private Command clearMessageCommand = null;
    /**
     * Decides whether a '0' reply does the full first-time setup that starts streaming, or goes
     * through popScreen and buildScreen.
     */
    private boolean firstResponse = true;
    private Login loginScreen;
    /**
     * Rebuilt before each streaming send and by the Back command, so it holds only the most recent
     * outgoing text.
     */
    StringBuffer pendingMessages = null;

    private ServerConnection streamer = null;

    private Command buyCommand = null;
    private Command sellCommand = null;

    /**
     * params must have at least two entries, and only the first two are kept. loginParams[1]
     * follows the login id in CONNECT, OPEN and CLOSE and is sent as LoginKey, and loginParams[0]
     * follows it in OPEN and CLOSE. The reply to this request comes back through onResponse.
     */
    public MarketWatchScreen2(String loginId, final String[] indexCodes,
            final String[] params, final Login loginScreen) {
        this.loginId = loginId;
        this.indexCodes = indexCodes;
        this.loginParams = new String[2];
        loginParams[0] = params[0];
        loginParams[1] = params[1];
        this.loginScreen = loginScreen;
        request = new ServerRequest("GetIndicesDetails", this.indexCodes,
                this.loginParams, "POST", this.loginScreen);
        request.execute(this);
    }

    /* (non-Javadoc)
     * @see com.mt.j2me.stocks.ResponseListener#onResponse(com.mt.j2me.stocks.ServerRequest)
     */
    public void onResponse(final ServerRequest request) {
        // Replies with a code other than 200, and bodies whose first character is neither '0' nor
        // '3', are ignored. An empty body makes charAt(0) throw.
        if (request.getResponseCode() == 200) {
            StringBuffer response = request.getResponseBody();
            if (response.charAt(0) == '0') {
                if (firstResponse) {
                    // Parsed layout with C columns and R rows: rows[2][2] is C, and rows 3 to 2+C
                    // describe the columns (cell 4 title, 6 width, 7 alignment, 10 field index).
                    // rows[3+C][2] is R, and data rows start at 4+C. rows[4+C+R][2] is the stock
                    // count, and stock records start at 5+C+R. For example, C=3 and R=2 give data
                    // rows 7 and 8, the count at row 9 and stocks from row 10.
                    rows = this.request.parseTable(response.toString());
                    int numColumns = Integer.parseInt(rows[2][2]);
                    int numRows = Integer.parseInt(rows[3+numColumns][2]);
                    int rowOffset = 4+numColumns;
                    int stockOffset = numColumns + numRows + 5;
                    int totalStocks = Integer.parseInt(rows[numColumns + numRows + 4][2]);
                    firstResponse = false;

                    scripts = new Vector(numRows);
                    columns = new Vector(numColumns);

                    rowsByKey = new Hashtable(numRows);
                    indexRowsByKey = new Hashtable();

                    // add the columns
                    for (int i = 0; i < numColumns; ++i) {
                        Column column = new Column();
                        column.text = rows[3 + i][4];
                        // If the width does not parse, index is skipped too and keeps the
                        // Column's initial value.
                        try {
                            column.width =
                                    Integer.parseInt(rows[i + 3][6]);
                            column.index = Integer.parseInt(rows[i + 3][10]);
                        } catch (NumberFormatException nfe) {
                        }
                        column.alignRight = rows[i + 3][7];
                        columns.addElement(column);
                    }
                    // add the stocks
                    for (int i = 0; i < totalStocks; ++i) {
                        Selection selection = new Selection();
                        selection.exchange = Integer.parseInt(rows[stockOffset + i][0]);
                        selection.instrumentType = Integer.parseInt(rows[stockOffset + i][4]);
                        // The symbol is cell 3, cell 1 and cell 2 joined by '^'. This is the same
                        // form as the keys built in showMessage and the form split apart by the
                        // Market By Price command.
                        selection.symbol = rows[stockOffset + i][3] + "^" +
                                                rows[stockOffset+i][1]  + "^" +
                                                rows[stockOffset+i][2];

                        scripts.addElement(selection);
                    }
                    // add the rows
                    for (int i = 0; i < numRows; i++) {
                        ContractRow row = new ContractRow();
                        // The key is the last cell of the data row, located by the width of
                        // rows[0], so data rows are expected to be at least that wide.
                        StringBuffer key = new
                        StringBuffer(rows[rowOffset + i][rows[0].length - 1]);
                        streamKeys =  streamKeys + key + "~";
                        row.values = new String [numColumns];
                        for (int j = 0; j < columns.size(); ++j){
                            Column column = (Column) columns.elementAt(j);
                            // A negative index or a missing cell shows as "" rather than null.
                            if (column.index >= 0 && rows[rowOffset + i][column.index] != null) {
                                row.values[j] = rows[rowOffset + i][column.index];
                            } else {
                                row.values[j] = "";
                            }
                        }
                        // the row key also references the quote data shown in the table
                        rowsByKey.put(key.toString(), row);
                        ContractRow r = (ContractRow) rowsByKey.get(key.toString());
                    }


                    // screen must exist before buildIndexBar, which reads its width and inserts
                    // the index table at position 0 above the stock table appended later.
                    screen = new Form("OpenMarketWatch");

                    ColorStyle headerStyle = new ColorStyle(0x008000, 0xFFFFFF, 0x000000);
                    ColorStyle altRowStyle = new ColorStyle(0x000000, 0xFFFFFF, 0x008000);
                    ColorStyle rowStyle = new ColorStyle(0x000000, 0xFFFFFF, 0x008000);

                    buildIndexBar();

                    table = new StockTableItem();
                    table.setMinContentWidth(screen.getWidth());
                    // Leaves one and a half index-bar heights for the index bar. With headerHeight
                    // 34, 51 pixels are subtracted from the form height.
                    table.setMinContentHeight(screen.getHeight() - (headerHeight + (headerHeight >> 1)));
                    table.setRowHeight(5);
                    table.useWideInset(3);
                    table.setColumns(columns);
                    table.setStocks(scripts);
                    table.setHeaderStyle(headerStyle);
                    table.setRowStyle(rowStyle);
                    table.setAltRowStyle(altRowStyle);
                    table.enableColorChanges(true);
                    table.clearBackground(0x000000);
                    table.setQuoteData(rowsByKey);

                    screen.append(table);
                    table.setHostScreens(loginScreen,screen);

                    marketByPriceCommand = new Command("Market By Price", Command.ITEM,1);
                    addScriptCommand = new Command("Add Script", Command.ITEM,2);
                    deleteScriptCommand = new Command("Delete Script", Command.ITEM,3);
                    editMarketWatchCommand = new Command("Edit MarketWatch", Command.ITEM,4);
                    startStreamingCommand = new Command("Start Streaming",Command.ITEM, 5);
                    stopStreamingCommand = new Command("Stop Streaming",Command.ITEM, 5);
                    buyCommand = new Command("Buy", Command.ITEM,6);
                    sellCommand = new Command("Sell", Command.ITEM,7);
                    refreshCommand = new Command("Refresh",Command.ITEM, 8);
                    showMessageCommand = new Command("Show Message", Command.ITEM,9);
                    clearMessageCommand = new Command("Clear Message", Command.ITEM,10);
                    indexSelectionCommand = new Command("Index Selection", Command.ITEM,11);
                    backCommand = new Command("Back",Command.BACK, 12);

                    // Streaming starts just below, so only Stop Streaming, Back, Show Message and
                    // Clear Message are put on the menu. The other commands are created but not
                    // added here.
                    this.screen.addCommand(stopStreamingCommand);
                    this.screen.addCommand(backCommand);
                    this.screen.addCommand(showMessageCommand);
                    this.screen.addCommand(clearMessageCommand);

                    this.screen.setCommandListener(this);
                    loginScreen.showScreen(this.screen);
                    // The streamer is created only on this first reply, and later rebuilds reuse
                    // it. The session messages are sent after the loops above have filled
                    // streamKeys.
                    streamer = new ServerConnection(loginScreen);
                    streamer.addListener(this);
                    streamer.start();
                    sendSessionMessages();
                } else {
                    // Later '0' replies, from Refresh or from a delete, come here. The current
                    // screen is popped before buildScreen shows a new Form. A delete reply whose
                    // cell [0][1] reads "Record Deleted Successfully" with code "0" pops one more
                    // screen.
                    rows = this.request.parseTable(response.toString());
                    this.loginScreen.popScreen();
                    buildScreen();
                    String res = rows[0][1];
                    String resCode = rows[0][0];
                    if(res.equalsIgnoreCase("Record Deleted Successfully") && resCode.equalsIgnoreCase("0")){
                        this.loginScreen.popScreen();
                    }
                }
            } else if (response.charAt(0) == '3') {
            	// The index details are kept across refreshes and are needed by buildIndexBar.
            	// This is why the market-watch list is requested only after they arrive.
            	indexData = this.request.parseTable(response.toString());
                requestMarketWatch();
            }
        }
    }

    /**
     * Repeats the first-reply parse and layout, but adds Start Streaming and Refresh in place of
     * Stop Streaming and does not create a streamer or send session messages. The new Form and
     * table replace the old ones, so later streaming updates reach the new table.
     */
    private void buildScreen(){
    	int numColumns = Integer.parseInt(rows[2][2]);
        int numRows = Integer.parseInt(rows[3+numColumns][2]);
        int rowOffset = 4+numColumns;
        int stockOffset = numColumns + numRows + 5;
        int totalStocks = Integer.parseInt(rows[numColumns + numRows + 4][2]);
        firstResponse = false;

        scripts = new Vector(numRows);
        columns = new Vector(numColumns);

        rowsByKey = new Hashtable(numRows);
        indexRowsByKey = new Hashtable();

        // add the columns
        for (int i = 0; i < numColumns; ++i) {
            Column column = new Column();
            column.text = rows[3 + i][4];
            try {
                column.width =
                        Integer.parseInt(rows[i + 3][6]);
                column.index = Integer.parseInt(rows[i + 3][10]);
            } catch (NumberFormatException nfe) {
            }
            column.alignRight = rows[i + 3][7];
            columns.addElement(column);
        }
        // add the stocks
        for (int i = 0; i < totalStocks; ++i) {
            Selection selection = new Selection();
            selection.exchange = Integer.parseInt(rows[stockOffset + i][0]);
            selection.instrumentType = Integer.parseInt(rows[stockOffset + i][4]);
            selection.symbol = rows[stockOffset + i][3] + "^" +
                                    rows[stockOffset+i][1]  + "^" +
                                    rows[stockOffset+i][2];

            scripts.addElement(selection);
        }
        // add the rows
        for (int i = 0; i < numRows; i++) {
            ContractRow row = new ContractRow();
            StringBuffer key = new
            StringBuffer(rows[rowOffset + i][rows[0].length - 1]);
            streamKeys =  streamKeys + key + "~";
            row.values = new String [numColumns];

            for (int j = 0; j < columns.size(); ++j){
                Column column = (Column) columns.elementAt(j);
                if (column.index >= 0 && rows[rowOffset + i][column.index] != null) {
                    row.values[j] = rows[rowOffset + i][column.index];
                } else {
                    row.values[j] = "";
                }
            }
            // the row key also references the quote data shown in the table
            rowsByKey.put(key.toString(), row);
            ContractRow r = (ContractRow) rowsByKey.get(key.toString());
        }


        screen = new Form("OpenMarketWatch");

        ColorStyle headerStyle = new ColorStyle(0x008000, 0xFFFFFF, 0x000000);
        ColorStyle altRowStyle = new ColorStyle(0x000000, 0xFFFFFF, 0x008000);
        ColorStyle rowStyle = new ColorStyle(0x000000, 0xFFFFFF, 0x008000);

        buildIndexBar();

        table = new StockTableItem();
        table.setMinContentWidth(screen.getWidth());
        table.setMinContentHeight(screen.getHeight() - (headerHeight + (headerHeight >> 1)));
        table.setRowHeight(5);
        table.useWideInset(3);
        table.setColumns(columns);
        table.setStocks(scripts);
        table.setHeaderStyle(headerStyle);
        table.setRowStyle(rowStyle);
        table.setAltRowStyle(altRowStyle);
        table.enableColorChanges(true);
        table.clearBackground(0x000000);
        table.setQuoteData(rowsByKey);

        screen.append(table);
        table.setHostScreens(loginScreen,screen);

        marketByPriceCommand = new Command("Market By Price", Command.ITEM,1);
        addScriptCommand = new Command("Add Script", Command.ITEM,2);
        deleteScriptCommand = new Command("Delete Script", Command.ITEM,3);
        editMarketWatchCommand = new Command("Edit MarketWatch", Command.ITEM,4);
        startStreamingCommand = new Command("Start Streaming",Command.ITEM, 5);
        stopStreamingCommand = new Command("Stop Streaming",Command.ITEM, 5);
        buyCommand = new Command("Buy", Command.ITEM,6);
        sellCommand = new Command("Sell", Command.ITEM,7);
        refreshCommand = new Command("Refresh",Command.ITEM, 8);
        showMessageCommand = new Command("Show Message", Command.ITEM,9);
        clearMessageCommand = new Command("Clear Message", Command.ITEM,10);
        indexSelectionCommand = new Command("Index Selection", Command.ITEM,11);
        backCommand = new Command("Back",Command.BACK, 12);

        this.screen.addCommand(startStreamingCommand);
        this.screen.addCommand(refreshCommand);
        this.screen.addCommand(backCommand);
        this.screen.addCommand(showMessageCommand);
        this.screen.addCommand(clearMessageCommand);

        this.screen.setCommandListener(this);
        loginScreen.showScreen(this.screen);

    }

    /**
     * Builds a single-row, two-column table whose row is keyed "IDX". Its columns read field
     * indexes 0 and 1 of indexRow.values, which showMessage overwrites for record types 69 and 72.
     */
    private void buildIndexBar() {
        ColorStyle headerStyle = new ColorStyle(0x008000, 0xFFFFFF, 0x000000);
        ColorStyle altRowStyle = new ColorStyle(0x000000, 0xFFFFFF, 0x008000);
        ColorStyle rowStyle = new ColorStyle(0x000000, 0xFFFFFF, 0x008000);

        indexTable = new StockTableItem();
        indexTable.lockColumnWidths();
        indexTable.setMinContentWidth(screen.getWidth());
        // '+' binds tighter than '<<', so this is (font height + 5) * 2. A 12-pixel font gives 34.
        headerHeight = indexTable.font.getHeight() + 5 << 1;
        indexTable.setMinContentHeight(indexTable.font.getHeight() + 5 << 1);
        indexTable.setRowHeight(10);
        indexTable.useWideInset(3);

        Vector indexColumns = new Vector();
        // Each index column takes half the screen width, and its title comes from the stored index
        // details.
        indexColumns.addElement(new Column(indexData[1][0], screen.getWidth() / 2, 0, "0"));
        indexColumns.addElement(new Column(indexData[2][0], screen.getWidth() / 2, 1, "0"));
        indexTable.setColumns(indexColumns);

        Vector indexScripts = new Vector();
        indexScripts.addElement(new Selection("IDX"));
        indexRow = new ContractRow();
        indexRow.values = new String[] {indexData[1][1], indexData[2][1]};
        indexRowsByKey.put("IDX", indexRow);

        indexTable.setStocks(indexScripts);
        indexTable.setHeaderStyle(headerStyle);
        indexTable.setRowStyle(rowStyle);
        indexTable.setAltRowStyle(altRowStyle);
        indexTable.enableColorChanges(true);
        indexTable.clearBackground(0x000000);
        indexTable.setQuoteData(indexRowsByKey);
        indexTable.enabled = false;
        screen.insert(0, indexTable);
        indexTable.setHostScreens(loginScreen, screen);
    }
    /**
     * Reuses the saved index codes and login values and replaces the request field. The reply is
     * routed in onResponse by firstResponse.
     */
    private void requestMarketWatch() {
        request = new ServerRequest("ListArbitrageMarketWatch",
                this.indexCodes, this.loginParams, "POST", this.loginScreen);
        request.execute(this);
    }

    /**
     * Called by the streamer. Each call resends CONNECT and OPEN, which in message-count mode uses
     * two more counter values, and marks the title as on.
     */
    public void onStart() {
        sendSessionMessages();
        screen.setTitle("MarketWatch(On)");
    }

    public void onStop() {
        screen.setTitle("MarketWatch(Off)");
    }

    /**
     * In socket mode CONNECT and OPEN go out as newline-terminated lines; otherwise they are sent
     * as numbered &MESSAGEn= pairs. In both cases OPEN ends with streamKeys, so it covers every
     * key parsed so far.
     */
    private void sendSessionMessages() {
        if( AppConstants.streamMode == socketMode ){
            pendingMessages = new StringBuffer();
            // The CONNECT fields after the login key are fixed: "TCP", "N", two empty fields and
            // "Y".
            pendingMessages.append("CONNECT|" + loginId + "|" + this.loginParams[1] + "|" + "TCP" + "|" + "N" + "|" + "" + "|" + "" + "|" + "Y" + "|" + "\n");
            pendingMessages.append("OPEN|" + loginId + "|" + this.loginParams[1] + "|" + this.loginParams[0] + "|");
            pendingMessages.append(streamKeys);
            pendingMessages.append("\n");
            streamer.send(pendingMessages.toString());
        }else{
            pendingMessages = new StringBuffer();
            // AppConstants.messageCount numbers the pairs and keeps counting across calls. Starting
            // at 4, this sends MESSAGE4=CONNECT and MESSAGE5=OPEN plus the keys, and leaves the
            // counter at 6.
            pendingMessages.append("&MESSAGE" + AppConstants.messageCount + "=");
            pendingMessages.append("CONNECT|" + loginId + "|" + this.loginParams[1] + "|" + "TCP" + "|" + "N" + "|" + "" + "|" + "" + "|" + "Y" + "|");
            AppConstants.messageCount++;
            pendingMessages.append("&MESSAGE" + AppConstants.messageCount + "=");
            pendingMessages.append("OPEN" + "|" + loginId + "|" + this.loginParams[1] + "|" + this.loginParams[0] + "|");
            AppConstants.messageCount++;
            pendingMessages.append(streamKeys);
            streamer.send(pendingMessages.toString());        
        }
    }

    private void setTableEnabled(boolean enabled) {
        table.setInputLocked(true);
    }

    /**
     * Branches that return keep this screen. OK, Cancel, Yes, Back and any unmatched command fall
     * through to the final popScreen, which dismisses the alert or the screen.
     */
    public void commandAction(final Command c, final Displayable s) {
        if (c == okCommand) {
        } else if (c == indexSelectionCommand) {
            return;
        } else if (c == backCommand) {
            // The CLOSE uses the same framing choice as sendSessionMessages. In message-count mode
            // it uses one counter value.
            pendingMessages = new StringBuffer();
            if(AppConstants.streamMode == socketMode){
                pendingMessages.append("CLOSE" + "|" + loginId + "|" + this.loginParams[1] + "|" + this.loginParams[0] + "\n");
            }else{
                pendingMessages.append("&MESSAGE" + AppConstants.messageCount + "=");
                pendingMessages.append("CLOSE" + "|" + loginId + "|" + this.loginParams[1] + "|" + this.loginParams[0] + "|");
                AppConstants.messageCount++;
                pendingMessages.append("");
            }
            // The close is handed to a DeferredCall on its own thread. This screen then empties
            // its lists and map and detaches from the streamer before falling through to
            // popScreen.
            new Thread(new DeferredCall(this)).start();
            scripts.removeAllElements();
            columns.removeAllElements();
            rowsByKey.clear();
            streamer.removeListener();
        } else if (c == showMessageCommand) {
            showTicker();
            return;
        } else if (c == clearMessageCommand) {
            alert = new Alert("Message","Do you want to clear all messages?",null,AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            yesCommand = new Command("Yes", Command.OK, 1);
            cancelCommand = new Command("Cancel",Command.CANCEL, 2);
            alert.addCommand(this.yesCommand);
            alert.addCommand(this.cancelCommand);
            alert.setCommandListener(this);
            this.loginScreen.showScreen(alert);
            return;
        } else if (c == cancelCommand) {
        } else if (c == yesCommand) {
            // Empties the shared message registry and removes the ticker. Falling through then
            // pops the confirmation alert.
            Registry.entries.removeAllElements();
            screen.setTicker(null);
        } else if (c == marketByPriceCommand) {
            // The table's row 0 is not a stock, so a selection of 0 or an empty list shows the
            // prompt instead.
            if (scripts.size() > 0 && table.getSelectedRow() > 0 ) {
                Selection selection = (Selection) scripts.elementAt(table.getSelectedRow() -1);
                ContractRow row = (ContractRow) rowsByKey.get(selection.symbol);
                String[] inputs = {"LoginKey", "marketbypricetoken", "marketbypricesource",
                        "marketbypricesegment"};
                String[] values = null;
                // Splits the symbol at its two carets. For "11^2^3" the carets are at 2 and 4,
                // which gives token "11", source "2" and segment "3".
                int firstCaret = selection.symbol.indexOf('^');
                int secondCaret = selection.symbol.indexOf('^', firstCaret+1);

                values = new String[]{loginParams[1],
                            selection.symbol.substring(0,selection.symbol.indexOf("^")),
                            selection.symbol.substring((firstCaret+1),secondCaret),
                            selection.symbol.substring(secondCaret+1),loginParams[0],
                            streamKeys};

                setTableEnabled(true);

            }else {
                this.showAlert("Please select the script.");
            }
            return;
        } else if (c == addScriptCommand) {
            return;
        } else if (c == deleteScriptCommand) {
            if (scripts.size() > 0 && table.getSelectedRow() > 0 ) {
                Selection selection = (Selection) scripts.elementAt(table.getSelectedRow() -1);
                String[] keys = {"MWTID0","MWTROWSTATE0","rowcount","LoginKey"};
                // The selection's exchange and instrument type are sent as MWTID0 and MWTROWSTATE0
                // with rowcount 1. The row is removed from the table at once, and the reply later
                // arrives as a '0' response handled by the rebuild branch.
                String[] values = {new Integer(selection.exchange).toString(), new Integer(selection.instrumentType).toString(), "1", loginParams[1]};
                request.configure("DeleteArbitrageMarketWatchTokens",keys,values,"POST",this.loginScreen);
                request.execute(this);
                table.removeSelectedRow();
            }else{
                this.showAlert("Please select the script.");
            }
            return;
        } else if (c == editMarketWatchCommand) {
            setTableEnabled(true);
            return;
        } else if (c == stopStreamingCommand) {
            // Sets the streamer's finished flag and swaps the menu so that Refresh and Start
            // Streaming replace Stop Streaming. Start does the reverse on the same streamer
            // object.
            streamer.finished = true;
            screen.removeCommand(stopStreamingCommand);
            screen.addCommand(refreshCommand);
            screen.addCommand(startStreamingCommand);
            return;
        } else if (c == startStreamingCommand) {
            streamer.start();
            screen.addCommand(stopStreamingCommand);
            screen.removeCommand(refreshCommand);
            screen.removeCommand(startStreamingCommand);
            return;
        } else if (c == refreshCommand) {
            requestMarketWatch();
            return;
        } else if (c == buyCommand) {
            validateSelection();
            return;
        } else if (c == sellCommand) {
            validateSelection();
            return;
        }
        // alert answers, back and unhandled commands leave this screen
        this.loginScreen.popScreen();
    }

    /**
     * Scans every cell of rows for one equal, ignoring case, to the selected symbol. On a match, m
     * is set to rows.length and the break ends the inner loop, so the m++ afterwards ends the
     * outer loop too. Inner bounds come from rows[0].length.
     */
    private void validateSelection() {
        if (scripts.size() > 0 && table.getSelectedRow() > 0) {
            Selection selection = (Selection) scripts.elementAt(table.getSelectedRow() -1);
            int m = 0;
            while ( m < rows.length ) {
                int n = 0;
                while ( n < rows[0].length ) {
                    if(rows[m][n] != null){
                        if ( rows[m][n].equalsIgnoreCase(selection.symbol.toString()) ) {
                            m = rows.length;
                            break;
                        }
                    }
                    n++;
                }
                m++;
            }

        }else{
            this.showAlert("Please select the script.");
        }

    }

    /**
     * Only records whose first two characters are 61, 69, 63 or 72 are handled, and a message
     * shorter than two characters throws. The loops split on '|' into pipes+1 slots, so
     * "69|1|123.4|-0.5" gives four fields. Empty fields between pipes become "", and a trailing
     * '|' leaves the last slot null.
     */
    public void showMessage(final String streamingMessage) {
        if(streamingMessage.substring(0,2).equals("61") || streamingMessage.substring(0,2).equals("69") || streamingMessage.substring(0,2).equals("63") || streamingMessage.substring(0,2).equals("72")){
            String str = streamingMessage;
            String str1 = "";
            Character tempChar1 = new Character(' ');
            int count = 0;
            for(int j=0;j<str.length(); j++){
                if(str.charAt(j) == '|'){
                    count++;
                }
            }

            String[] resArr = new String[count+1];
            int k =0;
            for(int i=0;i<str.length();i++){
                if(str.charAt(i) == '|'){
                    resArr[k] = str1;
                    str1 = "";
                    k++;
                }else {
                    tempChar1 = new Character(str.charAt(i));
                    str1 = str1 + tempChar1;
                    if(i == (str.length()-1)){
                        resArr[k] = str1;
                        k++;
                    }
                }
            }
            // For type 63, field 2 names the sender in the alert. The registry entry is
            // "field2(field3):field4 ", and the ticker is then rebuilt from the registry.
            if(resArr[0].equals("63")){
                this.showAlert("Message received from " + resArr[2]);
                Registry.entries.addElement(resArr[2] + "(" + resArr[3] +"):" + resArr[4]+" ");
                this.showTicker();
            }else if(resArr[0].equals("57")){
                this.showAlert(resArr[4]);
            } else if(resArr[0].equals("69")) {
            	// For types 69 and 72, field 1 "1" or "2" picks index column 0 or 1 and any other
            	// value is ignored. Field 2 becomes the shown value, and a negative field 3
            	// colours it 0xFF0000, otherwise 0x0000FF.
            	int columnIndex = -1;
                if (resArr[1].equals("1")) {
                	columnIndex = 0;
                } else if (resArr[1].equals("2")) {
                	columnIndex = 1;
                }
                if (columnIndex>-1) {
                	indexRow.values[columnIndex] = resArr[2];
                	indexTable.updateCell(0, columnIndex, indexRow.values[columnIndex], Double.parseDouble(resArr[3])<0?0xFF0000:0x0000FF);
                }
            }else if(resArr[0].equals("72")){
            	int columnIndex = -1;
                if (resArr[1].equals("1")) {
                	columnIndex = 0;
                } else if (resArr[1].equals("2")) {
                	columnIndex = 1;
                }
                if (columnIndex>-1) {
                	indexRow.values[columnIndex] = resArr[2];
                	indexTable.updateCell(0, columnIndex, indexRow.values[columnIndex], Double.parseDouble(resArr[3])<0?0xFF0000:0x0000FF);
                }
            }else{
                // Builds the key as field4^field2^field3 so it matches the row-key form. The
                // values array is sized to the field count but filled by column position from each
                // column's field index.
                String key = resArr[4]+"^"+resArr[2]+"^"+resArr[3];
                ContractRow r = new ContractRow();
                // With 10 fields, a column whose index is 5 is copied, but one whose index is 9 is
                // not, because the index must be below 9.
                r.values = new String[resArr.length];

                for (int i = 0; i < columns.size(); ++i) {
                    Column column = (Column) (columns.elementAt(i));
                    // Only columns whose index is below the last field index are copied. The
                    // rest stay null.
                    if (column.index < resArr.length-1) {
                        r.values[i] =  resArr[column.index];
                    }
                }
                // here is where we update
                table.updateRowValues(key,  r);
            }
        }
    }

    /**
     * The alert closes by itself after 30000 ms. Its OK command is new each time and falls through
     * to popScreen in commandAction.
     */
    private void showAlert(String msg){
        alert = new Alert("Message",msg,null,AlertType.INFO);
        alert.setTimeout(30000);
        okCommand = new Command("OK", Command.OK, 1);
        alert.addCommand(this.okCommand);
        alert.setCommandListener(this);
        this.loginScreen.showScreen(alert);
    }

    /**
     * Joins the registry entries from last to first, so the newest message leads the ticker. An
     * empty registry shows an alert instead.
     */
    private void showTicker() {
        String msg="";
        for (int i=Registry.entries.size();i>0;i--)
            msg += (String)Registry.entries.elementAt(i-1);
        if(!msg.equals("")){
            ticker.setString(msg);
            screen.setTicker(ticker);
        }else{
            this.showAlert("No message is available for display");
        }
    }

    /**
     * @return the streamer
     */
    public ServerConnection getStreamer() {
        // Returns null until the first market-watch reply has created the streamer.
        return streamer;
    }
}
