/*
 * Builds a help form of phone and connection settings and shows it as soon as the object is
 * constructed. Choosing Back pops it from Login's screen stack and clears its items.
 */
package com.mt.j2me.stocks;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen implements CommandListener {
	private Form helpForm;
	private Command backCommand;
	private Login login=null;
	private StringItem helpText;
	public HelpScreen(Login lg) {		
		login=lg;
		helpForm = new Form("Help");
		helpText = new StringItem("", "Please check following settings.\n\n"
				+ "1. GPRS should be enabled\n"
				+ "2. Default Setting is required to set as defined below\n"
				+ "  2.1 BlackBerry Mobile\n" + "      2.1.1 Mobile Type as BlackBerry\n"
				+ "      2.1.2 Connection Type should be according to GPRS type\n"
				+ "      2.1.3 Some BlackBerry mobiles support mobile type as other\n"
				+ "  2.2 Other Mobile\n" + "      2.2.1 Mobile Type as Other\n"
				+ "      2.2.2 Connection Type should be according to GPRS type\n"
				+ "3. Access Point Name(APN) should be according to service provider\n"
				+ "     For eg. APN settings for Airtel's Mobile Office is \"airtelgprs.com\"", Item.PLAIN);
		helpForm.append(helpText);
		backCommand = new Command("Back", Command.EXIT, 0);
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);
		// Creating the object is enough to display it, since showing happens in the constructor.
		login.showScreen(helpForm);
	}

	public final void commandAction(Command cb, Displayable d) {
		
		// A null command also pops the screen, but only Back clears the form's items.
		if (cb == null) {
			login.popScreen();
		}
		
		if (cb == backCommand) {
			login.popScreen();
			helpForm.deleteAll();}		
	}
}
