/*
 * Fetches the user's order list from the server, shows it as a selectable grid on a J2ME form, and
 * lets the user refresh it, cancel one or all orders, or modify one order. Each action builds a
 * ServerRequest carrying the login key and mobile mode "3" and executes it with this object as the
 * listener. onResponse decides which request a reply answers from the boolean flags set just
 * before sending (pendingDelete, fetchingForModify, modifyInProgress); with none set, the reply is
 * treated as an order list. A list reply is parsed into orderBook and laid out by buildOrderBook.
 * A PreEditOrder reply is parsed into orderRows, which both builds the modify form and supplies
 * the unchanged values for the later EditOrder request. Screens are pushed and popped through
 * Login, so each response path pops as many screens as it has stacked.
 */
package com.mt.j2me.stocks;

import com.mt.j2me.stocks.model.Column;
import com.mt.j2me.stocks.model.ContractRow;
import com.mt.j2me.stocks.model.ExchangeSelector;
import com.mt.j2me.stocks.model.GridFactory;
import com.mt.j2me.stocks.model.InstrumentForm;
import com.mt.j2me.stocks.model.Selection;

import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class OrderBookScreen implements ResponseListener, CommandListener, ItemStateListener{
  private Form form;

  /**
   * Commands are created when the screen that carries them is built, and commandAction tells them
   * apart by reference, so a field always names the command object most recently added to a
   * screen.
   */
  private Command refreshCommand = null,modifyCommand = null,
      confirmCommand = null,cancelCommand = null,
      cancelAllCommand = null,alertOkCommand = null,
      dismissCommand = null,backCommand = null,saveCommand = null,
      editBackCommand = null,closeCommand = null,invalidDateOkCommand = null;
  private ExchangeSelector orderParams = null;
  private InstrumentForm orderDetails = null;
  private Login login;
  private ServerRequest request;
  private Alert alert = null;
  private String title = null;
  private TextField clientField;
  
  
  /**
   * Filled from the login name in the constructor and sent as the "account" value of filtered list
   * requests.
   */
  private String accountId = "";
  
  /**
   * Grid built by buildOrderBook. Its selected row counts orders from 1, and modify and cancel
   * treat 0 or less as no usable selection.
   */
  private StockTableItem selection;
  /**
   * Parsed ListOrder table. Row 0 holds counts: [0][2] must exceed 1 for any order to exist,
   * [0][3] is the column count plus one, and [0][4] is the number of orders. Row 1 holds captions,
   * row 3 holds column widths, and order rows start at index 5 with the order id in column 0.
   */
  private String[][] orderBook;
  /**
   * Parsed PreEditOrder table. Row 3 holds the single order, and its columns are read by position,
   * e.g. 3 exchange id, 5 instrument type, 30 book, 31 side, 33 quantity, 38 price, 55 good-till
   * date in seconds.
   */
  private String[][] orderRows;
  private ChoiceGroup orderTypeChoice = null,sideChoice = null,
      exchangeChoice = null,instrumentChoice = null;
  private String loginKey = null;
  private TextField exchangeField,symbolField,seriesField,quantityField,
      priceField,discloseField,productField;
  private ChoiceGroup bookChoice = null;

  private TextField triggerPriceField,strikePriceField, instTypeField,
      optTypeField,sideField;
  private ChoiceGroup retentionChoice = null,iocChoice = null;

  /**
   * orderItems holds one Column per grid column, orderSlots holds one Selection per order whose
   * symbol is the row key, and orderSlotsByKey maps that key to the row's ContractRow values.
   */
  private Vector orderItems = null  ,orderSlots = null;
  private Hashtable orderSlotsByKey = null;
  /**
   * Set just before a request and read by onResponse to route the reply. pendingDelete and
   * fetchingForModify are cleared when their reply arrives; modifyInProgress is cleared on a
   * successful reply or when the user dismisses the resulting alert. disclosedQtyError makes the
   * next alert OK only close the alert.
   */
  private boolean pendingDelete = false,cancellingAll = false,
      pendingRefresh = false,fetchingForModify = false,
    modifyInProgress = false,disclosedQtyError = false;
    /**
     * Static, so it is shared by every instance: set true once the first list request has been
     * sent, and false when the user leaves with Back.
     */
    public static boolean screenActive = false;
    private ExchangeListLoader settings;
    private Hashtable  settingsMap;
  /**
   * Good-till date for the GTDate retention choice, kept in GMT so whole days convert directly to
   * epoch seconds.
   */
  private DateField expiryDateField;
  /**
   * Order id taken from the grid selection and sent as OEID with the PreEditOrder request.
   */
  private String selectedOrderId = "";
/** Creates the order book screen and requests the order list from the server.
   */
  public OrderBookScreen(String title,String loginKey,Login login,ServerRequest request) {
    String[] exchanges = {
        "BSE","NSE","NCDEX","NMCE","MCX"," ","USE"};
    String[] types = {
        "Equity","Derivatives","Commodities","Currency"};
    String[] instTypes = {
        "Equity","Futures","Options","Commodities-Cash","Commodities-Futures",
        "Commodities-Options","Currency-Futures"};

    int[][] matrix = {
        {1,1,1},{2,1,1},{2,2,2},{2,2,3},{3,3,5},{4,3,5},{5,3,5},{7,4,2}
    };
       this.loginKey = loginKey;
     this.title = title;
     this.login = login;
     // The account name is fixed for the life of this screen and reused by every filtered list
     // request.
     accountId = this.login.loginName.toString();
     this.request = request;
     // Nothing is shown yet: the grid form is built and pushed only when the list reply reaches
     // onResponse and buildOrderBook.
     requestOrderList();
     screenActive = true;
    }
/**
 * Sends the plain order-list request. It sets no flag, so onResponse handles the reply in its last
 * branch only when no other request flag is still set.
 */
private void requestOrderList(){
    String[] parameterNames = {
         "LoginKey", "lMobileMode"
    };
    String[] parameterValues = {
        loginKey, "3"
    };
    // Replaces the shared request field. onResponse parses tables through this field rather than
    // through its argument, so this must stay the most recently executed request.
    request = new ServerRequest("ListOrder", parameterNames, parameterValues,
                                     "POST", login);
      request.execute(this);
}
  /**
   * Reacts to the modify form's choices. Book index 1 (SL) reloads the trigger price from
   * orderRows[3][39] and makes it decimal-editable; any other book locks it. Retention index 2
   * (GTDate) presets the expiry to one day ahead; any other retention clears the date.
   */
  public final void itemStateChanged(Item item) {
    if (item.equals(orderTypeChoice)) {
      if (orderTypeChoice.getSelectedIndex() == 1) {
        triggerPriceField.setString(orderRows[3][39]);
          triggerPriceField.setConstraints(TextField.DECIMAL);
      }
      else {
          triggerPriceField.setConstraints(TextField.UNEDITABLE);
      }
    }
    else if (item.equals(retentionChoice)) {
      if (retentionChoice.getSelectedIndex() == 2) {
        Date date = new Date();
        long currentTime = date.getTime();
        // 86,400,000 ms is 24 × 60 × 60 × 1000, one day ahead of the current time.
        long futureTime = currentTime + 86400000;
        date.setTime(futureTime);
        expiryDateField.setDate(date);
  }
      else{
        expiryDateField.setDate(null);
  }
}
  }
  /**
   * Each call builds a fresh OK command and stores it in alertOkCommand, so the reference check in
   * commandAction matches only the newest alert. What OK then does depends on the flags set at the
   * time.
   */
  private void showAlert(String heading,String text){
    alert = new Alert(heading,text,null,null);
    alert.setTimeout(Alert.FOREVER);
           alertOkCommand = new Command("OK", Command.OK, 1);
           alert.addCommand(alertOkCommand);
           alert.setCommandListener(this);
           login.showScreen(alert);
  }
  public final void commandAction(Command c, Displayable d) {
    // Closes only the invalid-date alert, leaving the modify form open for another try.
    if(c == invalidDateOkCommand){
      login.popScreen();
    }
    if (c == alertOkCommand) {
        // The flags are checked in a fixed order. A disclosed-quantity alert is only closed. A
        // single-order delete alert closes and reloads the list. A failed edit closes the alert
        // and starts a new OrderBookScreen, which requests the list and pushes its own grid when
        // the reply arrives. Any other alert just closes.
        if(disclosedQtyError){
            disclosedQtyError = false;
            login.popScreen();
        }
      else if (pendingDelete && !cancellingAll) {
        pendingDelete = false;
        login.popScreen();
        requestOrderList();
      }else if(modifyInProgress){
          modifyInProgress= false;
          login.popScreen();
          // The new screen stays alive through its own request listener, so dropping the local
          // reference does not cancel it.
          OrderBookScreen orderBook = new OrderBookScreen(title,loginKey,login,request);
          orderBook =null;
      }
      else{
          login.popScreen();
        }
    } else if (c == refreshCommand) {
        // The current grid is popped first because buildOrderBook pushes a new form when the fresh
        // list arrives.
        login.popScreen();
        requestOrderList();
    /** Check for Quick Filters and send request for that. */
    } else if ((c == null)) {
         String side ="";
         if(new Integer(sideChoice.getSelectedIndex()).toString().equalsIgnoreCase("0")){
             side = new Integer(sideChoice.getSelectedIndex()).toString();
         }
         else if(new Integer(sideChoice.getSelectedIndex()).toString().equalsIgnoreCase("1")){
             side = new Integer(sideChoice.getSelectedIndex()).toString();
         }else{
             side = new Integer(sideChoice.getSelectedIndex() ).toString();
         }
           String status = "";
           if(new Integer(instrumentChoice.getSelectedIndex()).toString().equalsIgnoreCase("0")){
               status = new Integer(instrumentChoice.getSelectedIndex()+2).toString();
           }else{
           status = new Integer(instrumentChoice.getSelectedIndex() +3 ).toString();
           }
           String book = "";
           if(new Integer(orderTypeChoice.getSelectedIndex()).toString().equalsIgnoreCase("0")){
               book = new Integer(orderTypeChoice.getSelectedIndex()-1 ).toString();
           }else if(new Integer(orderTypeChoice.getSelectedIndex()).toString().equalsIgnoreCase("1")){
               book = new Integer(orderTypeChoice.getSelectedIndex()).toString();
           }
           else{
               book = new Integer(orderTypeChoice.getSelectedIndex() +5 ).toString();
           }
           String interDay = "";
           if(new Integer(exchangeChoice.getSelectedIndex()).toString().equalsIgnoreCase("0")){
               interDay = "";
           }else if(new Integer(exchangeChoice.getSelectedIndex()).toString().equalsIgnoreCase("1")){
               interDay = "N";
           }
           else{
               interDay ="Y";
           }

          String[] userVars = {
              "LoginKey", "OEExchange", "OEMarket", "OESegment","OESymbol","OESeries","OEInstrumentType","OEExpDate",
              "OEStrikePrice","OEOptionType","account","OEBuySellIndicator","interday","status","OEBookType", "lMobileMode"
          };
          String[] passVars = {
              loginKey, new Integer(orderParams.selectedExchange()).toString(),
              new Integer(orderParams.selectedMarket()).toString(),
              new Integer(orderParams.selectedMarket()).toString(), orderDetails.getSymbol(),
              orderDetails.getSeries(), orderDetails.getInstType(), orderDetails.getExpiry(),
              orderDetails.getStrike(), orderDetails.getOptType(), accountId, side, interDay,
              status, book, "3"
          };
          request = new ServerRequest("ListOrder", userVars, passVars,"POST", login);
          request.execute(this);
    }
    /** Edit Order save command. Generation of edit order request. */
    if(c==saveCommand){
      /**Verify disclosed quantity */
        if(!discloseField.getString().equals("") && !discloseField.getString().equals("0") && !discloseField.getString().equals(null)){
            // Disclosed quantity must lie between 10% of quantity and quantity itself. With QTY
            // 100, DQ must be 10..100. Both fields are read with Integer.parseInt, and a field
            // that is no whole number fails the check too.
            try {
            if ((Integer.parseInt(discloseField.getString( )) < (Integer.parseInt(quantityField.getString( ))*0.10)) || (Integer.parseInt(discloseField.getString( )) > Integer.parseInt(quantityField.getString( )))){
                    disclosedQtyError = true;
                    showAlert("Alert", "Disclosed quantity should be minimum 10% of quantity.");
                    return;
          }
            } catch (NumberFormatException e) {
                    disclosedQtyError = true;
                    showAlert("Alert", "Disclosed quantity should be minimum 10% of quantity.");
                    return;
            }
        }
        // Marks the edit as underway so that onResponse, and OK on any error alert, follow the
        // edit path.
        modifyInProgress = true;
      // The order id and several fields below are copied back unchanged from the PreEditOrder row:
      // 78 row state, 37 volume filled today, 55 good-till date, 66 status.
      String orderId = orderRows[3][0].toString();
      String[] userVars = {
          "LoginKey", "OEID", "OEROWSTATE","OEVolume", "OEVolumeRemaining", "OEDisclosedVolume", "OEVolumeFilledToday", "OETriggerPrice", "OEPrice","IOC","OEGoodTillDate", "OEFIELD1","OEStatus", "lMobileMode"
      };
      String[] passVars = {
          "","","","","","","","","","","","","", ""
      };
      passVars[0] = loginKey;
      passVars[1] = orderId;
      passVars[2] = orderRows[3][78].toString();

      // Total volume and remaining volume both take the newly entered quantity.
      passVars[3] = quantityField.getString();
      passVars[4] = quantityField.getString();
      // An empty or "0" disclosed quantity falls back to the full quantity, e.g. QTY 100 with DQ
      // "" sends OEDisclosedVolume 100.
      if(!discloseField.getString().equals("") && !discloseField.getString().equals("0"))
      passVars[5] = discloseField.getString();
      else
      passVars[5] = quantityField.getString();
      passVars[6] = orderRows[3][37].toString();
      passVars[7] = triggerPriceField.getString();
      passVars[8] = priceField.getString();
      // Sends the IOC choice index as text: "0" for OFF, "1" for ON.
      passVars[9] = ""+iocChoice.getSelectedIndex();
      Date date = null;
      // For GTDate the chosen date must not be earlier than now and, compared in seconds, must not
      // be later than orderRows[3][14]. For example, a limit of 5000 s and a chosen date of
      // 6,000,000 ms gives 6000 s, which is over the limit and raises the invalid-date alert.
      if( (retentionChoice.getSelectedIndex() == 2) && ((expiryDateField.getDate().getTime() < new Date().getTime()) || (Long.parseLong(orderRows[3][14]) < expiryDateField.getDate().getTime()/1000))){
          String message= "Please enter valid Date.";
          String heading = "Invalid Date";
          alert = new Alert(heading, message, null, null);
          alert.setTimeout(Alert.FOREVER);
          invalidDateOkCommand = new Command("OK", Command.OK, 1);
          alert.addCommand(invalidDateOkCommand);
          alert.setCommandListener(this);
          login.showScreen(alert);
      }else{
      // A GTDate choice is sent in epoch seconds, e.g. 86,400,000 ms becomes "86400"; otherwise
      // the order's original good-till value is resent.
      if(expiryDateField.getDate()!=null && (retentionChoice.getSelectedIndex() == 2)){
       date = expiryDateField.getDate();
      long expiryDate = date.getTime()/1000;
      
      passVars[10] = (new Long(expiryDate)).toString();
      }
      else{
      passVars[10] = orderRows[3][55];
      }
    // bookChoice is only built by the other modify form, so with the PreEditOrder form OEFIELD1
    // stays "".
    if(bookChoice!=null){
        passVars[11] = bookChoice.getString(0);
    }
      passVars[12] = orderRows[3][66];
      passVars[13] = "3";
      // The reply goes to onResponse's modifyInProgress branch, because the delete and pre-edit
      // flags are already clear by this point.
      request = new ServerRequest("EditOrder", userVars, passVars,"POST", login);
        request.execute(this);
  }
    } else if (c == null) {
        if(Integer.parseInt(orderBook[0][2])>1){
          form = new Form("Modify Order");
          selectedOrderId = orderRows[3][0].toString();
          String symbol = orderRows[3][1].toString();
          String quantity = orderRows[3][3].toString();
          String price = orderRows[3][4].toString();
          orderRows[3][5].toString();
          orderRows[3][6].toString();
          String product = orderRows[3][7].toString();
          String disclosed = orderRows[3][11].toString();
          String exchange = orderRows[3][12].toString();
          String client = orderRows[3][13].toString();
          String series = "EQ";
          form = new Form("My OrderBook");
          exchangeField = new TextField("Exchange   ", exchange, 12, TextField.UNEDITABLE);
          symbolField = new TextField("Symbol       ", symbol, 16, TextField.UNEDITABLE);
          seriesField = new TextField("Series        ", series, 12, TextField.UNEDITABLE);
          quantityField = new TextField("QTY             ", quantity, 16, TextField.NUMERIC);
          priceField = new TextField("Price           ", price, 16, TextField.DECIMAL);
          discloseField = new TextField("DQ               ", disclosed, 16, TextField.ANY);
          productField = new TextField("Product      ", product, 16, TextField.UNEDITABLE);
          clientField = new TextField("Client          ", client, 16, TextField.UNEDITABLE);
          bookChoice = new ChoiceGroup("Book           ", ChoiceGroup.POPUP);
          bookChoice.insert(0, "RL", null);
          bookChoice.insert(1, "SL", null);
          triggerPriceField = new TextField("Trg Pr         ", "", 16, TextField.DECIMAL);
          triggerPriceField.toString();
          retentionChoice = new ChoiceGroup("Retn            ", ChoiceGroup.POPUP);
          retentionChoice.insert(0, "EOTODY", null);
          retentionChoice.insert(1, "EOSESS", null);
          retentionChoice.insert(2, "EOSTLM", null);
          form.append(exchangeField);
          form.append(symbolField);
          form.append(seriesField);
          form.append(quantityField);
          form.append(priceField);
          form.append(discloseField);
          form.append(bookChoice);
          form.append(triggerPriceField);
          form.append(clientField);
          form.append(retentionChoice);
          form.append(productField);
          saveCommand = new Command("Save",Command.SCREEN, 1);
          form.addCommand(this.saveCommand);
          editBackCommand = new Command("Back",Command.SCREEN, 2);
          form.addCommand(this.editBackCommand);
          form.setCommandListener(this);
          login.showScreen(form);
          return;
        }
        showAlert("Alert", "No Orders to modify.");
        return;
    } else if (c == modifyCommand) {
      /** Generate request for PreEditOrder and get details. */
        if(Integer.parseInt(orderBook[0][2])<=1){
            // An order count of 1 or less in orderBook[0][2] means the list holds no order.
            showAlert("Alert", "No Orders to modify.");
            return;
        }
      int indexId = 0;
      int trueIndex = 0;
        if(selection.getSelectedRow()<=0){
            showAlert("Alert", "Please select proper order to modify.");
            return;
        }
        Selection my = null;
        // Maps the grid row to the table row: row r gives orderSlots[r-1], whose key "0"+r parses
        // back to r, so the order sits at orderBook[4+r]. For example, row 1 gives key "01", index
        // 1 and orderBook[5], the first order.
        my = (Selection)this.orderSlots.elementAt(new Integer(this.selection.getSelectedRow()-1).intValue());
        String value = my.symbol;
        trueIndex = Integer.parseInt(value);
        indexId = 4+trueIndex;
      selectedOrderId = orderBook[indexId][0].toString();
      if(selectedOrderId.equalsIgnoreCase("")){
          showAlert("Alert", "Please select proper order to modify.");
          return;
      }
      String [] parameterNames = { "LoginKey","OEID","lMobileMode" };
      String [] parameterValues = { loginKey, selectedOrderId, "3"};
      // Routes the PreEditOrder reply to the branch of onResponse that builds the modify form.
      fetchingForModify = true;
      request = new ServerRequest("PreEditOrder", parameterNames, parameterValues,"POST", login);
      request.execute(this);
  }
    /** Generate the order cancellation request for the selected order. */
    else if(c == cancelCommand){
        // The same order-count check as for modify, giving the cancel wording.
        if(Integer.parseInt(orderBook[0][2])<=1){
              showAlert("Alert", "No Orders to cancel.");
              return;
          }
        String id = "";
        int indexId = 0;
        int trueIndex = 0;
          Selection my = null;
          String value = null;
        // With no row selected the command does nothing and shows no alert.
        if(selection.getSelectedRow()>0){
          my = (Selection)this.orderSlots.elementAt(new Integer(this.selection.getSelectedRow()-1).intValue());
          value = my.symbol;
          orderSlotsByKey.get(value);
          my = (Selection)this.orderSlots.elementAt(new Integer(this.selection.getSelectedRow()-1).intValue());
          value = my.symbol;
          trueIndex = Integer.parseInt(value);
          indexId = 4+trueIndex;
          // Same row-to-table mapping as modify, so selected row 2 cancels the order at
          // orderBook[6].
          id = orderBook[indexId][0].toString();
          if(id.equalsIgnoreCase("")){
              showAlert("Alert", "Please select proper order to cancel.");
              return;
          }
          String [] parameterNames = { "LoginKey","OEID","lMobileMode" };
          String [] parameterValues = { loginKey, id, "3"};
             // Routes the DeleteOrder reply to onResponse's delete branch.
             pendingDelete = true;
          request = new ServerRequest("DeleteOrder", parameterNames, parameterValues,"POST", login);
          request.execute(this);
        }
    }
    else if(c == cancelAllCommand){
          if(Integer.parseInt(orderBook[0][2])<=1){
              showAlert("Alert", "No Orders to cancel.");
              return;
          }
        String id = "";
          String id_all="";
          // Joins the order ids from row 5 up to, but not including, the last two rows, each
          // followed by a comma. With 10 rows and ids 11, 12, 13 in rows 5 to 7, the result is
          // "11,12,13,".
          for(int i=5;i< orderBook.length-2;i++)
          {
           id= orderBook[i][0];
           id_all = id_all+""+id+",";
          }
          // A table too short to enter the loop produces no ids, and the command stops without a
          // request or alert.
          if(id_all.equalsIgnoreCase("")){
              return;
          }
          String [] parameterNames = { "LoginKey","OEID","lMobileMode" };
          String [] parameterValues = { loginKey, id_all, "3"};
             pendingDelete = true;
          // Stays set after the request, so a later single-order delete alert no longer triggers
          // the reload branch in commandAction.
          cancellingAll = true;
          request = new ServerRequest("DeleteOrder", parameterNames, parameterValues,"POST", login);
          request.execute(this);
    }
    else if (c == editBackCommand) {
        login.popScreen();
    }

    else if (c == backCommand) {
          // Clears the static flag before leaving, so other code can see that no order book screen
          // is showing.
          screenActive = false;
          login.popScreen();

    } else if (c == null) {
         login.popScreen();
      }
  }

  /**
   * Reads the "trademapping" lookup, splits it on "|", and accepts the order when any entry's
   * character 0 equals the exchange id orderRows[3][3] and its character 2 equals the instrument
   * type orderRows[3][5]. For example, entry "2,1" allows exchange 2 with instrument type 1. A
   * missing mapping, an empty list, or any exception (such as an entry shorter than 3 characters)
   * gives false.
   */
  private boolean isExchangeAllowed(int eid){
      String temp = null;
      settingsMap = ExchangeListLoader.getLookup();
      settings = new ExchangeListLoader();
    String[] trademap ;
    try {
      if(settingsMap.get("trademapping") != null){
          temp = settingsMap.get("trademapping").toString();
      }
      if(temp == null){
         return false ;
      }
        trademap = ExchangeListLoader.split(temp,"|");
         String tmpExch = orderRows[3][3].toString();
         String tmpInstType = orderRows[3][5].toString();
         if(trademap.length>0){
            for(int iLoop = 0 ; iLoop < trademap.length ; iLoop++){
                if((tmpExch.toString().equals(trademap[iLoop].toString().substring(0, 1)))){
                   if((tmpInstType.toString().equals(trademap[iLoop].toString().substring(2, 3)))){
                        return true ;
                   }
                }
            }
            return false ;
         }
         else{
            return false ;
         }
      }catch (Exception e) {
          System.out.println("In exception e===>" + e);
          return false ;
      }
}
  /**
   * Only HTTP 200 replies are handled, so any other code leaves the screen as it is. A body
   * starting with '0' is a success; otherwise characters 2 to length-3 are shown as the server
   * message, e.g. a 20-character body shows characters 2 through 17.
   */
  public final void onResponse(ServerRequest req) {
    if ((req.getResponseCode() == 200)) {
        /** Fetch response for delete order request. */
      if(pendingDelete){
        pendingDelete = false;
        StringBuffer b = req.getResponseBody();
        if(b.charAt(0) != '0'){
          String message= b.toString().substring(2,b.length()-2);
          showAlert("ALERT", message);
          return;
        }
            // leave the old list and fetch it again, as Refresh does
            login.popScreen();
            login.popScreen();
            requestOrderList();

        }
        else  if(fetchingForModify){
          fetchingForModify = false;
          StringBuffer b = req.getResponseBody();
          if(b.charAt(0) != '0'){
            String message= b.toString().substring(2,b.length()-2);
            showAlert("ALERT", message);
            return;
          }else{
            // orderRows is filled before the exchange check because isExchangeAllowed reads its
            // exchange and instrument columns.
            orderRows = request.parseTable(b.toString());
            // The form is never built for an exchange and instrument pair missing from the trade
            // mapping.
            if (isExchangeAllowed(3) == false) {
                showAlert("Alert", "You not allowed to modify order for this exchange.");
                login.popScreen();
                return;
            }
          this.form = new Form("Modify Order");
          /** Check for BUY/SELL. */
          if(orderRows[3][31].equalsIgnoreCase("1")){
              sideField = new TextField("Buy/Sell     ",
                                          "Buy",10, TextField.UNEDITABLE);
           form.append(sideField);
        }else{
              sideField = new TextField("Buy/Sell     ",
                                          "Sell",10, TextField.UNEDITABLE);
           form.append(sideField);
          }
          // Exchange ids 1 to 5 and 7 get their names; any other id keeps whatever exchangeField
          // held before.
          switch(Integer.parseInt(orderRows[3][3])){
            case 1:  exchangeField = new TextField("Exchange   ",
                                          "BSE",10, TextField.UNEDITABLE);
                    break;
                    case 2:  exchangeField = new TextField("Exchange   ",
                                          "NSE",10, TextField.UNEDITABLE);
                    break;
                    case 3:  exchangeField = new TextField("Exchange   ",
                                          "NCDEX",10, TextField.UNEDITABLE);
                    break;
                    case 4:  exchangeField = new TextField("Exchange   ",
                                          "NMCE",10, TextField.UNEDITABLE);
                    break;
                    case 5:  exchangeField = new TextField("Exchange   ",
                                          "MCX",10, TextField.UNEDITABLE);
                    break;
                    case 7:  exchangeField = new TextField("Exchange   ",
                                          "USE",10, TextField.UNEDITABLE);
                    break;
            default:break;
          }
          /** Display Exchange details. */


          form.append(exchangeField);
          /** Display Symbol name. */
              symbolField = new TextField("Symbol       ",
                                          orderRows[3][12],30,
                                          TextField.UNEDITABLE);
              form.append(symbolField);
          /** Display Series only for instrument type 1. */
              if(orderRows[3][5].equalsIgnoreCase("1")){
                seriesField = new TextField("Series        ",
                                          orderRows[3][13],12,
                                          TextField.UNEDITABLE);

                form.append(seriesField);
              }
              quantityField = new TextField("QTY             ",
                                        orderRows[3][33],16,
                                        TextField.NUMERIC);
          form.append(quantityField);

          priceField = new TextField("Price           ",orderRows[3][38],16, TextField.DECIMAL);
          form.append(priceField);

          discloseField = new TextField("DQ               ",orderRows[3][34], 16,  TextField.ANY);
          form.append(discloseField);

          clientField = new TextField("Client          ",orderRows[3][79], 16,  TextField.UNEDITABLE);

              strikePriceField = new TextField("Strike Price   ",
                                          orderRows[3][15], 16,
                                          TextField.UNEDITABLE);
              form.append(strikePriceField);


              instTypeField = new TextField("Inst Type       ",
                                          orderRows[3][11], 16,
                                          TextField.UNEDITABLE);
              form.append(instTypeField);


              optTypeField = new TextField("Opt Type        ",
                                           orderRows[3][16], 16,
                                           TextField.UNEDITABLE);


              form.append(optTypeField);
              iocChoice = new ChoiceGroup("IOC               ",
                                          ChoiceGroup.POPUP);
              iocChoice.insert(0, "OFF", null);
              iocChoice.insert(1, "ON", null);



                orderTypeChoice = new ChoiceGroup("Book            ",
                                                  ChoiceGroup.POPUP);
                // The RL/SL book with GFD, GTC and GTDate retention applies to exchanges 1, 2 and
                // 7, to exchange 5 with instrument type 4, and to any exchange with instrument
                // type 3. Every other combination gets the four-entry order-type list.
                if ((orderRows[3][3].equalsIgnoreCase("2")) ||
                    (orderRows[3][3].equalsIgnoreCase("1")) ||
                    (orderRows[3][3].equalsIgnoreCase("7")) ||
                    ((orderRows[3][3].equalsIgnoreCase("5")) &&
                     (orderRows[3][5].equalsIgnoreCase("4"))) ||
                    (orderRows[3][5].equalsIgnoreCase("3"))) {
                    orderTypeChoice.insert(0, "RL", null);
                    orderTypeChoice.insert(1, "SL", null);
                    // Book "3" preselects SL and makes the trigger price an editable decimal taken
                    // from column 39; any other book preselects RL and locks the trigger at "0.0".
                    if ((orderRows[3][30].equalsIgnoreCase("3"))) {
                        orderTypeChoice.setSelectedIndex(1, true);
                        triggerPriceField = new TextField(
                        "Trg Pr         ",
                        orderRows[3][39], 16, TextField.DECIMAL);
                    }  else {
                        orderTypeChoice.setSelectedIndex(0, true);
                        triggerPriceField = new TextField(
                                "Trg Pr         ",
                                "0.0", 16, TextField.UNEDITABLE);
                    }
                    retentionChoice = new ChoiceGroup("Retn            ",ChoiceGroup.POPUP);
                        retentionChoice.insert(0,"GFD", null);
                        retentionChoice.insert(1,"GTC", null);
                        retentionChoice.insert(2,"GTDate", null);

                    form.append(retentionChoice);
                    form.append(orderTypeChoice);
                form.append(triggerPriceField);
                form.append(iocChoice);
                // A nonzero stored good-till value is in seconds and is multiplied by 1000 for the
                // DateField, e.g. 86400 becomes 86,400,000 ms. A zero value leaves the date empty.
                if(!orderRows[3][55].equalsIgnoreCase("0")){
                  expiryDateField = new DateField("Date:",
                                                  DateField.DATE,
                                                  TimeZone.getTimeZone("GMT"));
                  expiryDateField.setDate(new Date(Long.parseLong(orderRows[3][55]) * 1000));
                  form.append(expiryDateField);
                }else{
                    expiryDateField = new DateField("Date:",
                                                  DateField.DATE,
                                                  TimeZone.getTimeZone("GMT"));
                    form.append(expiryDateField);

                }
              }
                else{

                 orderTypeChoice.insert(0,"LIMIT", null);
                 orderTypeChoice.insert(1,"PF-CONV", null);
                 orderTypeChoice.insert(2,"PF-KILL", null);
                 orderTypeChoice.insert(3,"SL-NONCONV", null);
                 form.append(orderTypeChoice);
                 triggerPriceField = new TextField("Prot Pr          ","", 16, TextField.ANY);
                 form.append(triggerPriceField);
                 form.append(clientField);
                retentionChoice = new ChoiceGroup("Retn            ",ChoiceGroup.POPUP);
                    retentionChoice.insert(0,"GFD", null);
                    retentionChoice.insert(1,"GTC", null);
                    retentionChoice.insert(2,"GTDate", null);

                form.append(retentionChoice);
                     expiryDateField = new DateField("Date:",
                                                  DateField.DATE,
                                                  TimeZone.getTimeZone("GMT"));
                    form.append(expiryDateField);

}
              // Without this listener itemStateChanged would never fire, and the trigger and
              // expiry fields would not follow the choices.
              form.setItemStateListener(this);

          saveCommand = new Command("Save",Command.SCREEN, 1);
          form.addCommand(this.saveCommand);
          editBackCommand = new Command("Back",Command.SCREEN, 2);
                  form.addCommand(this.editBackCommand);
                form.setCommandListener(this);
          login.showScreen(form);
       }
    }else if(modifyInProgress){
          // On failure the flag stays set, so OK on the alert reopens a fresh order book through
          // commandAction. On success the screens opened for the edit are popped.
          StringBuffer b = req.getResponseBody();
          if(b.charAt(0) != '0'){
              String message= b.toString().substring(2,b.length()-2);
              showAlert("ALERT", message);
              return;
          }
             modifyInProgress = false;
             login.popScreen();
          login.popScreen();
    }else {
          // Last branch: an order-list reply. On success it replaces orderBook and rebuilds the
          // grid form.
          StringBuffer b =req.getResponseBody();
        if(b.charAt(0) == '0'){
          String[][] table = request.parseTable(b.toString());
          orderBook =table;
          buildOrderBook();
        }
          else{
          String message= b.toString().substring(2,b.length()-2);
          showAlert("ALERT", message);
        }
    }
    }
}
  /**
   * Builds and pushes the grid form from orderBook, then adds the list commands. The grid shows
   * [0][3]-1 columns and [0][4] orders; for example, [0][3] = "4" gives 3 columns, with captions
   * from orderBook[1][1..3] and widths from orderBook[3][1..3].
   */
  private void buildOrderBook() {
  this.form = new Form("My Order Book");
  /** Calculate number of fields. */
  this.orderItems = new Vector(Integer.parseInt(orderBook[0][3])-1);
  this.orderSlots = new Vector(Integer.parseInt(orderBook[0][4]));
  this.orderSlotsByKey = new Hashtable(Integer.parseInt(orderBook[0][4]));
    // capacity() still equals the size given when the Vector was made, because nothing has been
    // added yet, so the loop runs once per column.
    for (int i = 1; i <= orderItems.capacity(); i++) {
          Column c  = new Column();
          c.text = orderBook[1][i];
          c.index = i;
          c.width = Integer.parseInt(orderBook[3][i]);
          c.alignRight = "1";
          orderItems.addElement(c);
      }
    // This creates orderBook[0][4] slots. Data starts at orderBook[5], matching the 4 + key
    // offset used by modify and cancel.
    for (int i = 0; i < Integer.parseInt(orderBook[0][4]); i++) {
          // Keys are "0" followed by the 1-based order number, e.g. i = 0 gives "01" and i = 11
          // gives "012". Modify and cancel parse them back to 1 and 12.
          String contractKey = "0" + new Integer(i+1).toString();
          ContractRow row = new ContractRow();
          row.values = new String[orderItems.size()];
        for (int j = 0; j < orderItems.size(); j++) {
              // Table column 0 is skipped, so grid value j comes from column j+1.
              row.values[j] = orderBook[i+1+4][j+1];
          }
          Selection sl = new Selection();
          sl.symbol = contractKey;
          orderSlots.addElement(sl);
          orderSlotsByKey.put(contractKey, row);
      }

    selection = new StockTableItem();
      GridFactory grid = new GridFactory();
      // The grid is sized to the form width and the form height minus 20, and replaces the
      // placeholder item made just above.
      selection = grid.createGrid(form.getWidth(),form.getHeight()-20,orderItems,orderSlots,orderSlotsByKey);
      form.append(selection);
      // New commands are created on every rebuild, so the command fields always refer to the
      // commands on the grid now showing.
      refreshCommand = new Command("Refresh",Command.SCREEN, 1);
      cancelCommand = new Command("Cancel Order", Command.SCREEN, 2);
      cancelAllCommand = new Command("Cancel All Order", Command.SCREEN, 3);
      modifyCommand = new Command("Modify Order", Command.SCREEN, 4);
      backCommand = new Command("Back",Command.EXIT,0);
      form.addCommand(refreshCommand);
      form.addCommand(modifyCommand);
      form.addCommand(cancelCommand);
      form.addCommand(cancelAllCommand);
      form.addCommand(backCommand);
      form.setCommandListener(this);
      login.showScreen(form);
      // The table is refreshed after the form is pushed, once it is on screen.
      selection.refreshTable();
  }
}
