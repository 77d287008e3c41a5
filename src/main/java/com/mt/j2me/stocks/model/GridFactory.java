/*
 * Builds a StockTableItem with the given minimum width and height and a fixed look (row height 5,
 * wide inset 3, colour changes kept on, right alignment, a header colour style and a cursor
 * colour), then attaches the caller's column, stock and quote data and returns it.
 */
package com.mt.j2me.stocks.model;

import com.mt.j2me.stocks.StockTableItem;

import java.util.Hashtable;
import java.util.Vector;

public final class GridFactory {

	public static  StockTableItem createGrid(int width,int height,Vector columns,Vector stocks,Hashtable quoteData){
		StockTableItem grid;
	    grid=new StockTableItem();
		grid.setMinContentWidth(width);
		grid.setMinContentHeight(height);
		grid.setRowHeight(5);
		grid.useWideInset(3);
		grid.disableColorChanges(false);
		grid.enableRightAlign(true);
		grid.setHeaderStyle(new ColorStyle(32768,16777215,32768));
		grid.cursorColor=16711680;
		grid.setColumns(columns);
		grid.setStocks(stocks);
		grid.setQuoteData(quoteData);
		return grid;
	}
}
