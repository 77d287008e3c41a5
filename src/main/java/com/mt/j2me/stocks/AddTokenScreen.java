/*
 * Builds the form for adding one instrument to the user's market watch. The constructor reads the
 * static table that an ExchangeListLoader built from its response text. It splits that table's
 * exchange, market and segment lists and its mapping rows, hands them to an ExchangeSelector as
 * number-keyed tables plus a matrix, and pushes the form. commandAction routes the commands. Add
 * posts an AddArbitrageMarketWatchTokens request whose reply comes back through onResponse. Search
 * and Search Contract check the fields and then open ContractsScreen or ContractSearchForm, and
 * Back pops twice and asks the session for its market watch again.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ExchangeSelector;
import com.mt.j2me.stocks.model.InstrumentForm;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AddTokenScreen implements ResponseListener,CommandListener {
	private Form form;
	private Command addCommand = null;
	private Command backCommand = null;
	private Command resetCommand=null;
	private Command okCommand=null;
	private Command searchContractCommand=null;
	private Command searchCommand=null;
	private ServerRequest request;
	private String[] userDetails;
	private Login parent;
	private MarketWatchScreen session;
	private Alert alert=null;
	private String[] exchanges;
	private String[] markets;
	private String[] segments;
	private int[][] mapping;
	private Hashtable values;
	private ExchangeSelector optionPicker = null;
	private Hashtable[] lookups = new Hashtable[3];
	private ExchangeListLoader exchangeList;
	private InstrumentForm inputFields = null;
	/**
	 * Copies chunks into the array picked by type. Type is compared by reference, so callers must
	 * pass the same string literals used here. For "mapping" each chunk is a comma-separated row
	 * parsed to ints, so "1,2,3" becomes {1,2,3}. Rows are sized to three columns, so a row may
	 * hold at most three fields.
	 */
	private void loadList(String[] chunks,String type)
	{
		// Only one branch matches per call, so the shared counter always starts from 0 in the
		// branch that runs.
		int a=0;
		
		if(type=="exchange")
		{
			this.exchanges=new String[chunks.length];
	    for( ; a<=chunks.length-1; a++)
		{
			this.exchanges[a]=chunks[a].toString();
			
		}	
		}
		if(type=="market")
		{
			this.markets=new String[chunks.length];
		    for( ; a<=chunks.length-1; a++)
			{
				this.markets[a]=chunks[a].toString();
				
			}	
		}
		if(type=="segment")
		{
			this.segments=new String[chunks.length];
		    for( ; a<=chunks.length-1; a++)
			{
				this.segments[a]=chunks[a].toString();
				
			}	
		}
		if(type=="mapping")
		{
			this.mapping=new int[chunks.length][3];			
		    for( ; a<=chunks.length-1; a++)
			{
		    	String[] fields= ExchangeListLoader.split(chunks[a],",");
		    	int b=0;
		    	for(; b<fields.length; b++)
		    	{		    		
		    		this.mapping[a][b]=Integer.parseInt(fields[b]);
		    	}
		    	
			}				
			
		}
		
	}
	
	public AddTokenScreen(String[] userDetails,Login parent,MarketWatchScreen session,StockTableItem item)
	{
		// This is the static table that ExchangeListLoader(String) builds; getLookup returns null
		// until such a loader exists, and each key read below must be present.
		this.values=ExchangeListLoader.getLookup();

		this.exchangeList= new ExchangeListLoader();		
		this.loadList(ExchangeListLoader.split(this.values.get("exchange").toString(),","),"exchange");
		this.loadList(ExchangeListLoader.split(this.values.get("market").toString(),","),"market");
		this.loadList(ExchangeListLoader.split(this.values.get("segment").toString(),","),"segment");
		// Mapping rows are separated by '|' and their fields by ',', while the three lists are
		// plain comma-separated.
		this.loadList(ExchangeListLoader.split(this.values.get("mapping").toString(),"|"),"mapping");		
		
		this.userDetails=userDetails;
		this.parent=parent;
		this.session=session;
		
		form=new Form("Add MarketWatch Tokens");
		

		// Lower priority numbers rank higher in MIDP menus, so Add (1) comes before Reset (2),
		// Back (3) and the two searches (4).
		backCommand=new Command("Back"  ,Command.SCREEN, 3);
		addCommand=new Command("Add"  ,Command.SCREEN, 1);
		resetCommand=new Command("Reset Form"  ,Command.SCREEN, 2);
		searchContractCommand=new Command("Search Contract" ,Command.SCREEN, 4);
		searchCommand=new Command("Search" ,Command.SCREEN, 4);
		form.addCommand(addCommand);		
		form.addCommand(resetCommand);
		form.addCommand(backCommand);
		form.addCommand(searchCommand);
		form.addCommand(searchContractCommand);
		form.setCommandListener(this);
		

		this.optionPicker=new ExchangeSelector(form);
		this.inputFields=new InstrumentForm(form);

		this.optionPicker.setListener(this.inputFields);
		// The option tables are set before the mapping matrix; both come from the lists loaded
		// above.
		this.optionPicker.setOptions(buildLookups());
		this.optionPicker.setMatrix(this.mapping);
		
		
		this.parent.showScreen(form);
	}
	/**
	 * Keys are 1-based index strings, so exchanges {"A","B"} become "1"->"A" and "2"->"B". The
	 * same field array is refilled and returned on each call.
	 */
	private Hashtable[] buildLookups()
	{
		this.lookups[0] = new Hashtable();
		 int i = 0;
		 for ( ; i< this.exchanges.length; i++)
		 {
			 this.lookups[0].put(new Integer(i+1).toString(), this.exchanges[i]);
		 }
		 this.lookups[1] = new Hashtable();
		 i=0;
		 for ( ; i<this.markets.length; i++)
		 {
			 this.lookups[1].put(new Integer(i+1).toString(), this.markets[i]);
		 }
		 this.lookups[2] = new Hashtable();
		 i=0;
		 for ( ; i< this.segments.length; i++)
		 {
			 this.lookups[2].put(new Integer(i+1).toString(), this.segments[i]);
		 }
		 return this.lookups;
	}

	/**
	 * Shown with showScreen. Its OK command comes back to commandAction, which calls
	 * parent.popScreen().
	 */
	private void showError(String str1,String str2)  {
		 alert=new Alert(str1,str2,null,null);
	        alert.setTimeout(Alert.FOREVER);
	        okCommand = new Command("OK", Command.OK, 1);
	        alert.addCommand(okCommand);
	        alert.setCommandListener(this);
	           parent.showScreen(alert);
	}
	
	/**
	 * Same alert as showError, shown the same way.
	 */
	private void showAlert(String str1,String str2)  {
		 alert=new Alert(str1,str2,null,null);
	        alert.setTimeout(Alert.FOREVER);
	        okCommand = new Command("OK", Command.OK, 1);
	        alert.addCommand(okCommand);
	        alert.setCommandListener(this);
	           parent.showScreen(alert);
}
/**
 * The first test matches the OK of the alert from showError or showAlert. The second catches any
 * other OK-type command, and both pop one screen.
 */
