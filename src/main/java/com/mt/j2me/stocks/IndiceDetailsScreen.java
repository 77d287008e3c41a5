/*
 * Shows a grid of index values from a parsed server table. The constructor copies the table, then
 * build() reads data[0][3] as the column count and data[0][2] as the row count. It takes column
 * titles from data[1], widths from data[3] and row values from data[5] onward. It passes the
 * columns, row keys and row map to GridFactory and pushes a new form. Refresh pops that form and
 * posts an IndiceDetails request. A reply whose body starts with '0' is parsed and rebuilt through
 * build().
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

public final class IndiceDetailsScreen implements ResponseListener,CommandListener
{
	private Login parent;
	private String[][] data;
	private Vector  exchangeVector=null;
	private Vector indexVector=null ;

	private Hashtable segmentMap=null;

	private ServerRequest request;
	private Form form; 
	private Command backCommand; 
	private Command refreshCommand; 

	public IndiceDetailsScreen(String[][] data,Login parent){
		this.parent=parent;

	 // Each inner array is copied, so later changes to the caller's rows do not reach this screen.
	 this.data = new String[data.length][];
	 for (int i = 0; i<data.length; ++i)
	 {
	   this.data[i] = new String[data[i].length];
	   for (int j = 0;j<data[i].length; ++j)
		{
	      this.data[i][j] = data[i][j];
	   }
	 }
	    build();
 }
	/**
     * Called when a request executed against the server has returned.
     * 
     * @param   request  The request holding the server's response.
     */
public final void onResponse(ServerRequest request) {
		
		if(request.getResponseCode() == 200)
		{
			StringBuffer response = request.getResponseBody();
			
			if(response.charAt(0)=='0')
			{
				
				this.data=this.request.parseTable(response.toString());
				build();
				
		}
		}
	}
	private void build(){
		form=new Form("Foreign Exchanges"); 
		// A Vector created with an initial capacity reports exactly that capacity until it grows,
		// and the loop below uses capacity() as the column count.
		exchangeVector=new Vector(Integer.parseInt(this.data[0][3]));
		indexVector=new Vector(Integer.parseInt(this.data[0][2]));
		segmentMap=new Hashtable(Integer.parseInt(this.data[0][2]));
		Column ex=null;

		for( int i = 0; i < this.exchangeVector.capacity(); ++i)
		{
			ex = new Column();
		    ex.text = this.data[1][i];
		    ex.index = i;
		    ex.width =Integer.parseInt( this.data[3][i]);
		    // Every column is right-aligned; the flag is the string "1".
		    ex.alignRight = "1";
		    exchangeVector.addElement(ex);
		}
		
		// Runs data[0][2] times. For example, a count of 3 reads data[5] to data[7].
		for( int i=0; i<Integer.parseInt(this.data[0][2]); ++i)
		{
			
				// Row keys are "0" followed by the 1-based row number, so rows one and ten get
				// "01" and "010". The same key links the indexVector entry to its row in
				// segmentMap.
				String str="0";
		      Selection indexObject = new Selection();
		      indexObject.symbol = new StringBuffer().append(str).append(new Integer(i+1).toString()).toString();
		     
		    ContractRow indiceRow = new ContractRow();
		    
		    
		    indiceRow.values = new String[exchangeVector.size()];
		 	for(int p=0;p<exchangeVector.size();++p )
			{
		 		// Row i reads data[i+5], so data needs at least 5 + row-count rows, each with at
		 		// least column-count entries.
		 		indiceRow.values[p] = this.data[i+5][p];
		    }
		   
		   indexVector.addElement(indexObject);
		   		   
		   this.segmentMap.put(indexObject.symbol,indiceRow);
		}
		GridFactory factory = new GridFactory();
			form.append(factory.createGrid(form.getWidth(), (form.getHeight()-20), this.exchangeVector, this.indexVector, this.segmentMap));
			// The form is new on every build, so its commands and listener are set again each
			// time.
			refreshCommand=new Command("Refresh", Command.SCREEN, 1);
			backCommand=new Command("Back", Command.SCREEN, 4); 	 
			form.addCommand(refreshCommand);
			form.addCommand(backCommand);
			form.setCommandListener(this);
			parent.showScreen(form);

		
	}
                                                                                                                                
	public final void commandAction(Command command, Displayable displayable) {
		if(command==backCommand){
		    parent.popScreen();
		}
		else if(command==refreshCommand){
		    // The current form is popped before the request, so the form that build() pushes from
		    // a successful reply takes its place.
		    parent.popScreen();
		    
		    String[] keys = {"LoginKey"};
			String[] values = { null};
			this.request = new ServerRequest("IndiceDetails", keys, values, "POST",parent);
			this.request.execute(this);
		}
	}
}
