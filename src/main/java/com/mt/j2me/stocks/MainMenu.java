/*
 * Loads two parallel sets of ten menu icons from resources and re-creates each one from its full
 * bounds. It then passes them, with the labels, client arguments, login, connection and key, to a
 * CarouselCanvas that it shows. The client arguments are read by position: 0 as the MWID value, 1
 * as the LoginKey value and 2 as the first argument of several screens. commandAction is a
 * separate list-based path whose labels differ from menuItems, such as "MarketWatch", "Trade Book"
 * and "My DP". A logout on that path shows the login form at once, while onResponse only parses
 * the reply.
 */
package com.mt.j2me.stocks;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Builds the carousel home screen from the ten menu entries, shows it through Login, and handles
 * the logout response sent from commandAction.
 */
public final class MainMenu 
implements ResponseListener, CommandListener
{

    private Form form;
    private Displayable currentScreen;
    /**
     * Entry i pairs with menuIcons[i] and largeMenuIcons[i], because the carousel reads a label
     * and its icons by the same wrapped index; reorder all three together.
     */
    private String[] menuItems = {
            "Margin",
            "Change Password",
            "Log Out",
            "Market Watch",
            "Order",
            "Trade",
            "DP",
            "Net Position",
            "Portfolio",
            "Global Indices"
        };
    
    /**
     * Each icon array holds exactly one slot per label in menuItems, ten in all.
     */
    private Image[] menuIcons = new Image[10];
    private Image[] largeMenuIcons = new Image[10];
    private Login login;
    private String[] clientArgs;
    private ServerRequest connection;
    private String sessionKey;
  
    public MainMenu(String[] args, Login app, ServerRequest con, String key)
    {
        // Image.createImage(String) throws when a resource cannot be loaded. Any failure jumps to
        // the catch, leaves the later slots null, and construction still goes on to build the
        // canvas.
        try {
            menuIcons[0] = javax.microedition.lcdui.Image.createImage("/marginbook.png");
            menuIcons[1] = javax.microedition.lcdui.Image.createImage("/changepassword_60_png.png");
            menuIcons[2] = javax.microedition.lcdui.Image.createImage("/cloapph.png");
            menuIcons[3] = javax.microedition.lcdui.Image.createImage("/mbp.png");
            menuIcons[4] = javax.microedition.lcdui.Image.createImage("/orderbook.png");
            menuIcons[5] = javax.microedition.lcdui.Image.createImage("/tradebook.png");
            menuIcons[6] = javax.microedition.lcdui.Image.createImage("/dp.png");
            menuIcons[7] = javax.microedition.lcdui.Image.createImage("/netposition.png");
            menuIcons[8] = javax.microedition.lcdui.Image.createImage("/portfolio.png");
            menuIcons[9] = javax.microedition.lcdui.Image.createImage("/globalindices.png");
            
            if(menuIcons[0] != null) {
            // Full bounds with transform 0 give an immutable image of the whole source.
            menuIcons[0] = Image.createImage(menuIcons[0], 0, 0, menuIcons[0].getWidth(), menuIcons[0].getHeight(), 0);
            menuIcons[1] = Image.createImage(menuIcons[1], 0, 0, menuIcons[1].getWidth(), menuIcons[1].getHeight(), 0);
            menuIcons[2] = Image.createImage(menuIcons[2], 0, 0, menuIcons[2].getWidth(), menuIcons[2].getHeight(), 0);
            menuIcons[3] = Image.createImage(menuIcons[3], 0, 0, menuIcons[3].getWidth(), menuIcons[3].getHeight(), 0);
            menuIcons[4] = Image.createImage(menuIcons[4], 0, 0, menuIcons[4].getWidth(), menuIcons[4].getHeight(), 0);
            menuIcons[5] = Image.createImage(menuIcons[5], 0, 0, menuIcons[5].getWidth(), menuIcons[5].getHeight(), 0);
            menuIcons[6] = Image.createImage(menuIcons[6], 0, 0, menuIcons[6].getWidth(), menuIcons[6].getHeight(), 0);
            menuIcons[7] = Image.createImage(menuIcons[7], 0, 0, menuIcons[7].getWidth(), menuIcons[7].getHeight(), 0);
            menuIcons[8] = Image.createImage(menuIcons[8], 0, 0, menuIcons[8].getWidth(), menuIcons[8].getHeight(), 0);
            menuIcons[9] = Image.createImage(menuIcons[9], 0, 0, menuIcons[9].getWidth(), menuIcons[9].getHeight(), 0);
            }
            
            largeMenuIcons[0] = javax.microedition.lcdui.Image.createImage("/marginbooklarge.png");
            largeMenuIcons[1] = javax.microedition.lcdui.Image.createImage("/changepassword_60_pnglarge.png");
            largeMenuIcons[2] = javax.microedition.lcdui.Image.createImage("/cloapphlarge.png");
            largeMenuIcons[3] = javax.microedition.lcdui.Image.createImage("/mbplarge.png");
            largeMenuIcons[4] = javax.microedition.lcdui.Image.createImage("/orderbooklarge.png");
            largeMenuIcons[5] = javax.microedition.lcdui.Image.createImage("/tradebooklarge.png");
            largeMenuIcons[6] = javax.microedition.lcdui.Image.createImage("/dplarge.png");
            largeMenuIcons[7] = javax.microedition.lcdui.Image.createImage("/netpositionlarge.png");
            largeMenuIcons[8] = javax.microedition.lcdui.Image.createImage("/portfoliolarge.png");
            largeMenuIcons[9] = javax.microedition.lcdui.Image.createImage("/globalindiceslarge.png");
            
            if(largeMenuIcons[0] != null) {
            largeMenuIcons[0] = Image.createImage(largeMenuIcons[0], 0, 0, largeMenuIcons[0].getWidth(), largeMenuIcons[0].getHeight(), 0);
            largeMenuIcons[1] = Image.createImage(largeMenuIcons[1], 0, 0, largeMenuIcons[1].getWidth(), largeMenuIcons[1].getHeight(), 0);
            largeMenuIcons[2] = Image.createImage(largeMenuIcons[2], 0, 0, largeMenuIcons[2].getWidth(), largeMenuIcons[2].getHeight(), 0);
            largeMenuIcons[3] = Image.createImage(largeMenuIcons[3], 0, 0, largeMenuIcons[3].getWidth(), largeMenuIcons[3].getHeight(), 0);
            largeMenuIcons[4] = Image.createImage(largeMenuIcons[4], 0, 0, largeMenuIcons[4].getWidth(), largeMenuIcons[4].getHeight(), 0);
            largeMenuIcons[5] = Image.createImage(largeMenuIcons[5], 0, 0, largeMenuIcons[5].getWidth(), largeMenuIcons[5].getHeight(), 0);
            largeMenuIcons[6] = Image.createImage(largeMenuIcons[6], 0, 0, largeMenuIcons[6].getWidth(), largeMenuIcons[6].getHeight(), 0);
            largeMenuIcons[7] = Image.createImage(largeMenuIcons[7], 0, 0, largeMenuIcons[7].getWidth(), largeMenuIcons[7].getHeight(), 0);
            largeMenuIcons[8] = Image.createImage(largeMenuIcons[8], 0, 0, largeMenuIcons[8].getWidth(), largeMenuIcons[8].getHeight(), 0);
            largeMenuIcons[9] = Image.createImage(largeMenuIcons[9], 0, 0, largeMenuIcons[9].getWidth(), largeMenuIcons[9].getHeight(), 0);
            }
        }
        catch (Exception ex) {
            System.out.println("Exception in Loading Images");
        }

        // Created with the Login before this object's fields are set, and its reference is not
        // kept.
        new ExchangeListLoader2(app);
        
        login = app;
        clientArgs = args;
        connection = con;
        sessionKey = key;
        
        form = new Form("");
        form.setTitle(null);
        
        // The canvas gets the same args, login, connection and key, so its FIRE branch opens the
        // same screens as commandAction does. The first argument is the title drawn at the top.
        currentScreen = new CarouselCanvas("Bolt+ On Mobile", menuItems, menuIcons,largeMenuIcons, args, login, con, sessionKey);
        
        login.showScreen(currentScreen);
        
        try {
            // Pauses the constructing thread 5 ms; an interruption or any other exception is
            // ignored.
            Thread.currentThread().sleep(5);
        }
        catch (Exception ex) { }
    }
    
    public final void commandAction(Command c, Displayable d) {
        // Only SELECT_COMMAND is handled. The cast requires d to be a List, and any other
        // Displayable throws ClassCastException.
        if (c == List.SELECT_COMMAND) {
            List list = (List) d;
            String selected = list.getString(list.getSelectedIndex());
            // Matching is exact and case-sensitive, and a string that matches no branch does
            // nothing.
            if (selected.equals("MarketWatch")) {
                String[] keys = { "MWID", "LoginKey" };
                String[] values = { clientArgs[0], clientArgs[1]};
                
                // While a connection is in progress, the selection only cancels it and returns;
                // Market Watch opens on a selection made while not connecting.
                if (login.isConnecting()) {
                    login.cancelConnect();
                    return;
                }
                
                new MarketWatchScreen(clientArgs[2], keys, values, login);
            }
            else if (selected.equals("Change Password")) {
                // Clears only the local variable; the displayed List is unaffected.
                list = null;
                new ChangePasswordForm(clientArgs[1], sessionKey, login, connection);
            }
            else if (selected.equals("Order Book")) {
                list = null;
                new OrderBookScreen(clientArgs[2], clientArgs[1], login, connection);
            }
            else if (selected.equals("Trade Book")) {
                list = null;
                new TradeBookScreen(clientArgs[2], clientArgs[1], login, connection);
            }
            else if (selected.equals("Net Position")) {
                list = null;
                new NetPositionScreen(clientArgs[2], clientArgs[1], login, connection);
            }
            else if (selected.equals("My DP")) {
                list = null;
                new UserStocksScreen(clientArgs[1], login);
            }
            else if (selected.equals("Margin Details")) {
                list = null;
                // "Margin Details" opens MarginPositionScreen, while "Margin Summary" below opens
                // MarginPositionScreen2.
                new MarginPositionScreen(clientArgs[1], login, connection);
            }
            else if (selected.equals("Margin Summary")) {
                list = null;
                new MarginPositionScreen2(clientArgs[1], login, connection);
            }
            else if (selected.equals("My Portfolio")) {
                list = null;
                new PortfolioScreen(clientArgs[2], clientArgs[1], login, connection);
            } else if (selected.equals("Log Out")) {
                String[] keys = { "LoginKey" };
                String[] values = { clientArgs[1] };
                
                // Posts Logout with the LoginKey from clientArgs[1]; the reply goes to onResponse
                // below.
                connection.configure("Logout", keys, values, "POST", login);
                connection.execute(this);
                
                // Shown as soon as execute returns. Unlike the carousel path, onResponse here
                // changes no screen.
                login.showLoginForm();
            }
        }
    }

    /**
     * Only a 200 reply whose body starts with '0' is parsed; an empty body is not.
     */
    public final void onResponse(ServerRequest con) {  
        if (con.getResponseCode() == 200) {        
            StringBuffer response = con.getResponseBody();
            
            if (response.length() > 0 && response.charAt(0) == '0') {
                // Parses through the connection field rather than the con argument.
                connection.parseTable(response.toString());
            }
        }
    }

}
