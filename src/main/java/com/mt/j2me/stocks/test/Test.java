/*
 * Test MIDlet that puts an ExchangeSelector and an InstrumentForm on one form. The constructor
 * registers the InstrumentForm as the selector's listener, builds three lookups that map one-based
 * number strings to exchange, segment and instrument-type names, and hands the selector these
 * tables and a rule matrix before startApp shows the form.
 */
package com.mt.j2me.stocks.test;

import com.mt.j2me.stocks.model.ExchangeSelector;
import com.mt.j2me.stocks.model.InstrumentForm;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Test extends MIDlet {
	  private Form form=null;
	  private Display display=null;
	  private String[] exchanges={"BSE","NSE","NCDEX","NMCE","MCX"};
	  private String[] segments={"Equity","Derivatives","Commodities"};
	  private String[] types={"Equity","Futures","Options","Commodities-Cash","Commodities-Futures","Commodities-Options"};
	  /**
	   * Seven rows of three codes; each code falls within the one-based key range of the lookup in
	   * the same position (1–5, 1–3, 1–6).
	   */
	  private int[][] rules={{1,1,1},{2,1,1},{2,2,2},{2,2,3},{3,3,5},{4,3,5},{5,3,5}};
	  private ExchangeSelector controller=null;
	  private Hashtable[] lookups=new Hashtable[3];
	  private InstrumentForm inputForm=null;
	
	  public Test(){
		    int i=0;
			form=new Form("Test");
			controller=new ExchangeSelector(form);
			inputForm=new InstrumentForm(form);
	        controller.setListener(inputForm);
			lookups[0]=new Hashtable();
			while(i<exchanges.length){
			    // Keys are one-based strings, e.g. "2" maps to "NSE", matching the numbering used
			    // in rules.
			    lookups[0].put(new Integer(i+1).toString(),exchanges[i]);
			    i++;
			}
			i=0;
			lookups[1]=new Hashtable();
			while(i<segments.length){
		    	lookups[1].put(new Integer(i+1).toString(),segments[i]);
			    i++;
			}
			i=0;
			lookups[2]=new Hashtable();
			while(i<types.length){
		        lookups[2].put(new Integer(i+1).toString(),types[i]);
			   i++;
			}
			controller.setOptions(lookups);
			controller.setMatrix(rules);
	    }

		public void startApp() {
			display=Display.getDisplay(this);
			display.setCurrent(form);
		}

        public void pauseApp(){
        }
        
		public void destroyApp(boolean unconditional) {
		}
}
