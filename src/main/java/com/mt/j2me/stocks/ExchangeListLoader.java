/*
 * Holds the exchange-list reply as a static key/value table that AddTokenScreen reads through
 * getLookup. The String constructor splits the response at '~' and pairs alternate entries as key
 * and value. onResponse only stores the split lines. On a non-200 reply it shows an alert whose OK
 * clears every screen and ends the application. split is a static helper shared with other
 * classes.
 */
package com.mt.j2me.stocks;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ExchangeListLoader implements ResponseListener,CommandListener{
	private String[] lines=null;
	/**
	 * Static, so every instance shares it, and each String-constructor call replaces it.
	 */
	private static Hashtable lookup=null;	
	private Login parent=null;
	private Command okCommand;
	
	public ExchangeListLoader()
	{
				
	}
	
	public ExchangeListLoader(String response)
	{
		this.lines=ExchangeListLoader.split(response.toString(),"~");
		this.buildLookup();	
	}

	public final void onResponse(ServerRequest request) {
		if(request.getResponseCode()==200)	
		{
			String response=request.getResponseBody().toString();	
			// Only the lines are stored here; buildLookup is not called, so the static table keeps
			// its earlier contents.
			lines=ExchangeListLoader.split(response,"~");			
		}
		else
		{
			String str = "Error reading exchange list file. Contact your Administrator";
			parent = request.login;
			 Alert alert=new Alert("Message",str,null,AlertType.INFO);
		        alert.setTimeout(Alert.FOREVER);
		        okCommand = new Command("OK", Command.OK, 1);
		        alert.addCommand(okCommand);
		        alert.setCommandListener(this);
		           parent.showScreen(alert);
		}
		
	}
	
	

	public final void commandAction(Command command, Displayable displayable) {
		if(command==okCommand){
		    // All screens are popped before notifyDestroyed ends the MIDlet.
		    parent.popAllScreens();
		    parent.notifyDestroyed();

		}
	}
	
	/**
	 * Splits at every separator occurrence and keeps empty pieces. "a,,b" gives {"a","","b"}, "a,"
	 * gives {"a",""}, and input without the separator gives a one-element array. The separator
	 * must not be empty, since indexOf("") is always 0 and the loop would never end.
	 */
	public static String[] split(String original, String separator) {		
	    Vector nodes = new Vector();

	    // Parse nodes into vector
	    int index = original.indexOf(separator);	   
	    while(index>=0) {
	        nodes.addElement( original.substring(0, index) );
	        original = original.substring(index+separator.length());
	        index = original.indexOf(separator);
	    }
	   
	    nodes.addElement(original);	   

	    // Create split string array
	    String[] result = new String[ nodes.size() ];
	    if( nodes.size()>0 ) {
	        for(int loop=0; loop<nodes.size(); loop++)
	        {
	            result[loop] = (String)nodes.elementAt(loop);
	           
	        }
	    }
	   
	    return result;
	}
	
	/** Reads the lines as alternating key and value entries. */
	private void buildLookup()
	{
		// Lines must come in key/value pairs, so {"exchange","A,B","market","X"} yields two
		// entries.
		this.lookup= new Hashtable();		
		int count=0;
		while(count<=lines.length-1)
		{
			this.lookup.put(lines[count],lines[count+1].toString());
			count++;
			count++;			
		}
	}
	public static Hashtable getLookup()
	{
		return lookup;
	}

}
