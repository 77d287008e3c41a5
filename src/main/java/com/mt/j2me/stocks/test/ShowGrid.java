/*
 * Demo MIDlet that places one StockTableItem titled "Grid Data", with row height 20, on a form,
 * and makes that form current when the application starts; pausing and destroying do nothing.
 */
package com.mt.j2me.stocks.test;

import com.mt.j2me.stocks.StockTableItem;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class ShowGrid extends MIDlet {
	private Display display;
	private Form form;
	private StockTableItem grid;
	
	public ShowGrid(){
		String[] nulllist={"FIRST"};
		int y[]={-1};
		String[][] data=new String[30][1];
		// Each of the 30 single-cell rows gets its one-based row number as text, e.g. row 0 gets
		// "1".
		for(int u=0;u<data.length;u++){
			for(int v=0;v<data[0].length;v++){
				data[u][v]=new Integer(u+1).toString();
			}
		}
		display=Display.getDisplay(this);
		form=new Form("Grid Demo");
		grid=new StockTableItem("Grid Data");
		grid.setRowHeight(20);
		form.append(grid);
	}
	
	public void startApp(){
		display.setCurrent(form);
	}
	
	public void pauseApp(){
		
	}
	
	public void destroyApp(boolean unconditional){
		
	}
}
