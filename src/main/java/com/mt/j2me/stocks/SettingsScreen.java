/*
 * Lets the user choose the mobile type and connection type and writes them into the shared
 * AppConstants settings. The constructor presets both popups from AppConstants.connectionType and
 * streamMode and shows the form. Save copies the choices and the two address fields back into
 * AppConstants, rebuilds broadcastUrl, calls login.saveCredentials and shows a confirmation alert
 * whose OK pops it. Back returns to the login form and drops this form.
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
import javax.microedition.lcdui.TextField;

public final class SettingsScreen implements CommandListener {
	
	private Login login ;
	private Form form;
	
	private ChoiceGroup mobileTypeChoice = null;
	
	private Command saveCommand ;
	private Command backCommand;
	private Command okCommand;
	
	private TextField serverIpField;
	private TextField broadcastIpField;
	
	private String serverIp="";
	private String broadcastIp="";
	
	private ChoiceGroup connectionTypeChoice = null;
	
	public SettingsScreen(Login login) {
		this.login = login ; 
		this.form = new Form("Settings");
		
		this.mobileTypeChoice	=	new ChoiceGroup("Select Mobile Type", Choice.POPUP);
		this.mobileTypeChoice.insert(0,"Blackberry",null);
		this.mobileTypeChoice.insert(1,"Other",null);
		
		connectionTypeChoice	=	new ChoiceGroup("Select Connection Type", Choice.POPUP);
		connectionTypeChoice.insert(0,"TCP",null);
		connectionTypeChoice.insert(1,"HTTP",null);
		
		serverIp	=	AppConstants.serverAddress;
		broadcastIp  =   AppConstants.broadcastAddress;
		
		// connectionType 0 selects Blackberry; any other value selects Other. This matches the
		// values written on Save.
		if(AppConstants.connectionType == 0){
			mobileTypeChoice.setSelectedIndex(0,true);
		}else{
			mobileTypeChoice.setSelectedIndex(1,true);
		}
		
		// streamMode 1 selects TCP; anything else selects HTTP. Save writes only 1 or 2.
		if(AppConstants.streamMode == 1){
			connectionTypeChoice.setSelectedIndex(0,true);
		}else{
			connectionTypeChoice.setSelectedIndex(1,true);
		}
		
		// These fields are not appended to the form. They keep the addresses read at construction,
		// and Save writes those same values back.
		serverIpField	=	new TextField(" ServerIP :         ",serverIp,100,TextField.UNEDITABLE);
		broadcastIpField	=	new TextField(" BroadcastIP : ", broadcastIp, 100,TextField.UNEDITABLE);
		
		this.saveCommand	=	new Command("Save",Command.OK,1);
		this.backCommand	=	new Command("Back",Command.EXIT,0);
		this.form.append(" ");
		this.form.append(this.mobileTypeChoice);
		this.form.append(this.connectionTypeChoice);
		this.form.append(" ");
		this.form.addCommand(this.saveCommand);
		this.form.addCommand(this.backCommand);
		this.form.setCommandListener(this);
		this.login.showScreen(this.form);
	}
	
	public final void commandAction(Command command, Displayable arg1) {
		if (command == this.saveCommand) {
			AppConstants.broadcastAddress	=	this.broadcastIpField.getString();
			AppConstants.serverAddress	=	this.serverIpField.getString();
			// broadcastUrl is rebuilt from the server address on each Save. The servlet path and
			// query are appended directly, with nothing inserted between.
			AppConstants.broadcastUrl	=	this.serverIpField.getString()
					+ "BroadcastServlet?MODE=CONNECT&MAXTIMEOUT=900000&MESSAGECOUNT=";
			if(this.connectionTypeChoice.getSelectedIndex() == 0){
				AppConstants.streamMode = 1;
			}else{
				AppConstants.streamMode = 2;
			}
			// Blackberry also sets the ";deviceside=true" connection suffix; Other sets the suffix
			// to an empty string.
			if(this.mobileTypeChoice.getSelectedIndex() == 0){
				AppConstants.connectionType = 0;
				AppConstants.connectionSuffix = ";deviceside=true";
			}else{
				AppConstants.connectionType = 1;
				AppConstants.connectionSuffix = "";
			}
			// saveCredentials runs only after every AppConstants field above has been set.
			this.login.saveCredentials();
			String message = "Settings updated successfully.";
			Alert	resultMessage	=	new Alert("Message", message, null, AlertType.INFO);
			resultMessage.setTimeout(Alert.FOREVER);
			// A new OK command is made on each Save. commandAction matches it by reference, so
			// only the latest alert's OK is handled.
			this.okCommand = new Command("OK", Command.OK, 1);
			resultMessage.addCommand(this.okCommand);
			resultMessage.setCommandListener(this);
			this.login.showScreen(resultMessage);
		}
		if (command == this.okCommand) {
			this.login.popScreen();
		}
		// Back shows the login form directly instead of popping. It then empties and drops this
		// form before a garbage collection hint.
		if (command ==this.backCommand) {
			this.login.showLoginForm();
			this.form.deleteAll();
			this.form =	null;
			System.gc();
		}
	}
}
