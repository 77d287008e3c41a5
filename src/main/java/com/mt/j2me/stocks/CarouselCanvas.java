/*
 * Draws a full-screen horizontal icon carousel and turns key presses, taps and swipes into
 * scrolling and menu actions. The constructor copies the icons and labels into vectors. keyPressed
 * changes scrollIndex, animStep and scrollDirection, starts one shared repeating timer and
 * requests a repaint. paint reads that state, draws the row shifted by the animation step, and
 * stores the label of the centre icon in selectedLabel. The FIRE branch then matches that label to
 * open a screen or to send a logout request, whose reply arrives in onResponse.
 */
package com.mt.j2me.stocks;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

public final class CarouselCanvas
    extends GameCanvas
    implements ResponseListener
{
   
    /**
     * Both vectors keep the constructor's order and are read with the same wrapped index, which is
     * taken modulo the icon count. labelList therefore needs at least as many entries as iconList.
     */
    private Vector iconList = new Vector();
    private Vector labelList = new Vector();
    private String title = null;
    
    private int visibleCount = 7;    // number of visible icons
    /**
     * With visibleCount 7 this is 6, the divisor paint uses to turn animStep into a pixel shift
     * and a fade.
     */
    int wrapOffset = visibleCount-1; // number of animation steps between two icons
    int centerOffset = wrapOffset-1;  // offset
    
    /**
     * The icon at the centre is scrollIndex+(7-1)/2, that is scrollIndex+3.
     */
    int scrollIndex = 0;      // index of first icon in visible list
    int scrollDirection = 0;  // current scroll direction
    int animStep = 0;         // current animation step
    int pendingDirection = 0; // desired scroll direction

    private int itemWidth = getWidth()/(visibleCount+2);
    
    int touchActive = 0;

    /**
     * Created on the first key press and reused for every later one; access is synchronized on
     * this canvas.
     */
    Timer repaintTimer = null;
    
    /**
     * These starting arrays are replaced in the constructor; paint loops over normalIcons.length,
     * not visibleCount.
     */
    private Image[] normalIcons = new Image[8];
    private Image[] largeIcons = new Image[8];

    private Login login;
    private String[] clientArgs;
    private ServerRequest connection;
    private String sessionKey;
  
    private CommandListener commandListener = null;
    
    /**
     * Written by paint and read by the FIRE branch; it stays "" until the first paint, so a FIRE
     * before that matches no screen.
     */
    private String selectedLabel = "";
    
    /**
     * The x of the last press, compared with the release x to tell a tap from a swipe.
     */
    private int pointerX = 0;
    private int pointerStartX = 0;
    
    /**
     * Set only when Market Watch is opened from this canvas, so that Log Out can reach its
     * connection.
     */
    private MarketWatchScreen marketWatch = null;
  
    
    public CarouselCanvas(String title, String[] labels, Image[] icons, Image[] largeIcons,
        String[] args, Login app, ServerRequest con, String key)
    {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them as
        // GameCanvas can.
        super(false);
        
        setFullScreenMode(true);
        
       login = app;
            clientArgs = args;
            connection = con;
            sessionKey = key;
        
       normalIcons = icons;
       this.largeIcons = largeIcons;
        
        // A null array leaves its vector empty. With no icons, wrapIndex below takes a modulo of
        // zero and throws ArithmeticException, so at least one icon is required.
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) iconList.addElement(icons[i]);
        }
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) labelList.addElement(labels[i]);
        }
        
        this.title = title;
        
        // The returned index is not stored.
        wrapIndex(scrollIndex+(visibleCount-1)/2);
    }
    
    /**
     * Keeps its own reference because keyPressed must forward FIRE to the listener, and
     * Displayable gives no way to read the listener back.
     */
    public final void setCommandListener(CommandListener l) {
        commandListener = l;
        super.setCommandListener(l);
    }

    public final void pointerPressed(int x, int y) {
        pointerX = x;
    }
    
    public final void pointerReleased(int x, int y) {
        if (pointerX == x) {
            // A tap counts as a select only within 20 px either side of the horizontal centre and
            // for y from -2 to 37. For example, on a 240-px-wide screen x must be 101 to 139.
            if (x > getWidth()/2 - 20 && x < getWidth()/2 + 20 &&
                y >= -2 && y < 38) 
            {
                // Routing the tap through keyPressed sends it down the same getGameAction path as
                // a hardware key.
                keyPressed(-5);
                return;
            }
        } else {
            // A release to the right of the press sends -3, and any other release sends -4. A tap
            // outside the top-centre box does nothing.
            if (pointerX < x) keyPressed(-3); else keyPressed(-4);
        }
    }
    
    public final void pointerDragged(int x, int y) {
    }
    
    /**
     * Repeats are ignored, so holding a key scrolls once.
     */
    public final void keyRepeated(int key) { }
    public final void keyPressed(int key) {
        // Codes that map to none of these game actions skip the switch but still reach the timer
        // start and the repaint.
        switch (getGameAction(key)) {
            case LEFT:
                if (touchActive != 0) pendingDirection = -1;
                
                // A left press during a running step whose direction was 1 first moves scrollIndex
                // back by one and restarts the step count at 0.
                if (animStep != 0) {
                    if (scrollDirection == 1) scrollIndex -= scrollDirection;
                    animStep = 0;
                }
                scrollDirection = 1;
                pendingDirection = 1;
                
                int index = wrapIndex(scrollIndex-1+(visibleCount-1)/2);
            break;
            
            case RIGHT:
                if (touchActive != 0) pendingDirection = -1;
                
                // A right press moves scrollIndex forward at once and sets animStep to 5. paint
                // then draws the row 50*5/6 = 41 px right of its resting place.
                animStep = wrapOffset-1;
                scrollIndex += 1;
                scrollDirection = -1;
                pendingDirection = 1;
                
                index = wrapIndex(scrollIndex+(visibleCount-1)/2);
            break;
            
            case FIRE:
                // The listener is notified before the built-in navigation below, so both run for a
                // single press.
                if(commandListener!=null) {
                    commandListener.commandAction(List.SELECT_COMMAND, this);
                }
                
                // Screen navigations
            if (selectedLabel.equalsIgnoreCase("Order")) {
                // Labels are matched ignoring case against the last painted centre label. "Order"
                // and "Order Book" both open OrderBookScreen.
                new OrderBookScreen(clientArgs[2], clientArgs[1], login, connection);
            }
            else if(selectedLabel.equalsIgnoreCase("Market Watch")) {
                // clientArgs is read by position: 0 supplies MWID and 1 supplies LoginKey.
                String[] keys = {"MWID", "LoginKey" };
                String[] values = {clientArgs[0], clientArgs[1] };
                // While login is still connecting, selecting this cancels that connection instead
                // of opening the screen.
                if (!login.isConnecting()) {
                    marketWatch = new MarketWatchScreen(clientArgs[2], keys, values, login);
                } else {
                    login.cancelConnect();
                }
            }
            else if(selectedLabel.equalsIgnoreCase("Change Password")) {
                new ChangePasswordForm(clientArgs[1], sessionKey, login, connection);
            }
            else if(selectedLabel.equalsIgnoreCase("Order Book")) {
                new OrderBookScreen(clientArgs[2], clientArgs[1], login, connection);
            }
            else if(selectedLabel.equalsIgnoreCase("Trade")) {
                new TradeBookScreen(clientArgs[2], clientArgs[1], login, connection);
            }
            else if(selectedLabel.equalsIgnoreCase("Net Position")) {
                new NetPositionScreen(clientArgs[2], clientArgs[1], login, connection);
            }
            else if(selectedLabel.equalsIgnoreCase("DP")) {
                new UserStocksScreen(clientArgs[1], login);
            }
            else if(selectedLabel.equalsIgnoreCase("Margin")) {
                new MarginPositionScreen2(clientArgs[1], login, connection);
            }
            else if(selectedLabel.equalsIgnoreCase("Portfolio")) {
                new PortfolioScreen2(clientArgs[1], login);
            }
            else if(selectedLabel.equalsIgnoreCase("Global Indices")) {
                new ForeignExchangeForm(clientArgs[1], login);
            }
            else if (selectedLabel.equalsIgnoreCase("Log Out")) {
                //disconnect the server connection, which was connected as a part of marketwatch
                if (marketWatch != null && marketWatch.connection != null) {
                    marketWatch.connection.finished = true;
                }
                
                String[] keys = { "LoginKey" };
                String[] values = { clientArgs[1] };
                
                // Posts Logout with the LoginKey. Passing this as the listener sends the reply to
                // onResponse below.
                connection.configure("Logout", keys, values, "POST", login);
                connection.execute(this);
                
                // Drops the oldest entry, at index 0, of the login screen stack; the size check
                // avoids an exception when the stack is empty.
                if ( login.screenStack.size() > 0)
                        login.screenStack.removeElementAt(0);
            }

                // current option has been selected
                // perform the action associated with it
            break;
        }
        
        // start the timer once; AnimationTask stops it under the same lock
        synchronized (this) {
            if (repaintTimer == null) {
                // use timed repaints for scrolling animation
                repaintTimer = new Timer();
                // First run after 100 ms, then every 100 ms.
                repaintTimer.schedule(new AnimationTask(this), 100, 100); // 100ms delay repaint
            }
        }
        // Requested for every key, including keys that matched no case.
        repaint();
    }
    
    
    private int wrapIndex(int index) {
        int finalIndex = index;
        
        // Adding ten times the size lifts most negatives before the modulo, and the loop repeats
        // for smaller ones. With 10 icons, -3 becomes 97 % 10 = 7, and -153 becomes -53 % 10 = -3,
        // then 97 % 10 = 7.
        do {
            finalIndex += iconList.size()*10; // value won't be negative
            finalIndex %= iconList.size();
        } while (finalIndex < 0);
        
        return finalIndex;
    }
   
    public final void paint(Graphics g) {
        try {
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            int x, step, dx1;
            
            g.setColor(0x0000, 0x0040, 0x0080);
            g.fillRect(0, 0, getWidth(), getHeight());
            
            // Top y of the icon row: a height of 320 gives 260, then 240.
            x = getHeight()-60;
            
            if (x > 50) x -= 20;
            
            // On a 240-px-wide screen step is (240-300)/2 = -30, so icon i is drawn at -30+50i and
            // icon 3 lands at 120, the centre.
            step = (getWidth()-(visibleCount-1)/2*100)/2;  // x of first icon
            // For example, animStep 3 gives a 25 px shift.
            dx1 = (50*animStep)/wrapOffset;        // anim offset
            
            int[] offsetList = new int[getWidth()];
            for (int i =0; i < offsetList.length; i++) offsetList[i] = 1000;
            
            int centerIndex = 3;  // index of center icon
            
            // Every icon slot is drawn, including off-screen ones, 50 px apart and anchored
            // top-centre.
            for (int i = 0; i < normalIcons.length; i++) {
                int pos = 0;
                int dx = 0;
                
                int index = wrapIndex(scrollIndex+i);
            
                g.drawImage((Image)iconList.elementAt(index), step+i*50+dx1, x, Graphics.TOP|Graphics.HCENTER);
                
                centerIndex = wrapIndex(scrollIndex+(visibleCount-1)/2);
            }
            
            
            
            // Only step 0 gives zero, since step 1 already gives 8 px, so the large icon appears
            // only when the row is at rest.
            if (dx1 == 0) {
                
                // largeIcons is indexed directly by the wrapped index, so it needs at least as
                // many entries as iconList.
                g.drawImage(largeIcons[centerIndex], getWidth()/2 , x-2, Graphics.TOP | Graphics.HCENTER);
            }
            
            g.setFont(font);
            
            if (title != null) {
                g.setColor(0x00FFFFFF);
                g.drawString(title, getWidth()/2, 5, Graphics.TOP|Graphics.HCENTER);
            }
            
            int index = wrapIndex(scrollIndex+(visibleCount-1)/2);
            // This is the value the FIRE branch matches.
            selectedLabel = (String)labelList.elementAt(index);
            
            // This fades with animStep: a grey of 255 (white) at step 0, and 127 at step 3.
            int index1 = 255*(wrapOffset-animStep)/wrapOffset;
            
            g.setColor((index1 << 16) +(index1 << 8)+ index1 );
            // The bubble is as wide as "Change Password" in this font, so narrower labels fit. It
            // starts at height/6 and is 35 px tall, with a 20 px triangle below pointing at the
            // centre icon.
            g.fillRoundRect(getWidth()/2 - font.stringWidth("Change Password")/2-5, getHeight()/6, font.stringWidth("Change Password") + 9, 35, 10, 10);
            g.fillTriangle(getWidth()/2 -12, getHeight()/6+35, getWidth()/2+12, getHeight()/6+35, getWidth()/2, getHeight()/6+35+20);
            
            index1 = 65280*(wrapOffset-animStep)/wrapOffset;
            
            // The two shifts by one add up to 4×index1, so the colour is 5×index1; at step 0 that
            // is 5×65280 = 326400.
            g.setColor((index1 << 1) +(index1 << 1)+ index1 );
            g.drawString(selectedLabel, getWidth()/2, getHeight()/6+5, Graphics.TOP|Graphics.HCENTER);
        } catch (Exception e) {
            // Any failure while drawing is printed and the rest of the frame is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Only a 200 reply whose body starts with '0' is parsed, and then showLoginForm is called
     * three times; an empty body is not.
     */
    public final void onResponse(ServerRequest con) {  
        if (con.getResponseCode() == 200) {        
            StringBuffer response = con.getResponseBody();
            
            if (response.length() > 0 && response.charAt(0) == '0') {
                // Parses through the canvas's own connection field, not the con argument.
                connection.parseTable(response.toString());
                login.showLoginForm();
                login.showLoginForm();
                login.showLoginForm();
            }
        }
    }
}
