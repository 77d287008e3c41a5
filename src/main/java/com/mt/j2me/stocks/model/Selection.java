/*
 * Mutable holder for exchange, instrument type, count and an optional symbol.
 */
package com.mt.j2me.stocks.model;

public final class Selection {
	public int exchange = 0;
	public int instrumentType = 0;
	public int count = 0;
	public String symbol;

	public Selection(){}
	
	public Selection(String symbol) {
		this.symbol=symbol;
	}

}
