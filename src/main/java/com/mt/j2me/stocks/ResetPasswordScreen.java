/*
 * Shows a form asking for the old, new and confirmation passwords, checks them locally and posts
 * them as a ChangePassword server request. The constructor builds and displays the form,
 * commandAction validates the input on Submit and starts the request, and onResponse reads the
 * first character of the reply, sets one of two flags and shows an alert. When that alert's OK is
 * pressed, commandAction uses the flags to decide whether to call startApp or pop screens.
 */
package com.mt.j2me.stocks;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Responsible to display the screen to accept and control reseting of
 * password.
 */
public final class ResetPasswordScreen implements ResponseListener,CommandListener {

	private Form form = null;

	private TextField oldPassword = null;

	private TextField newPassword = null;

	private TextField confirmPassword = null;

	private String credentials[] = null;

	private Command submitCommand = null;

	private Command okCommand = null;

	private Command closeCommand = null;
	
	private Command backCommand = null;

	private Alert alert = null;

	private Login login = null;
	
	private ServerRequest request;
	
	private boolean passwordChanged = false;
	
	private boolean reloginRequired = false;
	
	public ResetPasswordScreen(String[] credentials, Login midlet,
			String agent) {

		// Copies the first three entries, so the caller's array needs at least three elements;
		// only entry 1 is sent later, as LoginKey.
		this.credentials = new String[3];
		this.credentials[0] = credentials[0];
		this.credentials[1] = credentials[1];
		this.credentials[2] = credentials[2];
		
		login = midlet;

		this.login = midlet;
		
		form = new Form("Reset New Password");
		form.setTitle("Reset New Password");
		oldPassword = new TextField("Old Password",
				"", 12, TextField.PASSWORD);
		newPassword = new TextField("New Password",
				"", 12, TextField.PASSWORD);
		confirmPassword = new TextField("Comfirm Password",
				"", 12, TextField.PASSWORD);
		submitCommand = new Command("Submit", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		form.append(oldPassword);
		form.append(newPassword);
		form.append(confirmPassword);
		form.addCommand(submitCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		login.showScreen(form);
		
	}
	
	/**
	 * Each call makes a new OK command and stores it in okCommand, so commandAction matches only
	 * the latest alert's OK, by identity.
	 */
	private void showAlert(String string) {
		alert = new Alert("ALERT", string, null, null);
		alert.setTimeout(Alert.FOREVER);
		okCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);
		login.showScreen(alert);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// The flags were set in onResponse before its alert was shown. Each is cleared here,
			// so a later validation alert pops only once.
			if(passwordChanged)
			{
				passwordChanged = false;
				// A successful change marks the app started and reruns startApp; a code-2 reply
				// pops two screens; any other OK just pops the alert.
				login.started = true;
				login.startApp();
			}
			else if(reloginRequired)
			{
				reloginRequired = false;
				login.popScreen();
				login.popScreen();
			}
			else
				login.popScreen();
		} else if(c == null) {
			// A null command and Back both call popScreen three times.
			login.popScreen();
			login.popScreen();
			login.popScreen();
		} else if(c == backCommand) {
			login.popScreen();
			login.popScreen();
			login.popScreen();
		} else if (c == submitCommand) {
			// A value of "0" counts as empty, like null or "". Checks run in order, and the first
			// one that fails shows its alert and stops. The length checks use trimmed text, while
			// the equality checks compare the raw text.
			if(oldPassword.getString() == null || oldPassword.getString().equals("") || "0".equals(oldPassword.getString())) {
				showAlert("Please enter old password.");
				return ;
			} else if(newPassword.getString() == null || newPassword.getString().equals("") || "0".equals(newPassword.getString())) {
				showAlert("Please enter new password.");
				return ;
			} else if(confirmPassword.getString() == null || confirmPassword.getString().equals("") || "0".equals(confirmPassword.getString())) {
				showAlert("Please enter confirm password.");
				return ;
			} else if(newPassword.getString().trim().length() < 6 || newPassword.getString().trim().length() > 12) {
				showAlert("New password should be 6 to 12 characters long.");
				return ;
			} else if(confirmPassword.getString().trim().length() < 6 || confirmPassword.getString().trim().length() > 12) {
				showAlert("Confirm password should be 6 to 12 characters long.");
				return ;
			} else if(oldPassword.getString().equals(newPassword.getString())) {
				showAlert("Old password should not be same as new password..");
				return ;
			} else if(oldPassword.getString().equals(confirmPassword.getString())) {
				showAlert("Old password should not be same as Confirm password..");
				return ;
			} else if(!newPassword.getString().equals(confirmPassword.getString())) {
				showAlert("Confirm password should be same as new password.");
				return ;
			}
			
			// The trimmed copies are what get sent.
			String oldPW   = oldPassword.getString().trim();
			String newPW   = newPassword.getString().trim();
			String confPW = confirmPassword.getString().trim();
			
			
			// keys and values are parallel arrays: position i of one pairs with position i of the
			// other.
			String keys[] = {
					"LoginKey",
					"OldPassword",
					"PHPassword",
					"ConfirmPassword",
					"JMCP",
					"WEB"
					};
			String values[] = {
					credentials[1],
					oldPW,
					newPW,
					confPW,
					"Y",
					"Y"
					};
			
			request = new ServerRequest(
					"ChangePassword",
					keys, values, "POST",
					login);
			// Passes this screen as the listener, so the reply is handled in onResponse.
			request.execute(this);
			
		}
	}
	
	public final void onResponse(ServerRequest request) {
		int response = request.getResponseCode();
		// A non-200 response shows nothing and leaves the form in place.
		if (response == HttpConnection.HTTP_OK) {
			StringBuffer sb = request.getResponseBody();
			// The first character of the body selects the outcome; an empty body would throw here.
			char code = sb.charAt(0);
			if(code == '0') {
				passwordChanged = true;
				showAlert("Your password is successfully updated. Password will expire after 45 days. Please Login Again.");
			} else if (code == '2') {
				reloginRequired = true;
				// For code 2 the message runs from index 2 up to two characters before the end, so
				// a 12-character body shows characters 2 to 9. Other codes drop only the last
				// character.
				showAlert(sb.toString().substring(2, sb.length() - 2));
			} else {
				showAlert(sb.toString().substring(2, sb.length() - 1));
			}
		}
	}
	
	
}
