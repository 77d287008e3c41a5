/*
 * Searches for contracts that match an instrument's fields, and lets the user pick one to fill
 * those fields back in. The constructor builds a POST request from the InstrumentForm, picks the
 * search service by exchange and market, and executes it. onResponse turns a table reply into
 * column and Selection vectors plus a token-to-ContractRow map for a StockTableItem. commandAction
 * then copies the selected row back through fillFields.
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

public final class ContractSearchForm implements ResponseListener, CommandListener{
	private Form contractsForm;
	private Command backCommand = null;
	private Command okCommand = null;
	private Command addCommand = null;
	private Login login;
	private ServerRequest request;
	private String[][] results = null;
	private StockTableItem table;
	private Alert alert = null;
	private InstrumentForm params = null;
	private ExchangeSelector searchType = null;
	private Vector columns = null;
	private Vector rows = null;
	private Hashtable rowMap = null;
	private String[] columnNames = new String[]{"Token","Inst Type","Symbol","Exp Dt","Strike Pr","Option Type"};
	private String loginKey = null;
	
	public ContractSearchForm(String loginKey,InstrumentForm params,Login login,AddTokenScreen scr,ExchangeSelector searchType){
		this.loginKey = loginKey;
		this.params = params;
		this.searchType = searchType;
		this.login = login;
		int [] count = new int[]{-1,50,80,-1,-1,80,80};
		
		//create post parameters
		
		String []values;
		String []formParams;
		String strike;
		String symbol;
		String series;
		String expiry;
		String optionType;
		String instType;
		
		// The seven names here and the seven values below are parallel arrays, paired by index.
		formParams = new String[7];
		formParams[0] = "LoginKey";
		formParams[1] = "strikeprice";
		formParams[2] = "symbol";
		formParams[3] = "series";
		formParams[4] = "expirydate";
		formParams[5] = "optiontype";
		formParams[6] = "instrumenttype";
		
		// Placeholder values from the instrument form are sent as empty strings: a strike of "-1"
		// and an option type of "XX".
		if((strike = params.getStrike()).equals("-1"))
			strike = "";
		symbol = params.getSymbol();
		series = params.getSeries();
		if((expiry = params.getExpiry()).equals(""))
			expiry = "";
		if((optionType = params.getOptType()).equals("XX"))
			optionType = "";	
		instType = params.getInstType();
		
		values = new String[7];
		values[0] = this.loginKey;
		values[1] = strike;
		values[2] = symbol;
		values[3] = series;
		values[4] = expiry;
		values[5] = optionType;
		values[6] = instType;
		// pick the search service for the selected exchange and market
		if(this.searchType.selectedExchange() == 1){
			if(this.searchType.selectedMarket() == 2){
				request = new ServerRequest("BSEFOContractsSearch",formParams,values,"POST",this.login);
			}
		}
		if(this.searchType.selectedExchange() == 1){
			if(this.searchType.selectedMarket() == 4){
				request = new ServerRequest("BSECurrencyContractsSearch",formParams,values,"POST",this.login);
			}
		}
		if(this.searchType.selectedExchange() == 7){
			if(this.searchType.selectedMarket() == 4){
				request = new ServerRequest("BSECurrencyContractsSearch",formParams,values,"POST",this.login);
			}
		}
		if(this.searchType.selectedExchange() == 2){
			if(this.searchType.selectedMarket() == 2){
				request = new ServerRequest("ContractsSearch",formParams,values,"POST",this.login);
			}
		}
		if(this.searchType.selectedExchange() == 2){
			if(this.searchType.selectedMarket() == 4){
				request = new ServerRequest("NSECurrencyContractsSearch",formParams,values,"POST",this.login);
			}
		}
		if(this.searchType.selectedExchange() == 3){
				request = new ServerRequest("NCDEXContractsSearch",formParams,values,"POST",this.login);
			
		}
		if(this.searchType.selectedExchange() == 4){
			request = new ServerRequest("NMCEContractsSearch",formParams,values,"POST",this.login);
		
	}
		if(this.searchType.selectedExchange() == 5){
			if(this.searchType.selectedMarket() == 3){
				request = new ServerRequest("MCXContractsSearch",formParams,values,"POST",this.login);
			}
		}
		if(this.searchType.selectedExchange() == 5){
			if(this.searchType.selectedMarket() == 4){
				request = new ServerRequest("MCXCurrencyContractsSearch",formParams,values,"POST",this.login);
			}
		}
		
		request.execute(this);
	}

	public void onResponse(ServerRequest request) {
		if(request.getResponseCode() == 200){
			StringBuffer responseBody = request.getResponseBody();
			char ch = responseBody.charAt(0);
			// A leading '0' means the body holds a table; any other character means the body is an
			// error message, which is shown from index 2 on.
			if(ch == '0'){
				results = this.request.parseTable(responseBody.toString());
				columns = new Vector(columnNames.length);
				
				if(	this.searchType.selectedExchange() == 1  
						&& 
						this.searchType.selectedMarket() == 2){
					// Parsed row 0 is never read, and data comes from rows 1 upward. With 10
					// parsed rows, rows 1–8 are read, or only rows 1–7 for exchange 1 with market
					// 2.
					rows = new Vector(results.length - 3);
				}
				else{
					rows = new Vector(results.length - 2);
				}
				rowMap = new Hashtable(results.length - 2);
				Column column;
				ContractRow lRow = null;
				Selection lselection;
				String lToken;
				// A Vector created with an initial capacity reports that capacity until it grows.
				// So columns.capacity() here is the six column names, and rows.capacity() below is
				// the row count chosen above.
				for(int i=0; i<columns.capacity(); i++){
					column = new Column();
					column.text = columnNames[i];
					column.index = i;
					column.width = -1;
					column.alignRight = "1";
					columns.addElement(column);
				}
				
				for(int i=0; i<rows.capacity(); i++){
					
					// A token is "0" followed by the 1-based row number, for example "01" for the
					// first row and "010" for the tenth. Each Selection holds only its token, and
					// the table finds the row's values in rowMap by that key.
					lToken = new StringBuffer().append("0").append(new Integer(i + 1).toString()).toString();
					lRow = new ContractRow();
					lRow.values = new String[columns.size()];
					for(int j=0; j<columns.size(); j++){
						// Values start at column 1 of each parsed row, so column 0 of the reply is
						// never shown.
						lRow.values[j] = results[i + 1][j + 1];
					}
					lselection = new Selection();
					lselection.symbol = lToken;
					rows.addElement(lselection);
					rowMap.put(lToken,lRow);
				}
	
				contractsForm = new Form("Contracts");
				backCommand = new Command("Back",Command.OK, 2);
				addCommand = new Command("Add",Command.OK, 1);
				table = new StockTableItem();
				table.setMinContentWidth(contractsForm.getWidth());
				table.setMinContentHeight(contractsForm.getHeight() - 20);
				table.setRowHeight(5);
				table.useWideInset(3);
				table.disableColorChanges(false);
				table.enableRightAlign(true);
				table.setHeaderStyle(new ColorStyle(0x008000,0xFFFFFF,0x008000));
				table.cursorColor = 0xFF0000;
				table.setColumns(columns);
				table.setStocks(rows);
				table.setQuoteData(rowMap);
				contractsForm.append(table);
				contractsForm.addCommand(backCommand);
				contractsForm.addCommand(addCommand);
				contractsForm.setCommandListener(this);
				login.showScreen(contractsForm);
		
				
			}
			else{
				String alertMsg = responseBody.toString();
				alertMsg = alertMsg.substring(2, responseBody.length());
				alert = new Alert("ALERT",alertMsg,null,null);
				alert.setTimeout(Alert.FOREVER);
				okCommand = new Command("OK",Command.OK, 1);
				alert.addCommand(okCommand);
				alert.setCommandListener(this);
				login.showScreen(alert);
			}
			
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if(command == addCommand){
			// The selected row is treated as 1-based, so one is subtracted before indexing rows.
			// Its six values go to fillFields in the order of columnNames.
			Selection lSelectedRow = (Selection)rows.elementAt((table.getSelectedRow()) - 1);
			ContractRow lRow = (ContractRow)rowMap.get(lSelectedRow.symbol);
			
			for(int i=0; i<lRow.values.length; i++){
				System.out.println("lRow.data[i] =====>" + lRow.values[i].toString());
			}
			params.fillFields(lRow.values);
			// Add, Back and the error alert's OK each pop two screens.
			login.popScreen();
			login.popScreen();
			
		}
		
		if(command == backCommand){
			login.popScreen();
			login.popScreen();
		}
		if(command == okCommand){
			login.popScreen();
			login.popScreen();
			
		}
	}
	
	
}
