/*
 * Lets the user pick two different indexes, left and right, from one row of the login response,
 * and stores four values for each in the market watch screen. The constructor fills both popup
 * choices from that row, attaches Save and Back, and shows the form at once through
 * login.showScreen. Save writes marketWatchScreen.indexNames and shows an alert, and that alert's
 * OK pops back to the form. Back clears the form, pops it and has the market watch screen rebuild
 * its index bar.
 */
package com.mt.j2me.stocks;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class IndexSelectionScreen implements CommandListener {
	private Login login;

	private MarketWatchScreen marketWatchScreen;

	private Form form;

	private ChoiceGroup leftIndexChoice;

	private ChoiceGroup rightIndexChoice;

	private Command saveCommand;

	private Command backCommand;

	private Command okCommand;

	public IndexSelectionScreen(Login login, MarketWatchScreen marketWatchScreen) {

		this.login = login;
		this.marketWatchScreen =	marketWatchScreen;
		form = new Form("Index Selection");
		this.leftIndexChoice = new ChoiceGroup("Choose Left Index",Choice.POPUP);
		this.rightIndexChoice = new ChoiceGroup("Choose Right Index",Choice.POPUP);
		this.populateIndexChoices();
		this.saveCommand = new Command("Save", Command.SCREEN, 1);
		this.backCommand = new Command("Back", Command.SCREEN, 2);
		this.form.append(this.leftIndexChoice);
		this.form.append(this.rightIndexChoice);
		this.form.addCommand(this.saveCommand);
		this.form.addCommand(this.backCommand);
		this.form.setCommandListener(this);
		this.login.showScreen(this.form);
	}
	/**
	 * Shows an alert that stays up until OK is pressed. A new okCommand is made on every call and
	 * commandAction matches it by reference, so only the latest alert's OK is recognized.
	 */
	private void showMessage(String message)
	{
		Alert	resultMessage	=	new Alert("Message", message, null, AlertType.INFO);
		resultMessage.setTimeout(Alert.FOREVER);
		this.okCommand = new Command("OK", Command.OK, 1);
		resultMessage.addCommand(this.okCommand);
		resultMessage.setCommandListener(this);
		this.login.showScreen(resultMessage);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == this.saveCommand) {
			int tt;
			int bv = this.leftIndexChoice.getSelectedIndex();
			int cv = this.rightIndexChoice.getSelectedIndex();
			// Selections are compared by position. Both lists are filled from the same row in the
			// same order, so equal positions mean the same index.
			if(bv == cv)
			{
				showMessage("Both Indexes can not be same");
			}
			else
			{
				// Locate the first row of the index table in the login data
				if (Integer.parseInt(this.login.parsedResponse[5][0]) > 10)
					 tt = 10 + Integer.parseInt(this.login.parsedResponse[6][0]);
				else
					 tt = 9 + Integer.parseInt(this.login.parsedResponse[5][0]);

				// Each choice index is used as a column. For example, parsedResponse[5][0] = "4" gives
				// tt = 13, so rows 13, 16, 19 and 20 are read.
				marketWatchScreen.indexNames[0]	=	new String[] {this.login.parsedResponse[tt][bv],this.login.parsedResponse[tt+3][bv],this.login.parsedResponse[tt+6][bv],this.login.parsedResponse[tt+7][bv]};
				marketWatchScreen.indexNames[1]	=	new String[] {this.login.parsedResponse[tt][cv],this.login.parsedResponse[tt+3][cv],this.login.parsedResponse[tt+6][cv],this.login.parsedResponse[tt+7][cv]};
				showMessage("Index Successfully Set");
			}
		}
		if (c == this.okCommand) {
			this.login.popScreen();
		}
		// Save only writes indexNames. It is here that the market watch screen is told to drop its
		// first item and rebuild its index bar.
		if (c == this.backCommand) {
			this.form.deleteAll();
			this.login.popScreen();
			marketWatchScreen.removeFirstItem();
			marketWatchScreen.buildIndexBar();
		}
	}

	/**
	 * Row b is 12 plus the count in parsedResponse[5][0]. With "4" that is row 16, the same row
	 * Save reads as tt + 3. Null cells are skipped, so a choice's position matches its column only
	 * for cells before the first null.
	 */
	private void populateIndexChoices() {
		int a = 0;
		int b;
		b = 12 + Integer.parseInt(this.login.parsedResponse[5][0]);
		for (int i = 0; i < this.login.parsedResponse[b].length; i++) {
			if (this.login.parsedResponse[b][i] != null) {

				this.leftIndexChoice.append(this.login.parsedResponse[b][i],null);
				this.rightIndexChoice.append(this.login.parsedResponse[b][i],null);

			}
		}
	}
}
