/*
 * Shows a market watch as a quote table with a two-cell index bar above it, and lets the user
 * manage saved watches, reorder rows, and open order and depth screens. The constructor fills the
 * watch list from login.parsedResponse and requests the default watch. Each server reply comes
 * back to onResponse, which picks its branch from the first pending-operation flag set, checked in
 * a fixed order. buildTable turns tableData into columns, selections and keyed rows, builds a new
 * Form, and shows it. Streamed lines reach showMessage, which updates the index bar, the message
 * registry or a quote row. sessionValues[0] holds the open watch id and sessionValues[1] the login
 * key.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.callback.Listener;
import com.mt.j2me.stocks.model.ColorStyle;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Registry;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * A basic multi-column screen
 */
public final class MarketWatchScreen
        implements Listener, ResponseListener, CommandListener, ItemStateListener {

    /**
     * One Selection per stock row, in display order. Commands read the element at
     * table.getSelectedRow() - 1, so a selected row of 0 counts as no selection.
     */
    protected Vector selections;

    /**
     * Column descriptors built from tableData. Each ContractRow.values array is indexed in
     * parallel with this vector.
     */
    private Vector columns;
    /**
     * Maps a stream key "a^b^c" to its ContractRow. buildTable hands it to the table through
     * setQuoteData, and later updates go to the table by the same key.
     */
    private Hashtable rowsByKey;

    /**
     * Holds only the "IDX" row that the index bar displays.
     */
    private Hashtable indexRowsByKey;
    /**
     * Its values array is changed in place by showMessage for message types 69 and 72, then pushed
     * to indexTable cell by cell.
     */
    private ContractRow indexRow;

    /**
     * Two entries: [0] for the side marked "L" and [1] for "R". Each entry is {index key, title,
     * first part, second part}.
     */
    public String[][] indexNames;

    /**
     * Every row key from the last buildTable, each followed by '~', for example "a^b^c~d^e^f~". It
     * goes into the OPEN message and is passed to MarketByPriceScreen.
     */
    private String streamKeys = "";

    private StockTableItem table = null;
    private StockTableItem indexTable = null;

    /**
     * Implicit list of saved watches. Each entry is " > " plus the name, and the name without that
     * prefix is the key in idsByName.
     */
    private List marketWatchList = null;
    /**
     * Static, so every instance shares it. It is set from tableData[1][2] on each initial load and
     * used in the (On)/(Off) titles.
     */
    public static String marketName;
    private Alert alert = null;
    /**
     * A single ticker that showTicker refills and attaches to the current screen.
     */
    private Ticker ticker = new Ticker("");

    /* Form to create a MarketWatch */
    private Form editForm = null;
    /**
     * Built fresh for each create request, together with nameField and legField. editSaveCommand
     * reads all three.
     */
    private ChoiceGroup columnChoice;
    private TextField nameField;
    private TextField legField;
    private String newName = "";

    /**
     * The latest ServerRequest. onResponse parses replies with this field rather than its
     * argument, so it must be the request whose reply is being handled. sendRequest replaces it,
     * and the delete-script command reconfigures it.
     */
    private ServerRequest request = null;

    private String userId = null;
    private String[] paramNames = null;

    /**
     * Copies only the first two session entries. Opening another watch overwrites [0] with that
     * watch id.
     */
    private String[] sessionValues = null;
    /**
     * Parsed ListArbitrageMarketWatch reply. buildTable, placeOrder, isTradeAllowed and
     * sendSaveRequest all read it.
     */
    private String[][] tableData = null;
    private String[][] saveResult = null;
    private String[][] genericResult = null;

    /**
     * Parsed reply of the create, delete, set-default and add requests. After
     * PreAddArbitrageMarketWatch, [0][2] holds the field count, and rows 1 to n hold field id (col
     * 0), label (col 2) and two flags (cols 3 and 4). itemStateChanged and the Save handler read
     * those rows.
     */
    private String[][] fieldTable = null;

    private Login login;
    public ServerConnection connection = null;
    /**
     * Buffer used only inside sendOpenMessages and cleared when it finishes.
     */
    private StringBuffer message = null;

    /**
     * The table Form. buildTable replaces it on every rebuild, and command handlers add and remove
     * commands on whichever Form is current.
     */
    private Form screen = null;

    /**
     * Commands are created on demand. commandAction tests them by identity, so creating one again
     * makes the older instance unrecognised.
     */
    private Command okCommand = null;
    private Command cancelCommand = null;
    private Command clearYesCommand = null;
    private Command deleteScriptCommand = null;
    private Command addScriptCommand = null;
    private Command backCommand = null;
    private Command backListCommand = null;
    private Command buyCommand = null;
    private Command sellCommand = null;
    private Command marketByPriceCommand = null;
    private Command editMarketWatchCommand = null;
    private Command startStreamingCommand = null;
    private Command stopStreamingCommand = null;
    private Command refreshCommand = null;
    private Command showMessageCommand = null;
    private Command clearMessageCommand = null;
    private Command indexSelectionCommand = null;
    private Command saveCommand = null;
    private Command manageCommand = null;
    private Command openCommand = null;
    private Command createCommand = null;
    private Command editSaveCommand = null;
    private Command setDefaultCommand = null;
    private Command deleteMwCommand = null;
    private Command yesCommand = null;

    /**
     * Public. The refresh command sets it, and onResponse clears it when the refreshed table
     * arrives.
     */
    public boolean toggleStreamPending = false;
    private boolean streamingOn = false;

    /**
     * One flag per kind of outstanding request. onResponse clears the first one it finds set and
     * handles the reply for that kind.
     */
    private boolean creatingMw = false;
    private boolean addingMw = false;
    private boolean deletingMw = false;
    private boolean settingDefault = false;
    private boolean managing = false;
    private boolean savingMw = false;

    /**
     * When true, the OK on the next alert pops one extra screen and resets the flag.
     */
    private boolean dirty = false;

    /**
     * Set by buildIndexBar to twice (font height + 5). buildTable subtracts one and a half times
     * this value from the main table height, so buildIndexBar must run first.
     */
    private int headerHeight = 0;

    /**
     * Compared with AppConstants.streamMode to choose the message framing in sendOpenMessages.
     */
    private int socketMode = 1;
    /**
     * True means the next successful reply is a watch listing to be turned into a table.
     * buildTable clears it.
     */
    private boolean initialLoad = true;

    public final String getStreamKeys() {
        return streamKeys;
    }

    /**
     * The parsedResponse rows read here and in buildTable must be present. A row count that does
     * not parse as an integer throws from the constructor.
     */
    public MarketWatchScreen(String userId,
            String[] paramNames,
            String[] session,
            Login mainLoginScreen) {
        this.userId = userId;
        this.paramNames = paramNames;
        this.sessionValues = new String[2];
        this.sessionValues[0] = session[0];
        this.sessionValues[1] = session[1];
        this.login = mainLoginScreen;
        // The same id becomes both the default and the open watch, so the delete command refuses
        // it until the user opens or sets another watch.
        defaultMwId = login.parsedResponse[3][0];
        openMwId = login.parsedResponse[3][0];
        marketWatchList = new List("Select Marketwatch", Choice.IMPLICIT);
        idsByName = new Hashtable();
        int i = 3;
        // parsedResponse[2][0] is the count of watches. Entries come in threes, with the name at 3, 6,
        // 9, … and its id two slots before it. For two watches, the names are at 3 and 6 and the
        // ids at 1 and 4.
        int len = Integer.parseInt(login.parsedResponse[2][0]);
        for (int j = 0; j < len; j++) {
            marketWatchList.append(" > " + login.parsedResponse[2][i], null);
            idsByName.put(login.parsedResponse[2][i], login.parsedResponse[2][i - 2]);
            i = i + 3;
        }
        // Selecting an entry in the implicit list arrives in commandAction as List.SELECT_COMMAND,
        // so that is a second way to open a watch besides openCommand.
        openCommand = new Command("OpenMW", Command.BACK, 1);
        createCommand = new Command("CreateMW", Command.ITEM, 1);
        setDefaultCommand = new Command("Set Default", Command.ITEM, 2);
        deleteMwCommand = new Command("Delete MW", Command.ITEM, 3);
        backListCommand = new Command("Back", Command.BACK, 4);
        marketWatchList.addCommand(openCommand);
        marketWatchList.addCommand(createCommand);
        marketWatchList.addCommand(setDefaultCommand);
        marketWatchList.addCommand(deleteMwCommand);
        marketWatchList.addCommand(backListCommand);
        marketWatchList.setCommandListener(this);
        // initialLoad is still true, so the reply is built into a table and streaming starts.
        requestMarketWatch();
        System.gc();
    }

    /**
     * Reuses paramNames with sessionValues, so it lists whichever watch id sessionValues[0]
     * currently holds.
     */
    public final void requestMarketWatch() {
        System.gc();
        request = new ServerRequest("ListArbitrageMarketWatch", paramNames,
                sessionValues, "POST", login);
        request.execute(this);
    }

    /**
     * The reply reaches onResponse, and a flag set by the caller before this call decides how it
     * is handled.
     */
    private void sendRequest(String commandName, String[] names, String[] values) {
        request = new ServerRequest(commandName, names,
                values, "POST", login);
        request.execute(this);
    }

    public final void onResponse(ServerRequest req) {
        // Any code other than 200 only shows an alert. No flag is cleared, so the next reply goes
        // to the same branch.
        if (req.getResponseCode() == 200) {
            responseBody = req.getResponseBody();
            // A leading '0' marks success. Otherwise dirty is set, so dismissing the error alert
            // also pops the screen below it.
            if (responseBody.charAt(0) == '0') {
                // The order matters: initialLoad wins over every flag, and only the first matching
                // flag is cleared per reply.
                if (initialLoad) {
                    tableData = request.parseTable(responseBody.toString());
                    marketName = tableData[1][2];
                    buildTable();
                    // The connection is created after buildTable because sendOpenMessages, called
                    // next, needs the streamKeys and indexNames that buildTable has just filled.
                    this.connection = new ServerConnection(this.login);
                    connection.addListener(this);
                    connection.start();
                    sendOpenMessages();
                } else if (creatingMw) {
                    creatingMw = false;
                    fieldTable = request.parseTable(responseBody.toString());
                    editForm = new Form("MarketWatch");
                    nameField = new TextField("Name       ", newName,
                            16, TextField.ANY);
                    legField = new TextField("Leg       ", "1",
                            2, TextField.UNEDITABLE);
                    columnChoice = new ChoiceGroup("Select Columns",
                            ChoiceGroup.MULTIPLE);
                    // One choice per field row. Rows whose column 4 is "1" start ticked.
                    int len = Integer.parseInt(fieldTable[0][2]);
                    for (int i = 0; i < len; i++) {
                        columnChoice.append(fieldTable[i + 1][2], null);
                        if (fieldTable[i + 1][4].equals("1")) {
                            columnChoice.setSelectedIndex(i, true);
                        }
                    }
                    editSaveCommand = new Command("Save", Command.ITEM, 1);
                    backCommand = new Command("Back", Command.BACK, 13);
                    editForm.append(nameField);
                    editForm.append(legField);
                    editForm.append(columnChoice);
                    editForm.addCommand(editSaveCommand);
                    editForm.addCommand(backCommand);
                    editForm.setCommandListener(this);
                    // Lets itemStateChanged re-tick the mandatory columns whenever the selection
                    // changes.
                    editForm.setItemStateListener(this);
                    login.showScreen(editForm);
                } else if (deletingMw) {
                    deletingMw = false;
                    fieldTable = request.parseTable(responseBody.toString());
                    // Success is detected only by the exact message text, compared ignoring case.
                    // Any other text leaves the list unchanged and shows no alert.
                    if ("Market Watch Deleted Successfully".equalsIgnoreCase(fieldTable[0][1].toString())) {
                        // The map entry is removed before the list entry, because the name is read
                        // from the still-selected list item.
                        idsByName.remove(ExchangeListLoader.split(marketWatchList.getString(marketWatchList.getSelectedIndex()), ">")[1].trim());
                        marketWatchList.delete(marketWatchList.getSelectedIndex());
                        dirty = true;
                        showAlert(fieldTable[0][1]);
                    }
                } else if (settingDefault) {
                    settingDefault = false;
                    fieldTable = request.parseTable(responseBody.toString());
                    if ("Default Marketwatch is successfully set".equalsIgnoreCase(fieldTable[0][1])) {
                        dirty = true;
                        showAlert(fieldTable[0][1]);
                    }
                } else if (addingMw) {
                    addingMw = false;
                    fieldTable = request.parseTable(responseBody.toString());
                    marketWatchList.append(" > " + fieldTable[1][2], null);
                    idsByName.put(fieldTable[1][2], fieldTable[1][0]);
                    String mwId = fieldTable[1][0];
                    login.popScreen();
                    login.popScreen();
                    login.popScreen();
                    String[] names = {"MWID", "LoginKey"};
                    String[] values = {mwId, sessionValues[1]};
                    this.sessionValues[0] = mwId;
                    openMwId = mwId;
                    initialLoad = true;
                    System.gc();
                    sendRequest("ListArbitrageMarketWatch", names, values);
                } else if (toggleStreamPending) {
                    toggleStreamPending = false;
                    tableData = request.parseTable(responseBody.toString());
                    // buildTable makes a new screen with Stop Streaming attached, so the command
                    // swaps below apply to that new screen.
                    buildTable();
                    if (streamingOn) {
                        streamingOn = false;
                        screen.setTitle(marketName + " (Off)");
                        screen.removeCommand(stopStreamingCommand);
                        screen.addCommand(refreshCommand);
                        screen.addCommand(startStreamingCommand);
                    } else {
                        connection.start();
                        screen.setTitle(marketName + " (On)");
                        screen.removeCommand(refreshCommand);
                        screen.removeCommand(startStreamingCommand);
                        screen.addCommand(stopStreamingCommand);
                    }
                } else if (savingMw) {
                    savingMw = false;
                    saveResult = request.parseTable(responseBody.toString());
                    // Set even on failure, so dismissing either alert also pops the screen below.
                    dirty = true;
                    if (saveResult[0][1].equalsIgnoreCase("Record Updated Successfully")) {
                        showAlert("Marketwatch Saved Successfully");
                    } else {
                        showAlert(saveResult[0][1]);
                    }
                } else {
                    genericResult = request.parseTable(responseBody.toString());
                    if (genericResult[0][1].equalsIgnoreCase("Record Deleted Successfully")
                            && genericResult[0][0].equalsIgnoreCase("0")) {
                        login.popScreen();
                    }
                }
            } else {
                dirty = true;
                showAlert("Error while opening MarketWatch, Please check Default MarketWatch");
            }
        } else {
            showAlert("Please select the script.");
        }
        System.gc();
        // Clears the body so the next reply cannot be confused with this one.
        responseBody = null;
    }

    /**
     * Ticking is one-way for rows whose column 3 is "0". Any change to the choice group re-selects
     * them, so the user cannot leave them out.
     */
    public final void itemStateChanged(Item item) {
        if (item == columnChoice) {
            int len = Integer.parseInt(fieldTable[0][2]);
            for (int i = 0; i < len; i++) {
                if (fieldTable[i + 1][3].equalsIgnoreCase("0")) {
                    columnChoice.setSelectedIndex(i, true);
                }
            }
        }
    }

    /**
     * Reads tableData in this layout: [2][2] is the column count c, rows 3 to c+2 define columns,
     * [c+3][2] is the quote row count r, quote rows start at c+4, [r+c+4][2] is the stock row
     * count, and stock rows start at r+c+5. For c=2 and r=3, the columns are rows 3–4, the quote
     * rows 6–8, the stock count row 9, and the stock rows start at 10.
     */
    private void buildTable() {
        int cCount = Integer.parseInt(tableData[2][2]);
        int rCount = Integer.parseInt(tableData[cCount + 3][2]);
        int lrow = cCount + 4;
        int lstockRow = rCount + cCount + 5;
        int stockRowCount = Integer.parseInt(tableData[rCount + cCount + 4][2]);
        initialLoad = false;
        selections = new Vector(rCount);
        columns = new Vector(cCount);
        rowsByKey = new Hashtable(rCount);
        indexRowsByKey = new Hashtable();
        String streamSymbol = "";
        streamKeys = "";
        for (int i = 0; i < cCount; i++) {
            Column c = new Column();
            c.text = tableData[i + 3][4];
            // If either number fails to parse, the Column keeps its default width and index and
            // the raw values are printed. The column is still added.
            try {
                c.width = Integer.parseInt(tableData[i + 3][6]);
                c.index = Integer.parseInt(tableData[i + 3][10]);
            } catch (NumberFormatException e) {
                System.out.println("dResult[lrow+i][6]: " + tableData[i + 3][6]
                        + "  dResult[lrow+i][10]: " + tableData[i + 3][10]);
            }
            c.alignRight = tableData[i + 3][7];
            this.columns.addElement(c);
        }
        // The symbol joins stock-row columns 3, 1 and 2 with '^'. Commands split it on '^', and a
        // "-1^-1" part marks a blank row.
        for (int i = 0; i < stockRowCount; i++) {
            Selection s = new Selection();
            s.exchange =
                    Integer.parseInt(tableData[lstockRow + i][0]);
            s.instrumentType =
                    Integer.parseInt(tableData[lstockRow + i][4]);
            s.symbol = tableData[lstockRow + i][3] + "^" + tableData[lstockRow + i][1] + "^" + tableData[lstockRow + i][2];
            this.selections.addElement(s);
        }
        for (int i = 0; i < rCount; i++) {
            ContractRow row = new ContractRow();
            // The key joins quote-row columns 4, 2 and 3, the same order showMessage uses with
            // tokens 4, 2 and 3 to find the row for a streamed update.
            streamSymbol = tableData[lrow + i][4] + "^" + tableData[lrow + i][2] + "^" + tableData[lrow + i][3];
            if (streamSymbol == null) {
                streamSymbol = "999999";
            }
            streamKeys = streamKeys + streamSymbol + "~";
            row.values = new String[cCount];
            for (int j = 0; j < this.columns.size(); j++) {
                Column c = (Column) this.columns.elementAt(j);
                // The column's index selects a cell of the quote row. A negative index or an empty
                // cell shows as a single space.
                if (c.index >= 0 && tableData[lrow + i][c.index] != null) {
                    row.values[j] = tableData[lrow + i][c.index];
                } else {
                    row.values[j] = " ";
                }
                if (streamSymbol.equals("999999")) {
                    row.values[j] = "=+=+=";
                }
            }
            this.rowsByKey.put(streamSymbol, row);
            row = (ContractRow) this.rowsByKey.get(streamSymbol);
        }
        screen = new Form("MarketWatch");
        ColorStyle headerStyle = new ColorStyle(0x008000, 0xffffff, 0x000000);
        ColorStyle rowStyle = new ColorStyle(0x000000, 0xffffff, 0x008000);
        indexNames = new String[2][];
        int id = 0;
        // Picks the base row of the index block in parsedResponse. Relative to it, row +0 holds the
        // index key sent in OPENCONCISEINDEX, +3 the title, +5 the side ("L" or "R"), and +6 and
        // +7 the two parts shown as "x(y)".
        if (Integer.parseInt(login.parsedResponse[5][0]) > 10) {
            // For example, if parsedResponse[5][0] is "4", the base is 13. If it is "12", the base
            // is parsedResponse[6][0] + 10.
            id = (Integer.parseInt(login.parsedResponse[6][0])) + 10;
        } else {
            id = (Integer.parseInt(login.parsedResponse[5][0])) + 9;
        }
        // Scans every column of the base row. If several columns carry the same side, the last one
        // wins.
        for (int i = 0; i < login.parsedResponse[id].length; i++) {
            if ("L".equals(login.parsedResponse[id + 5][i])) {
                indexNames[0] = new String[]{
                    login.parsedResponse[id][i], login.parsedResponse[id + 3][i],
                    login.parsedResponse[id + 6][i], login.parsedResponse[id + 7][i]};
            } else if ("R".equals(login.parsedResponse[id + 5][i])) {
                indexNames[1] = new String[]{
                    login.parsedResponse[id][i], login.parsedResponse[id + 3][i],
                    login.parsedResponse[id + 6][i], login.parsedResponse[id + 7][i]};
            }
        }
        // When no column is marked, L falls back to column 44 and R to column 0 of the same rows.
        if (indexNames[0] == null) {
            indexNames[0] = new String[]{
                login.parsedResponse[id][44], login.parsedResponse[id + 3][44],
                login.parsedResponse[id + 6][44], login.parsedResponse[id + 7][44]};
        }
        if (indexNames[1] == null) {
            indexNames[1] = new String[]{
                login.parsedResponse[id][0], login.parsedResponse[id + 3][0],
                login.parsedResponse[id + 6][0], login.parsedResponse[id + 7][0]};
        }
        // This must come first. It sets headerHeight for the sizing below and inserts the index
        // bar at item 0, before the table is appended.
        buildIndexBar();
        table = new StockTableItem();
        table.setMinContentWidth(screen.getWidth());
        // For a 15‑pixel font, headerHeight is 40, so the table gets the screen height minus 60.
        table.setMinContentHeight(screen.getHeight() -
                (headerHeight + (headerHeight / 2)));
        table.setRowHeight(5); //pixels
        table.useWideInset(3); //pixels
        table.setColumns(this.columns);
        table.setStocks(this.selections);
        table.setHeaderStyle(headerStyle);
        table.setRowStyle(rowStyle);
        table.setAltRowStyle(rowStyle);
        table.enableColorChanges(true);
        table.clearBackground(0x000000);
        table.setQuoteData(this.rowsByKey);
        screen.append(table);
        table.setHostScreens(login, this.screen);
        // Refresh and Start Streaming are created but not added, so a fresh table starts in the
        // streaming state with Stop Streaming shown.
        manageCommand = new Command("Manage MarketWatch", Command.ITEM, 1);
        marketByPriceCommand = new Command("Market By Price", Command.ITEM, 2);
        addScriptCommand = new Command("Add Script", Command.ITEM, 3);
        buyCommand = new Command("Buy", Command.ITEM, 4);
        editMarketWatchCommand = new Command("Edit MarketWatch", Command.ITEM, 5);
        sellCommand = new Command("Sell", Command.ITEM, 6);
        deleteScriptCommand = new Command("Delete Script", Command.ITEM, 7);
        startStreamingCommand = new Command("Start Streaming", Command.ITEM, 8);
        stopStreamingCommand = new Command("Stop Streaming", Command.ITEM, 9);
        refreshCommand = new Command("Refresh", Command.ITEM, 9);
        showMessageCommand = new Command("Show Message", Command.ITEM, 10);
        clearMessageCommand = new Command("Clear Message", Command.ITEM, 11);
        indexSelectionCommand = new Command("Index Selection", Command.ITEM, 12);
        backCommand = new Command("Back", Command.BACK, 13);
        moveUpCommand = new Command("Move Up", Command.ITEM, 14);
        moveDownCommand = new Command("Move Down", Command.ITEM, 15);
        saveCommand = new Command("Save MarketWatch", Command.ITEM, 16);
        screen.addCommand(manageCommand);
        screen.addCommand(marketByPriceCommand);
        screen.addCommand(addScriptCommand);
        screen.addCommand(deleteScriptCommand);
        screen.addCommand(editMarketWatchCommand);
        screen.addCommand(buyCommand);
        screen.addCommand(sellCommand);
        screen.addCommand(stopStreamingCommand);
        screen.addCommand(backCommand);
        screen.addCommand(showMessageCommand);
        screen.addCommand(clearMessageCommand);
        screen.addCommand(indexSelectionCommand);
        screen.addCommand(moveUpCommand);
        screen.addCommand(moveDownCommand);
        screen.addCommand(saveCommand);
        screen.setCommandListener(this);
        login.showScreen(screen);
        login.replacePending(screen);
        System.gc();
    }

    /**
     * Item 0 is the index bar that buildIndexBar inserted.
     */
    public final void removeFirstItem() {
        this.screen.delete(0);
    }

    /**
     * Must be called with screen and indexRowsByKey already created, as buildTable does, because
     * it sizes from the screen and registers its row in that map.
     */
    public final void buildIndexBar() {
        ColorStyle headerStyle = new ColorStyle(0x008000, 0xffffff, 0x000000);
        ColorStyle rowStyle = new ColorStyle(0x000000, 0xffffff, 0x008000);
        this.indexTable = new StockTableItem();
        this.indexTable.lockColumnWidths();
        this.indexTable.setMinContentWidth(screen.getWidth());
        // For a 15‑pixel font, this is (15 + 5) shifted left once, which is 40.
        this.headerHeight = ((this.indexTable.font.getHeight() + 5) << 1);
        this.indexTable.setMinContentHeight
                ((this.indexTable.font.getHeight() + 5) << 1);
        this.indexTable.setRowHeight(10); //pixels
        this.indexTable.useWideInset(3); //pixels
        Vector indexColumns = new Vector();
        // Each index gets half the screen width. Column indexes 0 and 1 pick entries of
        // indexRow.values, and the titles come from each entry's [1].
        indexColumns.addElement(new Column(indexNames[0][1], screen.getWidth() / 2,
                0, "0"));
        indexColumns.addElement(new Column(indexNames[1][1], screen.getWidth() / 2,
                1, "0"));
        this.indexTable.setColumns(indexColumns);
        Vector indexRows = new Vector();
        // The single row key "IDX" ties this selection to indexRow through indexRowsByKey.
        indexRows.addElement(new Selection("IDX"));
        this.indexRow = new ContractRow();
        // Each cell shows first part(second part), the same form showMessage writes on update.
        this.indexRow.values = new String[]{
            indexNames[0][2] + "(" + indexNames[0][3] + ")",
            indexNames[1][2] + "(" + indexNames[1][3] + ")"
        };
        this.indexRowsByKey.put("IDX", this.indexRow);
        this.indexTable.setStocks(indexRows);
        this.indexTable.setHeaderStyle(headerStyle);
        this.indexTable.setRowStyle(rowStyle);
        this.indexTable.setAltRowStyle(rowStyle);
        this.indexTable.enableColorChanges(true);
        this.indexTable.clearBackground(0x000000);
        this.indexTable.setQuoteData(this.indexRowsByKey);
        this.indexTable.enabled = false;
        this.screen.insert(0, indexTable);
        this.indexTable.setHostScreens(login, this.screen);
    }

    /**
     * Re-sends the subscription messages each time, so a restarted connection asks for the same
     * streamKeys and index keys again.
     */
    public final void onStart() {
        sendOpenMessages();
        screen.setTitle(marketName + " (On)");
    }

    /**
     * Only changes the title. Commands are swapped by the stream commands themselves.
     */
    public final void onStop() {
        screen.setTitle(marketName + " (Off)");
    }

    private void sendOpenMessages() {
        // In socket mode, the CONNECT, OPEN and OPENCONCISEINDEX lines are sent newline-separated.
        // Otherwise each line becomes a numbered &MESSAGEn= parameter,
        // with AppConstants.messageCount as the running number. It is bumped after each line, so
        // consecutive calls never reuse a number.
        if (AppConstants.streamMode == socketMode) {
            message = new StringBuffer();
            message.append("CONNECT|" + userId + "|" +
                    sessionValues[1] + "|TCP|N|||Y|" + "\n");
            message.append("OPEN|" + userId + "|" + sessionValues[1] +
                    "|" + sessionValues[0] + "|");
            // streamKeys completes the OPEN line, and its trailing '~' ends the key list.
            message.append(streamKeys).append("\n");
            message.append("OPENCONCISEINDEX|" + userId + "|" + sessionValues[1] +
                    "|" + indexNames[0][0] + "~" + indexNames[1][0]).append("\n");
            connection.send(message.toString());
        } else {
            message = new StringBuffer();
            message.append(
                    "&MESSAGE" + AppConstants.messageCount + "="
                    + ("CONNECT|" + userId + "|" +
                    sessionValues[1] + "|TCP|N|||Y|"));
            AppConstants.messageCount++;
            message.append(
                    "&MESSAGE" + AppConstants.messageCount + "="
                    + ("OPEN|" + userId + "|" + sessionValues[1] +
                    "|" + sessionValues[0] + "|"));
            AppConstants.messageCount++;
            // Here streamKeys follows the OPEN parameter value directly, before the next &MESSAGE
            // parameter.
            message.append(streamKeys);
            message.append(
                    "&MESSAGE" + AppConstants.messageCount + "="
                    + ("OPENCONCISEINDEX|" + userId + "|" + sessionValues[1] +
                    "|" + indexNames[0][0] + "~" + indexNames[1][0] + "|"));
            AppConstants.messageCount++;
            connection.send(message.toString());
        }
        message = null;
    }

    /**
     * The argument goes unchanged to setInputLocked. The market-by-price and edit commands pass
     * true before opening their screens.
     */
    public final void setTableEnabled(boolean enabled) {
        this.table.setInputLocked(enabled);
    }

    /**
     * Dispatches by command identity. Any command not matched, including ones from other screens
     * using this listener, pops one screen.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            // Pops the alert. If an earlier reply marked the state dirty, it also pops the screen
            // beneath and resets the flag.
            login.popScreen();
            if (!dirty) {
                return;
            }
            dirty = false;
            login.popScreen();
        } else if (c == List.SELECT_COMMAND) {
            String mwId = "";
            String mwName = marketWatchList.getString(marketWatchList.getSelectedIndex());
            // List entries carry a " > " prefix, and the text after '>' trimmed is the idsByName
            // key. An unknown name leaves mwId empty.
            String name = ExchangeListLoader.split(mwName, ">")[1].trim();
            if (idsByName.containsKey(name)) {
                mwId = idsByName.get(name).toString();
            }
            login.popScreen();
            login.popScreen();
            String[] names = {"MWID", "LoginKey"};
            String[] values = {mwId, sessionValues[1]};
            this.sessionValues[0] = mwId;
            openMwId = mwId;
            initialLoad = true;
            System.gc();
            sendRequest("ListArbitrageMarketWatch", names, values);
        } else if (c == indexSelectionCommand) {
            new IndexSelectionScreen(login, this);
        } else if (c == backCommand) {
            // Manage set connection.finished, so leaving the list restarts the connection before
            // popping.
            if (managing) {
                managing = false;
                connection.start();
                login.popScreen();
            } else if (orderChanged) {
                orderChanged = false;
                String msg = "Would you like to save the changes in marketwatch?";
                alert = new Alert("Message", msg, null, AlertType.CONFIRMATION);
                alert.setTimeout(Alert.FOREVER);
                yesCommand = new Command("Yes", Command.OK, 1);
                cancelCommand = new Command("Cancel", Command.CANCEL, 2);
                alert.addCommand(yesCommand);
                alert.addCommand(cancelCommand);
                alert.setCommandListener(this);
                login.showScreen(alert);
            } else {
                login.popScreen();
            }
            System.gc();
        } else if (c == backListCommand) {
            if (managing) {
                managing = false;
                connection.start();
            }
            login.popScreen();
            System.gc();
        } else if (c == showMessageCommand) {
            showTicker();
        } else if (c == clearMessageCommand) {
            String msg = "Do you want to clear all messages?";
            alert = new Alert("Message", msg, null, AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            clearYesCommand = new Command("Yes", Command.OK, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 2);
            alert.addCommand(clearYesCommand);
            alert.addCommand(cancelCommand);
            alert.setCommandListener(this);
            login.showScreen(alert);
        } else if (c == cancelCommand) {
            login.popScreen();
        } else if (c == clearYesCommand) {
            // Empties the shared message registry, so showTicker has nothing to show until a new
            // type-63 message arrives.
            Registry.entries.removeAllElements();
            screen.setTicker(null);
            login.popScreen();
        } else if (c == marketByPriceCommand) {
            // Needs at least one stock row and a selected data row, because row 0 is excluded.
            if (this.selections.size() > 0 && table.getSelectedRow() > 0) {
                Selection selection = (Selection) this.selections.elementAt(table.getSelectedRow() - 1);
                String[] names = {"LoginKey", "marketbypricetoken", "marketbypricesource", "marketbypricesegment"};
                // For "5^12^7" the token, source and segment are "5", "12" and "7".
                int firstCaret = selection.symbol.indexOf('^');
                int secondCaret = selection.symbol.indexOf('^', firstCaret + 1);

                // Symbols containing "-1^-1" stand for empty rows and are refused here, as they
                // are for buy and sell.
                if (selection.symbol.indexOf("-1^-1") != -1) {
                    showAlert("Blank row selected, Please select scrip.");

                } else {
                    String[] values = {sessionValues[1],
                        selection.symbol.substring(0, selection.symbol.indexOf("^")),
                        selection.symbol.substring(firstCaret + 1, secondCaret),
                        selection.symbol.substring(secondCaret + 1),
                        this.sessionValues[0],
                        streamKeys};
                    this.setTableEnabled(true);
                    new MarketByPriceScreen(names, values, login, this.userId, connection, this);
                }
            } else {
                showAlert("Please select the script.");
            }
        } else if (c == addScriptCommand) {
            // Sets connection.finished before leaving the table, the same way Stop Streaming and
            // Manage do.
            this.connection.finished = true;
            new AddTokenScreen(this.sessionValues, login, this, this.table);
        } else if (c == deleteScriptCommand) {
            if (this.selections.size() > 0 && table.getSelectedRow() > 0) {
                // Clears initialLoad and sets no flag, so the reply goes to the generic branch of
                // onResponse.
                initialLoad = false;
                Selection selection = (Selection) this.selections.elementAt(table.getSelectedRow() - 1);
                String[] names = {"MWTID0", "MWTROWSTATE0", "rowcount", "LoginKey"};
                // The stored exchange and instrumentType values are sent as the row's MWTID0 and
                // MWTROWSTATE0.
                String[] values = {new Integer(selection.exchange).toString(),
                    new Integer(selection.instrumentType).toString(),
                    "1", sessionValues[1]};

                request.configure("DeleteArbitrageMarketWatchTokens", names,
                        values, "POST", login);
                request.execute(this);
                // The row leaves the table at once, without waiting for the server to confirm.
                table.removeSelectedRow();
            } else {
                showAlert("Please select the script.");
            }
        } else if (c == editMarketWatchCommand) {
            this.connection.finished = true;
            this.setTableEnabled(true);
            new MarketWatchEditScreen(this.paramNames, this.sessionValues,
                    this.login, this.columns, this);
        } else if (c == stopStreamingCommand) {
            // Swaps the commands and sets finished. The title is changed only through onStop.
            screen.removeCommand(stopStreamingCommand);
            screen.addCommand(refreshCommand);
            screen.addCommand(startStreamingCommand);
            this.connection.finished = true;
        } else if (c == startStreamingCommand) {
            connection.start();
            screen.removeCommand(refreshCommand);
            screen.removeCommand(startStreamingCommand);
            screen.addCommand(stopStreamingCommand);
        } else if (c == refreshCommand) {
            // The current table screen is popped because buildTable shows a new one when the reply
            // arrives.
            this.toggleStreamPending = true;
            streamingOn = true;
            login.popScreen();
            requestMarketWatch();
        } else if (c == buyCommand) {
            // Transaction type 1 is used for Buy and 2 for Sell, and placeOrder passes it on
            // unchanged.
            placeOrder(1);
        } else if (c == sellCommand) {
            placeOrder(2);
        } else if (c == manageCommand) {
            // Streaming is paused while the watch list is shown. The Back and BackList paths
            // restart it when managing is still set.
            managing = true;
            this.connection.finished = true;
            login.showScreen(marketWatchList);
            System.gc();
        } else if (c == openCommand) {
            managing = false;
            System.gc();
            String mwId = "";
            String mwName = marketWatchList.getString(marketWatchList.getSelectedIndex());
            String name = ExchangeListLoader.split(mwName, ">")[1].trim();
            if (idsByName.containsKey(name)) {
                mwId = idsByName.get(name).toString();
            }
            String[] names = {"MWID", "LoginKey"};
            String[] values = {mwId, sessionValues[1]};
            this.sessionValues[0] = mwId;
            openMwId = mwId;
            initialLoad = true;
            System.gc();
            login.popScreen();
            login.popScreen();
            sendRequest("ListArbitrageMarketWatch", names, values);
        } else if (c == createCommand) {
            // Watch id "0" requests the field list for a new watch, and the reply builds the edit
            // form in onResponse.
            String[] names = {"MWID", "MWUSID", "LoginKey"};
            String[] values = {"0", userId, sessionValues[1]};
            login.popScreen();
            creatingMw = true;
            sendRequest("PreAddArbitrageMarketWatch", names, values);
        } else if (c == setDefaultCommand) {
            String mwId = "";
            String mwName = marketWatchList.getString(marketWatchList.getSelectedIndex());
            String name = ExchangeListLoader.split(mwName, ">")[1].trim();
            if (idsByName.containsKey(name)) {
                mwId = idsByName.get(name).toString();
            }
            String[] names = {"marketwatchid", "LoginKey"};
            String[] values = {mwId, sessionValues[1]};
            // defaultMwId changes before the server confirms, so the delete guard uses the new id
            // even if the request fails.
            defaultMwId = mwId;
            settingDefault = true;
            sendRequest("SetDefaultMarketWatchForUser", names, values);

        } else if (c == deleteMwCommand) {
            String mwId = "";
            String mwName = marketWatchList.getString(marketWatchList.getSelectedIndex());
            String name = ExchangeListLoader.split(mwName, ">")[1].trim();
            if (idsByName.containsKey(name)) {
                mwId = idsByName.get(name).toString();
            }
            // The default and the open watch cannot be deleted. Only another watch goes to
            // DeleteMarketWatch.
            if (defaultMwId.equals(mwId)) {
                showAlert("You can't delete default marketwatch.\nFirst set default to another marketwatch then try!");
            } else if (openMwId.equals(mwId)) {
                showAlert("You can't delete Opened marketwatch.\nFirst Open another marketwatch then try!");
            } else {
                String[] names = {"MWID", "LoginKey"};
                String[] values = {mwId, sessionValues[1]};
                deletingMw = true;
                sendRequest("DeleteMarketWatch", names, values);
            }
        } else if (c == editSaveCommand) {
            addingMw = true;
            managing = false;
            String legNames = new String();
            String legValues = new String();
            int fCount = 0;
            if (nameField.getString().equals("") || nameField.getString() == null) {
                addingMw = false;
                showAlert("Please enter valid MarketWatch name.");
            } else {
                // Names and values are built as parallel '$'-joined strings. They start with the
                // same eight fixed fields, then get split into the request arrays.
                legNames = legNames + ("MWUSID$LoginKey$MWAdmin$MWSegmentId" +
                        "$MWType$MWFormat$MWName$" +
                        "MWNoOfLegs$");
                legValues = legValues + (userId + "$" +
                        sessionValues[1] + "$" + "N$" + "1$" + "1$" +
                        "3$" + nameField.getString() + "$" + legField.getString() + "$");
                int count = 0;
                // Counts unticked choices. If all are unticked, there is nothing to save and the
                // request is not sent.
                boolean[] selected = new boolean[columnChoice.size()];
                columnChoice.getSelectedFlags(selected);
                for (int j = 0; j < selected.length; j++) {
                    if (!selected[j]) {
                        count++;
                    }
                }
                if (count == selected.length) {
                    addingMw = false;
                    showAlert("Please select atleast single column!");
                    login.popScreen();
                } else {
                    if (selected.length > 0) {
                        // For each leg, adds one MWFIELD4 entry "name^0^0", then one
                        // id/leg/position triple per ticked field. With one leg and fields 0 and 2
                        // ticked, this gives positions 0 and 1, and the final count is 2.
                        for (int i = 0; i < Integer.parseInt(legField.getString()); i++) {
                            legNames = legNames + ("MWFIELD4$");
                            legValues = legValues + (nameField.getString() + "^0" + "^0" + "$");
                            for (int j = 0; j < Integer.parseInt(fieldTable[0][2]); j++) {
                                if (selected[j]) {
                                    legNames = legNames + ("MWFFieldId" + fCount + "$" + "MWFLegId" + fCount + "$" +
                                            "MWFPosition" + fCount + "$");
                                    legValues = legValues + (fieldTable[j + 1][0] + "$" + i + "$" + fCount + "$");
                                    fCount++;
                                }
                            }
                        }
                    }
                    // Neither string ends in '$' here, so the last name pairs with fCount as the
                    // field count.
                    String finalStr = legNames + "numberofmarketwatchfields";
                    System.out.println("----------1----------");

                    String valueStr = legValues + fCount;
                    System.out.println("----------2----------");
                    String[] names = ExchangeListLoader.split(finalStr, "$");
                    System.out.println("----------3----------");
                    String[] values = ExchangeListLoader.split(valueStr, "$");
                    sendRequest("AddArbitrageMarketWatch", names, values);
                }
            }
        } else if (c == moveUpCommand) {
            // Swaps elements r-1 and r-2, using an extra last slot as temporary storage. For
            // selected row 3, elements 2 and 1 trade places and the slot is then removed. Row 1
            // cannot move up.
            if (table.getSelectedRow() > 1) {
                selections.addElement(selections.elementAt(table.getSelectedRow() - 1));
                selections.setElementAt(selections.elementAt(table.getSelectedRow() - 2), table.getSelectedRow() - 1);
                selections.setElementAt(selections.lastElement(), table.getSelectedRow() - 2);
                selections.removeElementAt(selections.size() - 1);
                orderChanged = true;
                table.refreshTable();
            }
        } else if (c == moveDownCommand) {
            // Needs a data row that is not the last one. It swaps elements r-1 and r the same way
            // as Move Up.
            if (table.getSelectedRow() < selections.size() && table.getSelectedRow() > 0) {
                selections.addElement(selections.elementAt(table.getSelectedRow()));
                selections.setElementAt(selections.elementAt(table.getSelectedRow() - 1), table.getSelectedRow());
                selections.setElementAt(selections.lastElement(), table.getSelectedRow() - 1);

                selections.removeElementAt(selections.size() - 1);
                orderChanged = true;
                table.refreshTable();
            }
        } else if (c == saveCommand) {
            orderChanged = false;
            sendSaveRequest();
        } else if (c == yesCommand) {
            // Pops the confirmation alert, sends the save, then pops once more.
            login.popScreen();
            sendSaveRequest();
            login.popScreen();
        } else {
            login.popScreen();
        }
    }

    /**
     * Rewrites the row order of the open watch. Each selection gives MWTID, MWTROWSTATE and its
     * position as MWTRowNo, so the current vector order becomes the saved order. With no rows,
     * nothing is sent and savingMw stays false.
     */
    private void sendSaveRequest() {
        String mwId = "";
        String rowState = "";
        try {
            // The watch id and row state come from the first data row of the listing. If the read
            // fails, both stay empty and the request is still sent.
            mwId = tableData[1][0];
            rowState = tableData[1][13];
        } catch (Exception e) {
            System.out.println("Array exception: " + e);
            e.printStackTrace();
        }
        String names = new String();
        String values = new String();
        if (selections.size() > 0) {
            names = names + ("MWID$");
            values = values + (mwId + "$");
            names = names + ("MWROWSTATE$");
            values = values + (rowState + "$");
            for (int i = 0; i < selections.size(); i++) {
                Selection selection = new Selection();
                selection = (Selection) this.selections.elementAt(i);
                names = names + ("MWTID" + i + "$");
                values = values + (selection.exchange + "$");
                names = names + ("MWTROWSTATE" + i + "$");
                values = values + (selection.instrumentType + "$");
                names = names + ("MWTRowNo" + i + "$");
                values = values + (new Integer(i).toString() + "$");
            }
            names = names + ("rowcount$");
            values = values + (new Integer(selections.size()).toString() + "$");
            names = names + ("LoginKey" + "$");
            values = values + (sessionValues[1] + "$");
            String n[] = ExchangeListLoader.split(names, "$");
            String v[] = ExchangeListLoader.split(values, "$");
            savingMw = true;
            sendRequest("EditArbitrageMarketWatchTokens", n, v);
        }
    }

    /**
     * Looks up the full tableData row for the selected symbol and opens OrderScreen with it, but
     * only when isTradeAllowed passes.
     */
    private void placeOrder(int transType) {
        if (this.selections.size() > 0 && table.getSelectedRow() > 0) {
            Selection selection = (Selection) this.selections.elementAt(table.getSelectedRow() - 1);

            if (selection.symbol.indexOf("-1^-1") != -1) {
                showAlert("Blank row selected, Please select scrip to buy");

            } else {
                int idx = 0;
                // Scans row by row and stops at the first cell equal to the symbol, ignoring case.
                // Columns are checked up to the width of row 0. If nothing matches, idx stays 0.
                search:
                for (int i = 0; i < this.tableData.length; i++) {
                    for (int j = 0; j < this.tableData[0].length; j++) {
                        if (tableData[i][j] != null) {
                            if (tableData[i][j].equalsIgnoreCase(selection.symbol.toString())) {
                                idx = i;
                                i = this.tableData.length;
                                break search;
                            }
                        }
                    }
                }
                boolean isTradeAllowed = isTradeAllowed(idx);
                if (isTradeAllowed) {

                    new OrderScreen(sessionValues[1], transType,
                            tableData[idx], login, this, table);
                } else {
                    showAlert("You are not allowed to place orders in this exchange.");

                }

            }
        } else {
            showAlert("Please select the script.");
        }
    }

    /**
     * Allowed when some '|'-separated entry of the trademapping setting has its first character
     * equal to column 2 and its third character equal to column 3 of the row. An entry "A,B"
     * matches a row whose columns are "A" and "B". A missing setting, no match, or any exception
     * gives false.
     */
    private boolean isTradeAllowed(int idx) {
        String result = null;
        settings = ExchangeListLoader.getLookup();
        loader = new ExchangeListLoader();
        try {
            if (settings.get("trademapping") != null) {
                result = settings.get("trademapping").toString();

            }

            if (result == null) {
                return false;
            } else {
                String[] trademappingArr;
                trademappingArr = ExchangeListLoader.split(result, "|");
                if (trademappingArr.length > 0) {
                    for (int mapArrIndex = 0; mapArrIndex < trademappingArr.length; mapArrIndex++) {

                        if (tableData[idx][2].equals(trademappingArr[mapArrIndex].toString().substring(0, 1))
                                && tableData[idx][3].equals(trademappingArr[mapArrIndex].toString().substring(2, 3))) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            System.out.println("In exception e===>" + e);
            return false;
        }
    }

    /**
     * Only lines starting with 61, 63, 69 or 72 are handled. All others are ignored.
     */
    public final void showMessage(String m) {
        if (m.substring(0, 2).equals("61")
                || m.substring(0, 2).equals("69")
                || m.substring(0, 2).equals("63")
                || m.substring(0, 2).equals("72")) {
            int k = 0;
            // Counts '|' characters to size the token array: k separators give k+1 slots.
            for (int i = 0; i < m.length(); i++) {
                if (m.charAt(i) == '|') {
                    k++;
                }
            }
            String t = "";
            int pos = 0;
            String token[] = new String[k + 1];
            // Splits on '|'. For "a||b", the tokens are "a", "" and "b". A trailing '|' leaves the
            // last slot null.
            for (int i = 0; i < m.length(); i++) {
                if (m.charAt(i) == '|') {
                    token[pos++] = t;
                    t = "";
                } else {
                    t = t + (new Character(m.charAt(i)));
                    if (i == m.length() - 1) {
                        token[pos++] = t;
                    }
                }
            }
            if (token[0].equals("63")) {
                // Shows an alert, stores "sender(x):text " in the shared registry, and redisplays
                // the ticker.
                showAlert("Message received from " + token[2]);
                Registry.entries.addElement(token[2] + "(" + token[3] + ")" + ":" + token[4] + " ");
                showTicker();
            } else if (token[0].equals("57")) {
                showAlert(token[4]);
            } else if (token[0].equals("69")) {
                // Token 1 is matched against the index keys. The cell shows token2(token3) in red
                // when token 3 is negative, otherwise in blue.
                int idx = -1;
                if (token[1].equals(indexNames[0][0])) {
                    idx = 0;
                } else if (token[1].equals(indexNames[1][0])) {
                    idx = 1;
                }
                if (idx > -1) {
                    this.indexRow.values[idx] = token[2] + "(" + token[3] + ")";
                    indexTable.updateCell(0, idx, this.indexRow.values[idx],
                            (Double.parseDouble(token[3]) < 0.00)
                            ? 0xFF0000 : 0X0000FF);
                }
            } else if (token[0].equals("72")) {
                // Here the match is on the index title in token 4. The cell shows token5(token10),
                // colored by the sign of token 10.
                int idx = -1;
                if (token[4].equals(indexNames[0][1])) {
                    idx = 0;
                } else if (token[4].equals(indexNames[1][1])) {
                    idx = 1;
                }
                if (idx > -1) {
                    this.indexRow.values[idx] = token[5] + "(" + token[10] + ")";
                    indexTable.updateCell(0, idx, this.indexRow.values[idx],
                            (Double.parseDouble(token[10]) < 0.00)
                            ? 0xFF0000 : 0X0000FF);
                }
            } else {
                // Quote update. Token c.index fills column c only when it is from 0 to below
                // token.length - 1, so the last token is never shown and columns with no token
                // stay null.
                String rowKey = token[4] + "^" + token[2] + "^" + token[3];
                ContractRow row = new ContractRow();
                row.values = new String[this.columns.size()];
                for (int j = 0; j < this.columns.size(); j++) {
                    Column c = (Column) this.columns.elementAt(j);
                    if (c.index >= 0 && c.index < token.length - 1) {
                        row.values[j] = token[c.index];
                    }
                }
                table.updateRowValues(rowKey, row);
            }
        }
    }

    private void showAlert(String msg) {
        // Each alert gets a new OK command, and commandAction recognises only the newest one.
        alert = new Alert("Message", msg, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        okCommand = new Command("OK", Command.OK, 1);
        alert.addCommand(okCommand);
        alert.setCommandListener(this);
        login.showScreen(alert);
    }

    private void showTicker() {
        String msgBuffer = "";
        // Walks the registry from the end, so the newest message comes first in the ticker text.
        for (int i = Registry.entries.size(); i > 0; i--) {
            msgBuffer = msgBuffer + Registry.entries.elementAt(i - 1);
        }
        if (msgBuffer.equals("")) {
            showAlert("No message is available for display");
        } else {
            ticker.setString(msgBuffer);
            screen.setTicker(ticker);
        }
    }
    private ExchangeListLoader loader;
    /**
     * Reassigned from ExchangeListLoader.getLookup() on each isTradeAllowed call.
     */
    private Hashtable settings;
    private Command moveUpCommand = null;
    private Command moveDownCommand = null;
    /**
     * Set by Move Up and Move Down. Cleared by Save, or by Back when it asks for confirmation.
     */
    private boolean orderChanged = false;
    private StringBuffer responseBody = null;
    /**
     * Maps a watch name without the " > " prefix to its id. Both are the strings read from the
     * server rows.
     */
    private Hashtable idsByName = null;
    /**
     * Together with openMwId, checked by the delete command to refuse removing the default or the
     * open watch.
     */
    private String defaultMwId = "";
    private String openMwId = "";
}
