package com.mt.j2me.stocks.model;

/**
 * One table column: header text, width, the index of its cell in a data row, its kind and
 * whether it is right aligned ("1").
 */
public final class Column {
	public String text = "";
	public int width = 0;
	public int index = 0;
	public int kind = 0;
	public String alignRight = "";

	public Column() {
	}

	public Column(String text, int width, int index, String alignRight) {
		this.text = text;
		this.width = width;
		this.index = index;
		this.alignRight = alignRight;
	}
}
