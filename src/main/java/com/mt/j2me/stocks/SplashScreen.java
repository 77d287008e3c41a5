/*
 * Shows a full-screen start canvas with images and a progress bar while its own thread advances
 * the bar. When the bar is full, the thread sets login.started and calls login.initialize, then
 * drops the images. Key presses that resolve to FIRE are forwarded to the registered
 * CommandListener as List.SELECT_COMMAND. Taps near the top center and horizontal swipes are
 * turned into synthetic key codes.
 */
package com.mt.j2me.stocks;

import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Splash canvas whose own thread grows a progress bar, then hands control over through
 * login.initialize.
 */
public final class SplashScreen extends GameCanvas implements Runnable {
	 private Login login;
	
	 private Thread animationThread;
	
	 private int canvasWidth;
	
	 private int canvasHeight;
	
	 private int displacement = 0;
	
	 private Random rand;
	 
	 private Image chartImage;
	 
	 private Image marketLogoImage;
	 
	 private Image titleImage;
	 
	 private Image motmImage;

	 
	 /**
	  * Kept alongside super.setCommandListener because keyPressed calls it directly.
	  */
	 private CommandListener commandListener = null;
	
	 private int tempX = 0;
	
	 private int tempY = 0;
	
	 private void no(){
		 chartImage=null; 
		 marketLogoImage=null; 
		 titleImage=null; 
		 motmImage=null;
		 System.gc();
	 }
	 /*
	* Constructor that also starts the Thread
	*/
	
	 public SplashScreen(Login login) {
	 super(false);
	 super.setFullScreenMode(true);
	 this.login = login;
	 canvasWidth = getWidth();
	 canvasHeight = getHeight();
	 rand = new Random();
	 
	 Image i = null;
	 // One try covers all the loads, so a failure leaves that image and every later one null;
	 // paint's catch absorbs the resulting draw error.
	 try {
		 i=Image.createImage("/bse_logo.png");
		 chartImage = Image.createImage("/chart.png");
		 marketLogoImage = Image.createImage("/mkt_logo.png");
		 titleImage = Image.createImage("/mt_title.png");
		 motmImage = Image.createImage("/motm.png");
	 } catch (Exception e) {
	 }
	 animationThread = new Thread(this); 
	 animationThread.start();
	 }
	
	 public final void setCommandListener(CommandListener cl){
		 commandListener = cl;
		 super.setCommandListener(cl);
	 }
	
	 /**
	* Run method of the Thread, advances the progress bar
	*/
	
	 public final void run() {
	 while (true) {
	 try {
		 
	 displacement = displacement + 1;
	 // Each 80 ms tick adds 1 to 10 pixels, so the run length varies; the loop ends once the bar
	 // passes canvasWidth - 40.
	 displacement += rand.nextInt(10);
	 if(displacement>(canvasWidth-40)){
		 
		 // started is set before initialize runs; the images are released only after it
		 // returns.
		 login.started = true;                                               
			login.initialize();
			
			no();
	 break;
	 }
	 repaint();
	 Thread.sleep(80);
	 
	 } catch (Exception e) {
	 }
	 }
	 }
	
	 /**
	* Normal painting operations here..
	*/
	
	 public final void paint(Graphics g) {
	 g.setColor(0xffffff);
	 g.fillRect(0, 0, canvasWidth, canvasHeight);
	 g.setColor(0x000000);
	 try {
		 g.drawImage(titleImage,canvasWidth / 2, 5, Graphics.HCENTER|Graphics.TOP);
		 g.drawImage(chartImage,canvasWidth / 2, ((canvasHeight / 2) - 10), Graphics.HCENTER|Graphics.VCENTER);
		 g.drawImage(motmImage,5, canvasHeight-5, Graphics.LEFT|Graphics.BOTTOM);
		 g.drawImage(marketLogoImage,canvasWidth-5, canvasHeight-5, Graphics.RIGHT|Graphics.BOTTOM);
		 g.setColor(0x0f0fff);
		 // The bar starts at x 20, and its width is the current displacement.
		 g.fillRect(20, canvasHeight - 70, displacement , 10);
	} catch (Exception e) {
		e.printStackTrace();
	}
	 }
	
	 public final void keyRepeated(int key) {
	      keyPressed(key);
	 }
	
	
	 public final void keyPressed(int kc) {
	 int actionKey = getGameAction(kc);
	 switch(actionKey){
	 case GameCanvas.FIRE:
		 if(commandListener != null){
			 // The listener receives the select command with this canvas as the source.
			 commandListener.commandAction(List.SELECT_COMMAND, this);
		 }
	 break ;
	 default : break ;
	 }
	 repaint(); 
	 }
	
	 /*-- pointerPressed --*/
	
	 public final void pointerPressed(int x, int y) {
	 tempX = x;
	 }
	
	
	 /*-- pointerReleased --*/
	 public final void pointerReleased(int x, int y) {
	 // An unchanged x with y in -2 to 37 and x within 20 pixels of the center sends code -5; a
	 // rightward move sends -3 and a leftward one -4, and keyPressed reacts only if getGameAction
	 // maps the code to FIRE.
	 if(tempX == x){
	 if(((x > ((getWidth() / 2) - 20)) && x < (((getWidth() / 2) + 20)))){        	 
	 if((y >= (-2)) && y < 38) {
	 keyPressed(-5);
	 return;
	 }
	 }
	 }else if(tempX < x){
	 keyPressed(-3);
	 }else{
	 keyPressed(-4);
	 }
	 }
	
	 /** Drags are ignored. **/
	 public final void pointerDragged(int tx, int ty) {
	
	 }
}
