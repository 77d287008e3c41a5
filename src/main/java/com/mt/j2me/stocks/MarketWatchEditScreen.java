/*
 * Loads a market watch's field list from the server and lets the user reorder fields, change their
 * width and toggle their display, then posts the result back. The constructor sends
 * PreEditArbitrageMarketWatch. The first successful response fills watchFields and the
 * symbol-keyed rowsByName, with displayed fields first, and shows a form holding a StockTableItem
 * bound to both. Commands and item events edit those structures in place. Save or the Yes
 * confirmation sends EditArbitrageMarketWatch, whose response reloads fieldValues. Leaving clears
 * the shared structures and has the parent screen request its market watch again.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ColorStyle;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Selection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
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
import javax.microedition.lcdui.TextField;

// There are lots of constant array offsets used in this class; they index
// into the table parsed from the server's response.
public final class MarketWatchEditScreen
	implements ResponseListener, CommandListener, ItemStateListener {		
	private Login loginScreen = null;
	private StockTableItem table = null;
	private TextField widthField = null;
	private ChoiceGroup displayChoice = null;
	private Form form = null;
	private String[] keys = null;
	private String[] values = null;
	private ServerRequest request = null;
	/**
	 * Table parsed from the latest successful response: row 1 holds the market watch's own
	 * attributes, row 2 column 2 the count n of displayed fields, rows 3 to n+2 those fields, row
	 * n+3 column 2 the count of available fields, which are listed in the rows after it.
	 */
	private String[][] data;
	// Default heading used when loading the table 
	private String[] columnHeaders = {
		"Label", "Displayed", "Width", "Position"};
	/**
	 * Column objects for the table header, built from columnHeaders on the first response.
	 */
	private Vector columns = null;
	// Stores Selection objects representing selected fields 
	private Vector watchFields = null;
	/**
	 * Maps a field symbol to its ContractRow, whose values hold label, "Y" or "N" for displayed,
	 * width and position in that order; the table reads it through setQuoteData.
	 */
	private Hashtable rowsByName = null;
	// Column definitions supplied by the caller
	private Vector columnDefs = null;
	private Command backCommand = null;
	private Command moveUpCommand = null;
	private Command moveDownCommand = null;
	private Command changeCommand = null;
	private Command saveCommand = null;
	private Command okCommand = null;
	private Command yesCommand = null;
	private Command cancelCommand = null;
	/**
	 * True until the first successful response has built the screen; later responses are handled
	 * as save results.
	 */
	private boolean initial = true;
	/**
	 * Maps a field key to five strings taken from data; index 3 is the position that the move
	 * commands swap, and buildRequestParams sends all five for each displayed field.
	 */
	private Hashtable fieldValues = null;
	/**
	 * Data columns copied into fieldValues after the first response, with the last entry (column
	 * 4) as the key; resultColumns is used for later responses and is keyed by column 1.
	 */
	private int[] displayColumns = {0,1,2,3,4};
	private int[] resultColumns = {0,13,2,3,1};
	private MarketWatchScreen parentScreen = null;
	private Command okAlertCommand = null;
	private Alert alert = null;
	private Command closeCommand = null;
	/**
	 * Set by Change and by the move commands; Back offers to save only while it is true.
	 */
	private boolean dirty = false;
	/**
	 * True while the save-success alert is up, so dismissing it also pops the edit form; while
	 * set, a further save response shows no second alert.
	 */
	private boolean saved = false;
	private Alert confirmAlert = null;
	
	/**
	 * The request is executed before parentScreen is assigned; keys and values are kept because
	 * buildRequestParams later sends entry 1 of them.
	 */
	public MarketWatchEditScreen(String[] k, String[] v, 
			Login l, Vector cols, MarketWatchScreen parent) {
		keys = k;
		values = v;
		loginScreen = l;
		this.columnDefs = cols;
		request = new ServerRequest(
			"PreEditArbitrageMarketWatch", keys, values, "POST", loginScreen);
        request.execute(this);
        this.parentScreen = parent;
	}
	
	/**
	 * Table rows are 1-based against watchFields, so selected row r maps to element r-1. Choice
	 * index 1 is YES and 2 is NO; index 0, SELECT, is never chosen here.
	 */
	public final void showSelectedRow() {
		Selection p = (Selection)
			watchFields.elementAt(table.getSelectedRow()-1);
		ContractRow row = (ContractRow)rowsByName.get(p.symbol);
		widthField.setString(row.values[2]);
		if (row.values[1].equals("Y"))
			displayChoice.setSelectedIndex(1, true);
		else 
			displayChoice.setSelectedIndex(2, true);
	}
		
	private void showAlert(String msg) {
		alert=new Alert("ALERT", msg, null, null);
		alert.setTimeout(Alert.FOREVER);
		okAlertCommand= new Command("OK", Command.OK, 1);
		alert.addCommand(okAlertCommand);
		alert.setCommandListener(this);
		loginScreen.showScreen(alert);
	}
	
	/**
	 * A 200 response whose body starts with '0' is a success; any other body is shown as an error
	 * with its first two and last two characters dropped, and non-200 responses are ignored.
	 */
	public final void onResponse(ServerRequest request) {
		if(request.getResponseCode() == HttpConnection.HTTP_OK){
			StringBuffer response; 
			if(
				(response = request.getResponseBody()).charAt(0) - 48 == 0
			){			
				this.data = this.request.parseTable(response.toString());
				if (initial) {
					if (watchFields == null)
						watchFields = new Vector();
					if (rowsByName == null)
						rowsByName = new Hashtable();
					String symbol = null;
					Selection s = null;
					ContractRow row = null;
					// Now load the columns
					int stocks = Integer.parseInt(data[2][2]);
					int exchanges = Integer.parseInt(data[2][2]) + 3;
					int groups = Integer.parseInt(data[exchanges][2]);
					//Load column header names into vector with default values:
					if(columns==null)columns = new Vector(columnHeaders.length);
					for (int i = 0; i < columns.capacity(); i++){
						Column col = new Column();
						col.text = columnHeaders[i];
						col.width = -1;
						col.index = i;
						if (i == 0 || i == 1)
							col.alignRight = "0";
						else
							col.alignRight = "1";
						columns.addElement(col);
					}
					
				// For each displayed field:
				// 1. Get the column definition
				// 2. Load features of column definition into ContractRow
				// 3. Add ContractRow with symbol name as key
					for (int i = 3; i < stocks+3; i++) {
						symbol = 
							data[i][4];
						s = new Selection();
						s.exchange = 
							Integer.parseInt(data[i][0]); 
						s.instrumentType = 
							Integer.parseInt(data[i][1]);
						s.symbol = symbol;
						watchFields.addElement(s);
						row = new ContractRow();
						row.values = new String[columns.size()];
						// Get column definition
						Column col = (Column)columnDefs.elementAt(i-3);
						row.values[0] = symbol; 
						row.values[0] = data[i][5];
						row.values[1] = "Y";
						row.values[2] = new Integer(col.width).toString();
						row.values[3] = data[i][3];
						rowsByName.put(symbol, row);
					}
					// Available fields that are already displayed are skipped, so each symbol
					// appears once in watchFields; the rest follow the displayed ones, hidden and
					// with width 80.
					for (int i = 0; i < groups; i ++) {
						symbol = data[exchanges + i+1][0];
						if (rowsByName.get(symbol) == null) {
							s = new Selection();
                            s.exchange = 0; 
                            s.instrumentType = 0;
                            s.symbol = symbol;
                            watchFields.addElement(s);
                            row = new ContractRow();
							row.values = new String[columns.size()];
                            row.values[0] = data[exchanges+i+1][2];
                            row.values[1] = "N";
                            row.values[2] = "80";
                            row.values[3] = data[exchanges+i+1][1];
                            rowsByName.put(symbol, row);
						}																	
					}
					
					Enumeration nameEnum = rowsByName.keys();		
					loadColumnValues(displayColumns);					
					// The form and table are created once; form.size() is 0 only before the table
					// is first appended, so the form is pushed onto the screen stack once.
					if(form == null) {
						form = new Form("Edit MarketWatch (" + 
							MarketWatchScreen.marketName + ")");
						widthField=new TextField("Width       ", "", 5, TextField.NUMERIC);
						displayChoice = new ChoiceGroup("Display      ", Choice.POPUP);
						displayChoice.append("SELECT", null);
						displayChoice.append("YES", null);
						displayChoice.append("NO", null);
						backCommand = new Command("Back", Command.BACK, 5);
						moveUpCommand = new Command("Move Up", Command.OK, 2);
						moveDownCommand = new Command("Move Down", Command.OK, 3);
						changeCommand = new Command("Change", Command.OK, 1);
						saveCommand = new Command("Save", Command.OK, 4);
						okCommand = new Command("Ok", Command.OK, 1);

						form.addCommand(changeCommand);
						form.addCommand(moveUpCommand);
						form.addCommand(moveDownCommand);
						form.addCommand(saveCommand);
						form.addCommand(backCommand);
						form.setItemStateListener(this);
						form.setCommandListener(this);
					}
					if(table == null) {
						
						table = new StockTableItem();
						table.setMinContentWidth(form.getWidth());
						table.setMinContentHeight(form.getHeight()-20);
						table.setRowHeight(5);
						table.useWideInset(3);
						table.setHeaderStyle(new ColorStyle(0x008000,0xffffff,
							0x008000));
						table.setRowStyle(new ColorStyle(0xffffff, 0x000000,
							0x000000));
						table.setAltRowStyle(new ColorStyle(0xffffff, 0x000000,
							0x000000));
						table.cursorColor=0xff0000;
						table.enableRightAlign(true);
						table.setColumns(columns);
						table.setStocks(watchFields);
						table.setQuoteData(rowsByName);
						table.setSelectionListener(this);
					}
					if(form.size()==0){
						form.append(table);
						loginScreen.showScreen(form);
					}
					initial = false;
				} else {
					// Responses after the first answer EditArbitrageMarketWatch; the success alert
					// appears only while saved is false, and fieldValues is rebuilt keyed by data
					// column 1.
					if (!saved) {
						saved = true;
						showAlert("Data has been saved successfully.");
					}
					loadColumnValues(resultColumns);
				}		
			} else {
				showAlert(response.toString().substring(2, response.length()-2));		
			}			
	    }
	}
	
	/**
	 * Rebuilds fieldValues from the displayed-field rows: for each row i the key is
	 * data[i][dataColumns[4]] and the values are data[i][dataColumns[0..4]]. With resultColumns a
	 * row yields columns 0, 13, 2, 3 and 1, keyed by column 1.
	 */
	private void loadColumnValues(int[] dataColumns) {
		if (fieldValues == null)        
            fieldValues = new Hashtable();
		else fieldValues.clear();
		String rowName = null;
		int stocks = Integer.parseInt(data[2][2]);
		// Initial fields are loaded
		String [] vals = null;
		for (int i = 3; i < stocks+3; i++) {
			rowName = 
				data[i][dataColumns[dataColumns.length - 1]];
			vals = new String[5];
			for (int j = 0; j < 5; j++) {
				vals[j] = data[i][dataColumns[j]];
			}
			fieldValues.put(rowName, vals);	
		}
	}
	
	public final void commandAction(Command command, Displayable disp)
    {
    	// Dismissing the success alert pops it and then the edit form too; any other alert from
    	// showAlert pops only itself.
    	if (command == okAlertCommand) {
    		loginScreen.popScreen();
			if (saved) {
				saved = false;
				loginScreen.popScreen();
    		} 
    	} else if (command == closeCommand) {
    		parentScreen.setTableEnabled(false);
			watchFields.removeAllElements();
			columns.removeAllElements();
			rowsByName.clear();
			loginScreen.popScreen();
			loginScreen.popScreen();
			parentScreen.toggleStreamPending = true;
    		parentScreen.requestMarketWatch();
    		dirty = false;
    	} else if(command == backCommand){
    		// dirty is cleared before the prompt, so after Cancel returns to the form a further
    		// Back leaves without asking.
    		if (dirty) {
    			dirty = false;
    			if (!hasTooManyFields()) {
    				String message = 
    					"Would you like to save your changes?";
    				confirmAlert =  new Alert("Message", message, null, AlertType.CONFIRMATION);
    				confirmAlert.setTimeout(Alert.FOREVER);
    				yesCommand = new Command("Yes",Command.OK,1);
    				cancelCommand = new Command("Cancel",Command.CANCEL,2);
    				confirmAlert.addCommand(yesCommand);		
    		        confirmAlert.addCommand(cancelCommand);
    				confirmAlert.setCommandListener(this);		
    				loginScreen.showScreen(confirmAlert);
    			} else 
    				showAlert(
    					"Marketwatch should not have more than 19 columns. " +
    					"Please reset columns.");	
    		} else {
    			// The parent's table is disabled and the shared vectors and map emptied before two
    			// screens are popped and the parent asks for fresh market watch data.
    			parentScreen.setTableEnabled(false);
				watchFields.removeAllElements();
				columns.removeAllElements();
				rowsByName.clear();
				loginScreen.popScreen();
				loginScreen.popScreen();
				parentScreen.toggleStreamPending = true;
				parentScreen.requestMarketWatch();
    		}  
    	} else if(command == okCommand){
    		// Returns from the width and display editor to the table view; the edits already went
    		// into rowsByName through itemStateChanged.
    		form.deleteAll();
			form.append(table);
			form.addCommand(changeCommand);
			form.addCommand(moveUpCommand);
			form.addCommand(moveDownCommand);
			form.addCommand(saveCommand);
			form.addCommand(backCommand);
			form.removeCommand(okCommand);
    	} else if(command == moveUpCommand){
    		String [] vals = null;
    		Selection ps = null;
    		String tempPos = null;
    		Selection s1 = (Selection)
				watchFields.elementAt(table.getSelectedRow()-1);
			ContractRow row1 = (ContractRow)rowsByName.get(s1.symbol);
    		// Only a displayed row below the first can move up. Example: with row 3 selected,
    		// elements 2 and 1 swap position strings in fieldValues and rowsByName, then the
    		// selected Selection is reinserted at index 1. dirty is set even when fieldValues has
    		// no entry for the row and nothing moves.
    		if (table.getSelectedRow() > 1 && row1.values[1].equals("Y")) {  
    			Selection s = (Selection)
    				watchFields.elementAt(table.getSelectedRow()-1);
    			if(fieldValues.get(s.symbol) != null) {
    				vals = (String[])fieldValues.get(s.symbol);
    				tempPos = vals[3];
    				ps = (Selection)watchFields.elementAt(table.getSelectedRow()-2);
					String[] prevVals = (String[])fieldValues.get(ps.symbol);
    				vals[3] = prevVals[3];
					prevVals[3] = tempPos;
					ContractRow row = (ContractRow)rowsByName.get(ps.symbol);
					row.values[3] = prevVals[3];
					row = (ContractRow)rowsByName.get(s.symbol);
					row.values[3] = vals[3];	
					watchFields.removeElement(s);
					watchFields.insertElementAt(s, table.getSelectedRow() - 2);					
					table.refreshTable();
    			}
    			dirty = true;
    		}
    	} else if(command == moveDownCommand){
    		String [] vals = null;
    		Selection ns = null;  
    		// ss is the element after the selection (index r for 1-based row r), clamped to the
    		// last element, so moving down requires the row below to be displayed.
    		Selection ss = (Selection)
				watchFields.elementAt(Math.min(table.getSelectedRow(), watchFields.size() - 1));
			ContractRow row2 = (ContractRow)rowsByName.get(ss.symbol);
    		// Example: with row 2 of 5 selected, elements 1 and 2 swap position strings and the
    		// selected Selection is reinserted at index 2.
    		if ((table.getSelectedRow() < watchFields.size()) &&
    			row2.values[1].equals("Y")) {
    			Selection s = (Selection)
    				watchFields.elementAt(table.getSelectedRow()-1);
    			if(fieldValues.get(s.symbol) != null) {
    				vals = (String[])fieldValues.get(s.symbol);
    				String tempPos = vals[3]; 
    				ns = (Selection)watchFields.elementAt(table.getSelectedRow());
					String[] nextVals = (String[])fieldValues.get(ns.symbol);
    				vals[3] = nextVals[3];
					nextVals[3] = tempPos;
					ContractRow row1 = (ContractRow)rowsByName.get(ns.symbol);
					row1.values[3] = nextVals[3];
    				ContractRow row = (ContractRow)rowsByName.get(s.symbol);
					row.values[3] = vals[3];
					watchFields.removeElement(s);
					watchFields.insertElementAt(s, table.getSelectedRow());					
					table.refreshTable();
    			}
    			dirty = true;
    		}
    	} else if(command == saveCommand){
			// Both flags are cleared first so the response to this save shows the success alert.
			dirty = false;
			saved = false;
    		if (!hasTooManyFields())
    			sendMarketWatch();
    		else
    			showAlert("Marketwatch should have atleast 19 columns.");	
    	} else if(command == changeCommand){
    		// Switches the form to an editor for the selected row; dirty is set even if nothing is
    		// then changed.
    		form.deleteAll();
			form.append(widthField);
			form.append(displayChoice); 
			form.removeCommand(changeCommand);
        	form.removeCommand(moveUpCommand);
                                
        	form.removeCommand(moveDownCommand);
        	form.removeCommand(saveCommand);
        	form.removeCommand(backCommand);
        	form.addCommand(okCommand);
        	dirty = true;
    	} else if(command == yesCommand){
    		// sendMarketWatch runs before the shared structures are cleared because it reads the
    		// selected row, watchFields and rowsByName to build and post the parameters.
    		sendMarketWatch();
    		parentScreen.setTableEnabled(false);
    		watchFields.removeAllElements();
    		columns.removeAllElements();
    		rowsByName.clear();
    		loginScreen.popScreen();
    		loginScreen.popScreen();
    		loginScreen.popScreen();
    		loginScreen.popScreen();
    		parentScreen.toggleStreamPending = true;
    		parentScreen.requestMarketWatch();
    		dirty = false;
    		saved = true;
    	} else if(command == cancelCommand){
    		// Pops only the confirmation alert, leaving the edit form shown.
    		loginScreen.popScreen();
    	}
    }
	
	/**
	 * Applies the editor's display choice and width to the selected row, posts every displayed
	 * field, then moves the selected Selection in watchFields relative to the first hidden row.
	 */
	private void sendMarketWatch() {
		// insertPoint becomes the first watchFields index whose row is hidden; if none is hidden,
		// it is the size.
		int insertPoint = 0;
		boolean found = false; 
		// Find the first row that is not displayed
		while(!found && insertPoint < watchFields.size()) {
			Selection s = (Selection)watchFields.elementAt(insertPoint);
			ContractRow row = (ContractRow)rowsByName.get(s.symbol);	
			if (row.values[1].equals("N"))
				found = true;
			else 
				insertPoint++;
		}
		Selection s = (Selection)
			watchFields.elementAt(table.getSelectedRow()-1);
		ContractRow row = (ContractRow)rowsByName.get(s.symbol);
		// Choice index 0 (SELECT) leaves the display flag unchanged.
		if(displayChoice.getSelectedIndex()==1)
        	row.values[1] = "Y";
        else if(displayChoice.getSelectedIndex()==2)
        	row.values[1] = "N";
        row.values[2] = widthField.getString().trim();
        Hashtable params = buildRequestParams();        
        // The Hashtable is flattened into parallel name and value arrays whose order follows the
        // Hashtable's enumeration.
        String[] paramNames = new String[params.size()];
        String[] paramValues = new String[params.size()];
        Enumeration e = params.keys();
        String key = null;
        int counter = 0;
        while (e.hasMoreElements()) { 
        	key = (String)e.nextElement();
        	paramNames[counter] = key;
        	paramValues[counter] = (String)params.get(key);
        	counter ++;
        }      
        request = new ServerRequest(
        	"EditArbitrageMarketWatch", paramNames, paramValues, "POST", loginScreen);
		request.execute(this);
        // Example: with displayed rows at indices 0 to 3 and the first hidden one at 4, a row at
        // index 6 that is now displayed moves to index 4, the end of the displayed block; a hidden
        // selection at or before insertPoint is reinserted at insertPoint-1.
        if ((insertPoint < (table.getSelectedRow()-1)) && 
        	row.values[1].equals("Y")) {
        	watchFields.removeElementAt(table.getSelectedRow()-1);
			watchFields.insertElementAt(s, insertPoint);    
		} else if ((insertPoint >= (table.getSelectedRow()-1)) && 
			row.values[1].equals("N")){
			watchFields.removeElementAt(table.getSelectedRow()-1);
	    	watchFields.insertElementAt(s, insertPoint-1);
		}
	}

	/**
	 * Writes editor changes straight into the selected row's ContractRow and redraws the table;
	 * unchanged values and the SELECT entry return without redrawing.
	 */
	public final void itemStateChanged(Item item) {
		Selection p = null;
		ContractRow row = null;
		if (item == widthField) {
			p = (Selection)watchFields.elementAt(table.getSelectedRow()-1);
			row = (ContractRow)rowsByName.get(p.symbol);
				if (widthField.getString().trim().equals(row.values[2]))
					return;
				row.values[2] = widthField.getString().trim();
     	} else if (item == displayChoice) {
     		if (displayChoice.getSelectedIndex() > 0) {
				p = (Selection)watchFields.elementAt(table.getSelectedRow()-1);
				row = (ContractRow)rowsByName.get(p.symbol);
				// The first letter of YES or NO is compared with the stored "Y" or "N" flag.
				if (displayChoice.getString(displayChoice.getSelectedIndex()).substring(0, 1).
					equals(row.values[1]))
					return;
	    		if(displayChoice.getSelectedIndex()==1)
					row.values[1] = "Y";
				else
					row.values[1] =  "N";
     		} else
     			return;
		} else
			return;
		table.refreshTable();
	}
	
	/**
	 * Builds the EditArbitrageMarketWatch parameters, and also stores default entries in
	 * fieldValues for displayed fields that had none, so calling it, even through
	 * hasTooManyFields, changes that map.
	 */
	private Hashtable buildRequestParams() {
		Hashtable params = new Hashtable();
		// keys here is still the field passed to the constructor; the local array of the same name
		// is declared in the next statement and shadows it only from there on.
		params.put(keys[1], values[1]);
		String [] keys = 
			{"MWID","MWUSID","MWName","MWSegmentId","MWFormat","MWFIELD4","MWROWSTATE","MWType",
				"MWAdmin","MWNoOfLegs"};
		int counter = 0;
		// When i reaches 5 it is set to 11 and the loop increment makes it 12, so data[1][0..4]
		// and then data[1][12..16] fill the ten names in order; columns 5 to 11 are skipped.
		for (int i = 0; i < 17; i++) {
			if (i==5)
				i = 11;
			else
				params.put(keys[counter++], data[1][i]);
		}
		Enumeration e = null;
		String key = null;
		counter = 0;
		String [] eqKeys = 
			{"MWFID","MWFROWSTATE","MWFLegId","MWFPosition","MWFFieldId","MWFFIELD3"};
		String[] valArray = null;
		Selection s = (Selection)
			watchFields.elementAt(table.getSelectedRow()-1);
		ContractRow row = null;
		
		// Load fields
		e = rowsByName.keys();
		// Each displayed field gets six parameters suffixed with a running number in rowsByName
		// enumeration order, e.g. MWFID0 through MWFFIELD30 for the first; hidden fields send
		// nothing.
		while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			row = (ContractRow)rowsByName.get(key);
			if (row.values[1].equals("Y")) {
				// A field with stored values sends those five strings plus its current width; one
				// without sends an empty id and row state, leg "0", its position, its symbol key
				// and its width.
				if (fieldValues.get(key) != null) { 
					valArray = (String[])fieldValues.get(key);
					for (int i = 0; i < eqKeys.length-1; i++) 
						params.put(eqKeys[i] + new Integer(counter).toString(), valArray[i]);
					params.put(eqKeys[5] + new Integer(counter).toString(), row.values[2]);
				} else {
					params.put(eqKeys[0] + new Integer(counter).toString(), "");
					params.put(eqKeys[1] + new Integer(counter).toString(), "");
					params.put(eqKeys[2] + new Integer(counter).toString(), "0");
					params.put(eqKeys[3] + new Integer(counter).toString(), 
						row.values[3]);
					params.put(eqKeys[4] + new Integer(counter).toString(), key);
					params.put(eqKeys[5] + new Integer(counter).toString(), row.values[2]);
					if (fieldValues.get(key) == null) { 
						String [] fVals =
							{"", "", "0", row.values[3], key};
						fieldValues.put(key, fVals);
					}      
				}
				counter ++;
			}	
		}
		// The count equals the number of displayed fields and is the value hasTooManyFields
		// compares against 19.
		params.put("numberofmarketwatchfields", new Integer(counter).toString());
		return params;
	}
	
	// Returns true when more than 19 fields are displayed
	private boolean hasTooManyFields() {
		boolean returnValue = false;
		Hashtable params = new Hashtable();
		params = buildRequestParams();
		// The count comes from building the full parameter table, so this check carries the
		// fieldValues side effects of buildRequestParams.
		int size = Integer.parseInt((String)params.get("numberofmarketwatchfields"));
		if (size > 19)
			returnValue = true;
		return returnValue;
	}
	
}
