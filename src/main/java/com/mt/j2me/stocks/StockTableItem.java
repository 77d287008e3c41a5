/*
 * Draws a scrollable quote table as a form item: row 0 is a header built from the Column list, and
 * each following row shows the ContractRow looked up by symbol for one Selection. The caller sets
 * columns and stocks, then calls setQuoteData or refreshTable. Those first size the columns and
 * truncate texts in place (truncateCells), then build the per-cell ColorStyle grid (buildRows)
 * that paint draws. updateCell and updateRowValues edit that grid for live updates and repaint
 * only while the host form is the current screen. Keys, traversal and pointer swipes move the
 * selected row and the horizontal column offset.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.ColorStyle;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.Selection;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public final class StockTableItem extends CustomItem {

	/**
	 * Rows with an index below firstRow (the header, by default) are always painted; vertical
	 * scrolling starts after them.
	 */
	private int firstRow = 1;

	/**
	 * Columns below firstCol stay fixed while the rest scroll horizontally; clearFirstCol sets it
	 * to 0.
	 */
	private int firstCol = 1;

	private int minContentWidth = 0;

	private int minContentHeight = 0;

	private ColorStyle headerStyle = null;

	private ColorStyle rowStyle = null;

	private ColorStyle altRowStyle = null;

	private int backgroundColor = 0xffffff;

	private boolean colorChanges = false;

	private int rowHeight = 15;

	private int extraWidth = 0;

	private int extraHeight = 0;
	
	public Font font = null;

	/**
	 * Index into rows, where 0 is the header, so stock i sits at i + 1; -1 means nothing is
	 * selected yet.
	 */
	private int selectedRow = -1;

	/**
	 * Counts horizontal scroll steps and moves together with firstVisibleCol, kept between 0 and
	 * visibleColumnCount - 1.
	 */
	private int colScrollIndex = 0;

	private int paintCol = 0;

	private int firstVisibleRow = 0;

	private int firstVisibleCol = 0;

	private int textInset = 1;

	private int paintRow = 0;

	private Vector stocks;

	private Vector columns;

	/**
	 * Maps a Selection symbol to its ContractRow, whose values line up with columns by index.
	 */
	private Hashtable dataByKey;
	
	/**
	 * Vector of ColorStyle arrays with one entry per column, rebuilt by buildRows.
	 */
	private Vector rows;
	
	private int textBaseline = 0;
	
	private boolean rightAligned = false;
	
	private boolean showCursor = true;
	
	/**
	 * Number of columns whose width was nonzero at the last truncateCells, which bounds right
	 * scrolling.
	 */
	private int visibleColumnCount = 0;
	
	private MarketWatchEditScreen selectionListener = null;
	
	private boolean colorizeChanges = true;
	
	private Form form = null;
	
	private Login login = null;
	
	private boolean inputLocked = false;
	
	public int cursorColor = 0xffff00;

	public boolean enabled = true;
	
	private boolean columnsFixed = false;
	
	public StockTableItem(String label) {
		super(label);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	
	public final void lockColumnWidths() {
		columnsFixed = true;
	}
	
	public StockTableItem() {
		super(null);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	
	/**
	 * Uses the larger of r and the font height, plus 5 pixels of padding: with a 14-pixel font, r
	 * = 15 gives 20 and r = 10 gives 19.
	 */
	public final void setRowHeight(int r) {
		if (font.getHeight() < r) {
			rowHeight = r;
		} else {
			rowHeight = font.getHeight();	
		}
		rowHeight += 5;
	}

	public final int getSelectedRow() {
		return selectedRow;
	}
	
	public final void setInputLocked(boolean b) {
		inputLocked = b;
	}
	
	public final void setHostScreens(Login login, Form form) {
		this.login = login;
		this.form = form;
	}

	public final void setSelectionListener(MarketWatchEditScreen listener) {
		selectionListener = listener;
	}

	public final void enableRightAlign(boolean b) {
		rightAligned = true;
	}

	public final void hideCursor(boolean b) {
		showCursor = false;
	}

	public final void setMinContentWidth(int w) {
		minContentWidth = w;
	}

	public final void setMinContentHeight(int h) {
		minContentHeight = h;
	}

	public final void useWideInset(int b) {
		textInset = 3;
	}

	public final void disableColorChanges(boolean b) {
		colorizeChanges = false;
	}
	
	public final void refreshTable() {
		truncateCells();
		buildRows();
		repaint();
	}
	
	public final void setColumns(Vector v) {
		columns = v;
		for (int i = 0; i < columns.size(); i++) {
			columns.elementAt(i);
		}
	}

	public final void setStocks(Vector v) {
		stocks = v;
	}

	public final void setFirstRow(int r) {
		firstRow = r;
	}

	public final void clearFirstCol(int c) {
		firstCol = 0;
	}

	public final void setHeaderStyle(ColorStyle p) {
		headerStyle = p;
	}

	public final void setRowStyle(ColorStyle s) {
		rowStyle = s;
	}

	public final void setAltRowStyle(ColorStyle s) {
		altRowStyle = s;
	}


	public final void enableColorChanges(boolean b) {
		colorChanges = true;
	}

	public final void clearBackground(int b) {
		backgroundColor = 0x000000;
	}

	/**
	 * Removes the stock and its grid row, which sits one further down because of the header. The
	 * cursor moves up one unless it was at row 1 or beyond the new end. Example: with three stocks
	 * and row 3 selected, four rows become three and the cursor goes to 2.
	 */
	public final void removeSelectedRow() {
		stocks.removeElementAt(selectedRow - 1);
		rows.removeElementAt(selectedRow);
		if (selectedRow > rows.size() || selectedRow <= 1) {
			// do nothing;	
		} else {
			selectedRow--;
		}
		repaint();
	}
	
	public final void setQuoteData(Hashtable h) {
		dataByKey = h;
		// Column sizing and the grid are rebuilt only once both stocks and columns are set;
		// otherwise rows stays as it was.
		if (stocks != null && columns != null) {
			truncateCells();
			buildRows();
		}
	}

	final public int getMinContentWidth() {
		return minContentWidth;
	}

	final public int getMinContentHeight() {
		return minContentHeight;
	}

	final public int getPrefContentWidth(int h) {
		return getMinContentWidth();
	}

	final public int getPrefContentHeight(int w) {
		return getMinContentHeight();
	}

	/**
	 * The first pass gives each column a width and cuts its header text to fit; the second pass
	 * cuts every cell value to its column width. Both passes overwrite column.text and row.values,
	 * so later calls start from already shortened text. Any exception stops the remaining work and
	 * is only printed.
	 */
	private void truncateCells() {
		int preferredWidth = 0;
		visibleColumnCount = 0;
		try {
		
			for (int i = 0; i < columns.size(); i++) {
				Column column = null;
				String columnLabel = "";
				column = (Column)columns.elementAt(i);
				int colPreferredWidth = column.width;
				String label = column.text;
				if (colPreferredWidth != 0) {
					visibleColumnCount++;
				}
				// column width calculation
				if (!columnsFixed || colPreferredWidth == -1) {
					colPreferredWidth = computeColumnWidth(i) + 6;
				}
				// A column wider than half the item is shrunk to a third of it: with
				// minContentWidth 240, a 130-pixel column becomes 80.
				if (colPreferredWidth > (getMinContentWidth() / 2)) {
					colPreferredWidth = getMinContentWidth() / 3;
					
				}
				int labelLength = label.length();
				preferredWidth = 0;
				int charIndex = 0;
				// Generate a substring that fits the column width
				while (preferredWidth < colPreferredWidth && charIndex < labelLength) {
					int characterWidth = 0;
					char aChar = label.charAt(charIndex);
					characterWidth = font.charWidth(aChar);
					if (preferredWidth + characterWidth < colPreferredWidth) {
						columnLabel = columnLabel + (new Character(label.charAt(charIndex++)).toString());
					} else {
						break;
					}
					preferredWidth = font.stringWidth(columnLabel);
				}
				column.text = columnLabel;
				column.width = colPreferredWidth;
				preferredWidth = 0;
			}
			
			for (int i = 0; i < stocks.size(); i++) {
				String label = null;
				Selection selection = (Selection)stocks.elementAt(i);
				ContractRow row = (ContractRow)dataByKey.get(selection.symbol);
				for (int j = 0; j < columns.size(); j++) {
					Column column = null;
					String columnLabel = null;
					column = (Column)columns.elementAt(j);
					int colPreferredWidth = column.width;
					// Rows whose symbol contains "-1^-1" are measured with a filler text, and
					// their data is never written back.
					if (selection.symbol.indexOf("-1^-1") != -1) {
						label = "*=*=*=*";
					} else {
					label = row.values[j];
					}
					if (label == null) {
						label = "";
					}
					columnLabel = "";
					int labelWidth = 0;
					int charIndex = 0;
					int labelLength = label.length();
					if (colPreferredWidth != 0) {
						while (labelWidth < colPreferredWidth && charIndex < labelLength) {
							int characterWidth = 0;
							char aChar = label.charAt(charIndex);
							characterWidth = font.charWidth(aChar);
							if (labelWidth + characterWidth < colPreferredWidth) {
								columnLabel = columnLabel + (new Character(label.charAt(charIndex++)).toString());
							} else {
								break;
							}
							labelWidth = font.stringWidth(columnLabel);
						}
					}
					if (selection.symbol.indexOf("-1^-1") == -1) {
						row.values[j] = columnLabel;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns the widest of the header and all cell texts for the column, plus 15 pixels. Example:
	 * a 30-pixel header with 20- and 40-pixel values gives 41, then 56, and truncateCells adds 6
	 * more. A null symbol is replaced with "999999" in the Selection itself, and a null value is
	 * measured as "100".
	 */
	private int computeColumnWidth(int columnNumber) {
		int accum = 0;
		Column column = (Column)columns.elementAt(columnNumber);
		accum = font.stringWidth(column.text);
		for (int i = 0; i < stocks.size(); i++) {
			int tmp = 0;
			Selection selection = (Selection)stocks.elementAt(i);
			if (selection.symbol == null) {
				selection.symbol = "999999";
			}
			if (selection.symbol.indexOf("-1^-1") == -1) {
				ContractRow row = (ContractRow)dataByKey.get(selection.symbol);
				if (row.values[columnNumber] == null) {
					tmp = font.stringWidth("100");
				} else {
					tmp = font.stringWidth(row.values[columnNumber]);
				}
				if (accum < tmp) {
					accum = tmp + 1;
				}
			} else {
				tmp = 0;
				if (accum < 2) {
					accum = 3;
				}
			}
		}
		return accum + 15;
	}

	private void buildRows() {
		int numOfColumns = columns.size();
		int numOfRows = stocks.size();
		rows = new Vector();
		ColorStyle data[];
		// One more row than there are stocks, for the header at index 0.
		for (int i = 0; i < numOfRows + 1; i++) {
			data = new ColorStyle[numOfColumns];
			for (int j = 0; j < data.length; j++) {
				ColorStyle p = null;
				if (i == 0) {
					p = new ColorStyle(headerStyle);
					p.label = ((Column) columns.elementAt(j)).text;
				} else {
					// Odd rows take rowStyle and even rows altRowStyle, each copied so cells can
					// change colour independently.
					p = new ColorStyle((i % 2 == 0) ? altRowStyle : rowStyle);
					Selection selection = (Selection) stocks.elementAt(i - 1);
					String symbol = selection.symbol;
					
					ContractRow row = (ContractRow)dataByKey.get(symbol);
					if (symbol.indexOf("-1^-1") != -1) {
						p.label = " ";
					} else {
						p.label = row.values[j];
					}
					// numeric cells are marked for right alignment
					if (rightAligned) {
						// With right alignment on, hint "1" marks a label that parses as a double
						// and "0" marks any other; paint reads it.
						try {
							double doubleValue = Double.parseDouble(p.label);
							p.hint = "1";
						} catch (NumberFormatException e) {
							p.hint = "0";
						}
					}
				}
				data[j] = p;
			}
			rows.addElement(data);
		}
		// Scrolling restarts at the first data row whenever the grid is rebuilt.
		firstVisibleRow = firstRow;
	}

	final public void updateCell(int row, int col, String val, int colour) {
		// row is a stock index, so 1 is added to skip the header.
		ColorStyle data[] = (ColorStyle[]) rows.elementAt(row + 1);
		ColorStyle p = data[col];
		p.label = val;
		p.backgroundColor = colour;
		if (login != null && form != null && login.currentScreen() == form) {
			repaint();
		}
	}

	/**
	 * Every stock whose symbol matches is updated. For each column, an empty new value only resets
	 * the background, and a non-numeric new or old text leaves the cell unchanged. Otherwise the
	 * label is replaced and, when both colour flags are on, a drop paints red, a rise blue and no
	 * change black: 10.5 to 10.2 gives red.
	 */
	public final void updateRowValues(String matchedSymbol, ContractRow changedRow) {
		for (int i = 0; i < stocks.size(); i++) {
			Selection selection = (Selection) stocks.elementAt(i);
			if (matchedSymbol.equals(selection.symbol)) {
				ColorStyle data[] = (ColorStyle[]) rows.elementAt(i + 1);
				for (int j = 0; j < columns.size(); j++) {
					
					double newValue = 0.0;
					double oldValue = 0.0;
					
					if (changedRow.values[j] == null || changedRow.values[j].equals("")) {
						if (colorChanges) {
							data[j].backgroundColor = 0x000000;	
						}
					} else {
						try {
							newValue = Double.parseDouble(changedRow.values[j]);
							oldValue = Double.parseDouble(data[j].label);
						}
						catch(NumberFormatException e) {
							continue;
						}
						data[j].label = changedRow.values[j];
						if (colorChanges) {
							if (oldValue > newValue && colorizeChanges) {
								data[j].backgroundColor = 0xff0000;
							} else if (oldValue < newValue && colorizeChanges){
								data[j].backgroundColor = 0x0000ff;
							} else if (oldValue == newValue && colorizeChanges){
								data[j].backgroundColor = 0x000000;
							}
						}
					}
				}
			}
		}
		
		if (login != null && form != null && login.currentScreen() == form) {
			repaint();
		}
	}

	/**
	 * Paint the table header and cells
	 */
	public final void paint(Graphics g, int w, int h) {
		int xOffset = 0;
		int yOffset = 0;
		ColorStyle row[] = null;
		int rc = rows.size();
		// Offset that centres the font vertically within a row.
		textBaseline = (rowHeight - g.getFont().getHeight()) / 2;
		g.setColor(backgroundColor);
		g.fillRect(0, 0, minContentWidth, minContentHeight);
		for (paintRow = 0; paintRow < rc && yOffset < minContentHeight; paintRow++) {
			// After the fixed rows, drawing jumps to the first scrolled row: with firstRow 1 and
			// firstVisibleRow 4, rows 0, 4, 5 and onward are drawn. It stops once y passes
			// minContentHeight.
			if (paintRow == firstRow && paintRow < firstVisibleRow) {
				paintRow = firstVisibleRow;
			}
			row = (ColorStyle[]) rows.elementAt(paintRow);
			for (paintCol = 0; paintCol < columns.size() && xOffset < minContentWidth; paintCol++) {
				// Columns skip the same way, from firstCol to firstVisibleCol, and drawing stops
				// once x passes minContentWidth.
				if (paintCol == firstCol && paintCol < firstVisibleCol) {
					paintCol = firstVisibleCol;
				}
				Column column = (Column) columns.elementAt(paintCol);
				int cellWidth = column.width;
				ColorStyle p = row[paintCol];
				g.setColor(p.backgroundColor);
				g.fillRect(xOffset, yOffset, cellWidth, rowHeight);
				g.setColor(p.highlightColor);
				g.drawRect(xOffset, yOffset, cellWidth, rowHeight);
				String label = p.label;
				g.setColor(p.foregroundColor);
				// In kind-9 columns with colour changes on, a "+", "-" or blank label is drawn as
				// an up triangle, a down triangle or a short bar instead of text.
				if (colorChanges && column.kind == 9
						&& ("+".equals(label) || "-".equals(label) || " ".equals(label))) {
					if ("+".equals(label)) {
						// if label is a change indicator and it is positive while getting paint
						g.setColor(0x0000ff);
						g.fillTriangle(xOffset + 5 + 6, yOffset + 3, xOffset + 6, yOffset + 8 + 3, xOffset + 5 + 5 + 6, yOffset + 8 + 3);
					} else if ("-".equals(label)) {
						// if label is a change indicator and it is negative while getting paint
						g.setColor(0xff0000);
						g.fillTriangle(xOffset + 6, yOffset + 3, xOffset + 5 + 6, yOffset + 8 + 3, xOffset + 5 + 5 + 6, yOffset + 3);
					} else if (" ".equals(label)) {
						g.setColor(0xffffff);
						g.fillRect(xOffset + 6, yOffset + 3 + 4, 10, 2);
					}
				} else {
					// When rightAligned is on, the per-cell hint overrides the column's own
					// alignRight setting.
					if (rightAligned) {
						if ((p.hint).equals("1")){
							g.drawString(label, xOffset + cellWidth - textInset, yOffset + textBaseline + 2, Graphics.TOP | Graphics.RIGHT);
						} else {
							g.drawString(label, xOffset + textInset, yOffset + textBaseline + 2, Graphics.TOP | Graphics.LEFT);	
						}
					} else if (column.alignRight.equals("1")) {
						g.drawString(label, xOffset + cellWidth - textInset, yOffset + textBaseline + 2, Graphics.TOP | Graphics.RIGHT);	
					} else {
						g.drawString(label, xOffset + textInset, yOffset + textBaseline + 2, Graphics.TOP | Graphics.LEFT);
					}
				
				}
				// The selected row gets top and bottom lines in every cell, plus left and right
				// edges on the first and last columns.
				if (showCursor) {
					if (selectedRow == paintRow) {
						g.setColor(cursorColor);
						g.drawLine(xOffset, yOffset, xOffset + cellWidth, yOffset);
						g.drawLine(xOffset, yOffset + rowHeight - 1, xOffset + cellWidth, yOffset + rowHeight - 1);
						if (paintCol == 0) {
							g.drawLine(xOffset, yOffset, xOffset, yOffset + rowHeight - 1);
						}
						if (paintCol == columns.size() - 1) {
							g.drawLine(xOffset + cellWidth, yOffset, xOffset + cellWidth, yOffset + rowHeight - 1);
						}
					}
				}
				xOffset += cellWidth;
			} // end column for loop
			xOffset = 0;
			yOffset += rowHeight;
		}
	} // end paint method

	public final void keyReleased(int keycode) {
		// assumes a fixed visible table height of 232 pixels
		int numberOfVisibleRows = 232 / rowHeight;
		// Nothing moves when there are no columns or input is locked. Left and right scroll the
		// columns within the colScrollIndex bounds.
		if (columns.size() > 0 && !inputLocked) {
			switch (keycode) {
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				if (colScrollIndex > 0) {
					firstVisibleCol--;
					colScrollIndex--;
					repaint();
				}
				return;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				if (colScrollIndex < visibleColumnCount - 1) {
					firstVisibleCol++;
					colScrollIndex++;
					repaint();
				}
				return;
				
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				if (selectedRow < rows.size() - 1) {
					selectedRow++;
					if (selectedRow < firstRow) {
						selectedRow = firstRow;
					}
					// Example: rowHeight 20 gives 11 visible rows. With firstRow 1 and
					// firstVisibleRow 1, lastVisibleRow is 1 + 11 - 1 - 1 = 10, so moving down to
					// row 11 scrolls by one. The first Down from -1 lands on firstRow.
					int lastVisibleRow =  (firstVisibleRow > firstRow ? firstVisibleRow : firstRow) + numberOfVisibleRows - firstRow -1;
					if (lastVisibleRow < selectedRow) {
						firstVisibleRow++;
					}
					repaint();
					if (selectionListener != null) {
						selectionListener.showSelectedRow();
					}
				}
				break;
				
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				if (selectedRow > firstRow) {
					selectedRow--;
					if (selectedRow < firstVisibleRow && firstVisibleRow > 0) {
						firstVisibleRow--;
					}
					repaint();
					if (selectionListener != null) {
						selectionListener.showSelectedRow();
					}
				}
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * Mirrors keyReleased, but takes the visible row count from the viewport height. Returning
	 * false when disabled, or on Left or Right at the edge, lets focus leave the item. Every other
	 * case keeps focus, including locked input, FIRE, and Up or Down at a limit.
	 */
	protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleRect_inout) {
		if(!enabled)return false;
		int y = visibleRect_inout[3];
		int numberOfVisibleRows = y / rowHeight;
		if (columns.size() > 0 && !inputLocked) {
			switch (dir) {
			case Canvas.DOWN:
				if (selectedRow < rows.size() - 1) {
					selectedRow++;
					if (selectedRow < firstRow) {
						selectedRow = firstRow;
					}
					int lastVisibleRow = (firstVisibleRow > firstRow ? firstVisibleRow : firstRow) + numberOfVisibleRows - firstRow -1;
					if (lastVisibleRow < selectedRow) {
						firstVisibleRow++;
					}
					repaint();
					if (selectionListener != null) {
						selectionListener.showSelectedRow();
					}
				}
				break;
				
			case Canvas.UP:
				if (selectedRow > firstRow) {
					selectedRow--;
					if (selectedRow < firstVisibleRow && firstVisibleRow > 0) {
						firstVisibleRow--;
					}
					repaint();
					if (selectionListener != null) {
						selectionListener.showSelectedRow();
					}
				}
				break;
				
			case Canvas.LEFT :
				if (colScrollIndex > 0) {
					firstVisibleCol--;
					colScrollIndex--;
					repaint();
				} else {
					return false;
				}
				break;
				
			case Canvas.RIGHT :
				if (colScrollIndex < visibleColumnCount - 1) {
					firstVisibleCol++;
					colScrollIndex++;
					repaint();
				} else {
					return false;
				}
				break;
				
			}
		}
		return true;
	}

	public final void traverseOut() {
		
	}
	
	private int pointerDownX = 0;
	private int pointerDownY = 0;
	public final void pointerPressed(int x, int y) {
		pointerDownX = x;
		pointerDownY = y;
	}
	
	public final void pointerDragged(int x, int y) {
		
	}
	
	public final void pointerReleased(int x, int y) {
		// swipe left
		if (pointerDownX > x && pointerDownY >= y - 30 && pointerDownY <= y + 30) {
			int[] visibleRect = new int[4];
			visibleRect[0] = 0;
			visibleRect[1] = 0;
			visibleRect[2] = minContentWidth;
			visibleRect[3] = minContentHeight;
			traverse (Canvas.LEFT, minContentWidth, minContentHeight, visibleRect);
		} else // swipe right 
			if (pointerDownX < x && pointerDownY >= y - 30 && pointerDownY <= y + 30) {
				int[] visibleRect = new int[4];
				visibleRect[0] = 0;
				visibleRect[1] = 0;
				visibleRect[2] = minContentWidth;
				visibleRect[3] = minContentHeight;
				traverse (Canvas.RIGHT, minContentWidth, minContentHeight, visibleRect);
				
			} else // swipe up 
				if (pointerDownY > y && pointerDownX >= x - 30 && pointerDownX <= x + 30) {
					int[] visibleRect = new int[4];
					visibleRect[0] = 0;
					visibleRect[1] = 0;
					visibleRect[2] = minContentWidth;
					visibleRect[3] = minContentHeight;
					traverse (Canvas.DOWN, minContentWidth, minContentHeight, visibleRect);
					
				} else // swipe down 
					if (pointerDownY < y && pointerDownX >= x - 30 && pointerDownX <= x + 30) {
						int[] visibleRect = new int[4];
						visibleRect[0] = 0;
						visibleRect[1] = 0;
						visibleRect[2] = minContentWidth;
						visibleRect[3] = minContentHeight;
						traverse (Canvas.UP, minContentWidth, minContentHeight, visibleRect);
											
					} else { // tap
						int[] visibleRect = new int[4];
						visibleRect[0] = 0;
						visibleRect[1] = 0;
						visibleRect[2] = minContentWidth;
						visibleRect[3] = minContentHeight;
						traverse (Canvas.FIRE, minContentWidth, minContentHeight, visibleRect);						
					}
		// Reset so the next release compares against a fresh press.
		pointerDownX = 0;
		pointerDownY = 0;
	}
	

}