public final void commandAction(Command command, Displayable displayable) {
	String strike;
	String exchangeId;
	String symbol ;
	String series ;
	String marketId;
	String expiry ;
	String optType ;
	String instType;
		if(command==okCommand){
		parent.popScreen();}
		else if(command.getCommandType()==Command.OK)
			{ parent.popScreen();}
		else if(command==backCommand){
			// Back pops twice, sets the session's toggleStreamPending flag, and only then requests
			// the market watch again.
			parent.popScreen();	parent.popScreen();
					session.toggleStreamPending=true;
					session.requestMarketWatch();

		}
		else if(command==resetCommand){
			this.optionPicker.reset();
			this.inputFields.clearAll();
		}
		
		else if(command==addCommand){
			// keys and the values array built below are parallel, 13 entries each, so entry i of
			// one pairs with entry i of the other. The market id goes under MWTSegmentId0, the row
			// number is the current count of session selections, and rowcount is "1" for the
			// single row sent.
			String[] keys = { "LoginKey", "NCNStrikePrice0", "MWTEXID0",
					"SCSymbol0", "SCSeries0", "MWTSegmentId0", "NCNExpiryDate0",
					"NCNOptionType0", "NCNInstrumentName0", "MWTMWID0", "MWTLegId0",
					"MWTRowNo0","rowcount" };

			 marketId=new Integer(this.optionPicker.selectedMarket()).toString();			
			strike=this.inputFields.getStrike();
			exchangeId=new Integer(this.optionPicker.selectedExchange()).toString();
			symbol=this.inputFields.getSymbol();
			series=this.inputFields.getSeries();
			expiry=this.inputFields.getExpiry();
			// An "XX" option type with market 2 and exchange 1 is sent as empty. Every other
			// combination sends the field as entered.
			if(this.inputFields.getOptType().equalsIgnoreCase("XX") && marketId.equals("2") && exchangeId.equals("1"))
			{
				optType="";
			}
			else
			{
				optType=this.inputFields.getOptType();
			}
			
			
			instType=this.inputFields.getInstType();
						
			String[]  values  = { this.userDetails[1], strike, exchangeId,
					symbol, series, marketId, expiry, optType, instType,
					this.userDetails[0], "0",
					new Integer(this.session.selections.size()).toString(), "1" };
			
			// execute(this) routes the server's reply to onResponse below.
			request = new ServerRequest("AddArbitrageMarketWatchTokens", keys,
					values, "POST",parent);
			request.execute(this);
		}
		
		else if (command==searchContractCommand){
			
			 symbol=this.inputFields.getSymbol();
			 expiry=this.inputFields.getExpiry();
			 optType=this.inputFields.getOptType();
			 instType=this.inputFields.getInstType();
			 strike=this.inputFields.getStrike();
			 
			 // A strike of "-1" and an option type of "XX" count as no value in the checks that
			 // follow.
			 if(strike.equals("-1")){
					strike="";
				}
			if(expiry.equals("")){
				expiry="";
			}
			if(optType.equals("XX")){
				optType="";
			}
			
			// Search Contract refuses market 1 or segment 1. Otherwise it needs a symbol plus at
			// least one of expiry, instrument type or option type. For example, market 2 with a
			// symbol, empty expiry and instrument type, and "XX" option type gets the third alert.
			if(this.optionPicker.selectedMarket()==1 || this.optionPicker.selectedSegment()==1){
				showAlert("Invalid QUERY","Please choose market other than EQUITY");
			}
			else{
				if(this.optionPicker.selectedMarket() > 1 && symbol.length()>0 && (expiry.trim().length()>0 || this.inputFields.getInstType().trim().length()>0 || optType.trim().length()>0) )
				{
					new ContractSearchForm(this.userDetails[1],this.inputFields,this.parent,this,this.optionPicker);
				}
				else if(symbol.length()==0){
					showAlert("Invalid QUERY","Please enter Symbol");
				}
				else{
					showAlert("Invalid QUERY","Please choose an option from EXPIRY DATE / INST TYPE / OPT TYPE");
				}
			}
		}
		else if (command==searchCommand){
			 symbol=this.inputFields.getSymbol();
			 expiry=this.inputFields.getExpiry();
			 optType=this.inputFields.getOptType();
			 instType=this.inputFields.getInstType();
			 strike=this.inputFields.getStrike();
			 if(strike.equals("-1")){
					strike="";
				}
			if(expiry.equals("")){
				expiry="";
			}
			if(optType.equals("XX")){
				optType="";
			}		
			
			
			
				// Search accepts market 1 with just a symbol. Any other market also needs expiry,
				// instrument type or option type, as in Search Contract.
				if(this.optionPicker.selectedMarket()==1 && symbol.length()>0)
				{
					new ContractsScreen(this.userDetails[1],this.inputFields,this.parent,this,this.optionPicker);
				}
				else if(this.optionPicker.selectedMarket()!=1 && symbol.length()>0 && (expiry.trim().length()>0 || this.inputFields.getInstType().trim().length()>0 || optType.trim().length()>0))
				{
					new ContractsScreen(this.userDetails[1],this.inputFields,this.parent,this,this.optionPicker);
				}
				else if(symbol.length()==0){
					showAlert("Invalid QUERY","Please enter Symbol");
				}
				else
				showAlert("Invalid QUERY","Please choose an option from EXPIRY DATE / INST TYPE / OPT TYPE");
			}
		
	}

	/**
	 * Only HTTP 200 is handled; other codes show nothing. A body starting with '0' is parsed and
	 * reported as added. A body containing "input" past its first character gives "Invalid
	 * Symbol". Otherwise the body is shown without its first two and last two characters, so a
	 * 10-character body shows characters 2 through 7.
	 */
	public final void onResponse(ServerRequest request) {
		if (request.getResponseCode() == 200) {
			StringBuffer response = request.getResponseBody();
			if (response.charAt(0) == '0') {
				this.request.parseTable(response.toString());
				showError("","Data added successfully.");
			}else if(response.toString().indexOf("input") > 0){
				showError("ALERT","Invalid Symbol");
			}
			else{
				showError("ALERT",response.toString().substring(2,response.length()-2));
			}
		}
	}
	
	

}
