/*
 * Asks the server to send a user's password by posting a login id typed into a form, then reports
 * the result in alerts pushed through the Login screen stack. Submit checks the text and runs a
 * ForgotPassword request with this object as its listener, and onResponse then picks the alert to
 * show. Dismissing the success alert pops both that alert and the form, while other alerts and
 * Back pop one screen.
 */
package com.mt.j2me.stocks;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ForgotPasswordScreen implements ResponseListener,CommandListener
{
	private Form form = null;
    private TextField loginIdField = null;
    private String[] credentials = null;
    private Command submitCommand = null;
    private Command okCommand = null;
    private Command okAfterSubmitCommand = null;
    private Command backCommand = null;
    private Alert alert = null;
    private Login loginScreen = null;
    private ServerRequest request;

    /**
     * parameters must hold at least two elements, and only those two are copied into credentials;
     * handset and parameterNames are not read.
     */
    public ForgotPasswordScreen(String handset, String[] parameterNames, String[] parameters, Login loginScreen)
    {
        credentials = new String[2];
        credentials[0] = parameters[0];
        credentials[1] = parameters[1];
        this.loginScreen = loginScreen;
        form = new Form("Forget Password");
        form.setTitle("Forget Password");
        loginIdField = new TextField(" Please Enter your Login id :         ", "", 16, TextField.ANY);
        submitCommand = new Command("Submit",Command.OK, 1);
        backCommand = new Command("Back",Command.BACK, 2);
        form.append(loginIdField);
        form.addCommand(submitCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        loginScreen.showScreen(form);
    }
    
    /**
     * A new OK command is made for each alert, so okCommand matches only the latest alert shown by
     * this method.
     */
    private void showAlert(String messageText) {
		alert=new Alert("ALERT", messageText, null, null);
		alert.setTimeout(Alert.FOREVER);
		okCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);
		loginScreen.showScreen(alert);
	}

    public final void commandAction(Command command, Displayable disp)
    {
    	if(command == okCommand){
    		loginScreen.popScreen();
    	}else if (command == okAfterSubmitCommand) {    		
    		loginScreen.popScreen();
    		loginScreen.popScreen();  		
    	}else if(command==backCommand){
    		loginScreen.popScreen();
    	}else if (command == submitCommand) {
    		// Empty or whitespace-only input and the text "0" are rejected with an alert before
    		// any request is made.
    		if(loginIdField == null || loginIdField.getString().trim().equals("") 
    				|| "0".equals(loginIdField.getString().trim())){
    			showAlert("LoginId is incorrect.");
    			return;
    		}
    		String loginID =  loginIdField.getString().trim();
    		String [] keys = {"txtUsername","JMCP","WEB"};
			String [] values = {loginIdField.getString(),"Y", "Y"};
			request = new ServerRequest("ForgotPassword",keys, values, "POST", loginScreen);
	        request.execute(this);
    	}
    }
    
    public final void onResponse(ServerRequest request)
    {
    	// Non-200 responses change nothing. A body starting with '0' means success; otherwise
    	// characters 2 to n-2 of an n-character body are shown, e.g. "1:Bad id." (9 characters)
    	// shows "Bad id".
    	if(request.getResponseCode() == HttpConnection.HTTP_OK){
            StringBuffer data; 
            if((data = request.getResponseBody()).charAt(0) - 48 == 0){
    		    alert=new Alert("ALERT", "Your password has been sent to your registered email-id.", null, null);
    		    alert.setTimeout(Alert.FOREVER);
    		    okAfterSubmitCommand = new Command("OK", Command.OK, 1);
    		    alert.addCommand(okAfterSubmitCommand);
    		    alert.setCommandListener(this);
    		    loginScreen.showScreen(alert);
            }else{
            	showAlert(data.toString().substring(2, data.length()-1));
            }
    	}
    }
}
