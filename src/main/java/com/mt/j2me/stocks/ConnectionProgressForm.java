/*
 * Shows a "Connecting to Server" gauge that a background thread keeps cycling while a
 * ServerRequest is pending. After 60 seconds without delivery, the thread shows a timeout alert
 * instead. show pushes the form and starts the thread; stop or Close ends the loop through the
 * shared running flag.
 */
package com.mt.j2me.stocks;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ConnectionProgressForm implements Runnable, CommandListener{
	private Login login	= null;
	private Gauge progressGauge	= null;
	private Form progressForm = null;
	private boolean running;
	private int delay = 0;
	private Command closeCommand = null;
	private Alert timeoutAlert	= null;
	private Command okCommand = null;
	private ServerRequest request	= null;
	private Thread worker;
	
	public ConnectionProgressForm(Login login, int delay,ServerRequest request){
		this.login = login;
		this.delay = delay;
		progressGauge	= new Gauge("Connecting to Server", false, 10, 0);
		progressForm	= new Form("Progress Status");
		closeCommand = new Command("Close", Command.OK, 1);
		progressForm.append(progressGauge);
		progressForm.addCommand(closeCommand);
		progressForm.setCommandListener(this);
		this.running = false;
		this.request = request;
		// The thread is created once and started by show, so show can be used only once per
		// instance.
		worker = new Thread(this);
	}
	
	public void commandAction(Command c, Displayable s) {
		if(c == this.closeCommand){
			this.running = false;
			login.popScreen();
		}
		if(c == this.okCommand){
			this.login.popAllScreens();
			this.login.startApp();
		}
	}

	public void run() {
		int val = 0;
		long startTime = System.currentTimeMillis();
		long doneTime = 0;
		try{
			this.running = true;
			while(this.running){
				// val runs 1 to 10 and then resets to 0 on the next step, so the gauge sweeps its
				// whole 0–10 range.
				val += 1;
				if(val > 10)
					val = 0;
				if(request.delivered == false){
					doneTime = System.currentTimeMillis() - startTime;
					// Time is measured from thread start and checked only while the request is
					// undelivered; OK on the timeout alert clears every screen and calls startApp.
					if(doneTime >= 60000){
						this.running = false;
						this.running = false;
						String alertMsg = "Connection Time Out! Please Try Again.";
						timeoutAlert = new Alert("ALERT",alertMsg,null,null);
						timeoutAlert.setTimeout(Alert.FOREVER);
						okCommand = new Command("OK",Command.OK, 1);
						timeoutAlert.addCommand(okCommand);
						timeoutAlert.setCommandListener(this);
						login.showScreen(timeoutAlert);
				
						break;
					}
				}
				this.progressGauge.setValue(val);
				Thread.sleep(this.delay);
			} 
		}
		catch(InterruptedException ex){
			this.running = false;
			this.login.popScreen();
		}
	}

	public void show(){
		this.login.showScreen(progressForm);
		this.worker.start();
	}
	
	public void stop(){
		this.running = false;
	}
}
