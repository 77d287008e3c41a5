/*
 * Fetches foreign exchange rates with a POST "ForeignExchange" request that carries only the login
 * key, and shows the reply as a GridFactory table. load sends the request. onResponse builds the
 * columns, row tokens and token-to-ContractRow map from the parsed reply, then pushes the form.
 * Refresh pops that form and calls load again, so a fresh form replaces it when the new reply
 * arrives.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.GridFactory;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ForeignExchangeForm implements ResponseListener,CommandListener {
	private Login login;
	private String[][] results; 
	private Vector columns = null;
	private Vector rows = null;
	private Hashtable rowMap = null;
	private ServerRequest request;
	private Form resultForm;
	private Command backCommand,refreshCommand;
	private String loginKey;
	public ForeignExchangeForm(String loginKey,Login login){
		this.login = login;
		this.loginKey = loginKey;
		load();
	}
	
	private void load(){
		String []formParams;
		String []values;
		
		formParams = new String[1];
		formParams[0] = "LoginKey";
		
		values = new String[formParams.length];
		values[0] = loginKey;
		
		request = new ServerRequest("ForeignExchange",formParams,values,"POST",login);
		request.execute(this);
	}

	public void onResponse(ServerRequest request) {
		// Only a 200 reply whose body starts with '0' shows anything. Other replies change
		// nothing; after Refresh, that means the old form has already been popped.
		if(request.getResponseCode() == 200){
			StringBuffer responseBody = request.getResponseBody();
			char ch = responseBody.charAt(0);
			if(ch == '0'){
				results = this.request.parseTable(responseBody.toString());
				resultForm = new Form("Foreign Exchanges");
				// Row 0 of the parsed reply is a header: index 2 holds the data row count and
				// index 3 the column count. Row 1 holds the column titles, and row 3 the column
				// widths.
				columns = new Vector(Integer.parseInt(results[0][3]));
				rows = new Vector(Integer.parseInt(results[0][2]));
				rowMap = new Hashtable(Integer.parseInt(results[0][2]));
				Column column;
				ContractRow lRow = null;
				Selection lselection;
				String lToken;
				for(int i=0; i < columns.capacity(); i++){
					column = new Column();
					column.text = results[1][i];
					column.index = i;
					column.width = Integer.parseInt(results[3][i]);
					column.alignRight = "1";
					columns.addElement(column);
				}
				
				// Data rows start at parsed row 5, so a row count of 3 reads rows 5, 6 and 7. They
				// get the tokens "01", "02" and "03" and are stored under them in rowMap.
				for(int i=0; i < Integer.parseInt(results[0][2]); i++){
					
					lToken = new StringBuffer().append("0").append(new Integer(i + 1).toString()).toString();
					lRow = new ContractRow();
					lRow.values = new String[columns.size()];
					for(int j=0; j < columns.size(); j++){
						lRow.values[j] = results[i + 1 + 4][j];
					}
					lselection = new Selection();
					lselection.symbol = lToken;
					rows.addElement(lselection);
					rowMap.put(lToken,lRow);
				}
				
				GridFactory factory = new GridFactory();
				StockTableItem table = null;
				table	= factory.createGrid(resultForm.getWidth() ,resultForm.getHeight() - 20, columns, rows, rowMap);
				resultForm.append(table);
				refreshCommand = new Command("Refresh", Command.SCREEN, 1);
				backCommand = new Command("Back", Command.SCREEN, 4);
				resultForm.addCommand(refreshCommand);
				resultForm.addCommand(backCommand);
				resultForm.setCommandListener(this);
				login.showScreen(resultForm);
			}
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if(command == backCommand){
			login.popScreen();
		}
		if(command == refreshCommand)
		{
			login.popScreen();
			load();
		}
	}

}
