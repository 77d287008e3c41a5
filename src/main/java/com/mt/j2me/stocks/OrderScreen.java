/*
 * Builds a Buy or Sell order form from a row of quote values, lets the user edit it, and posts an
 * AddOrder request for it. The constructor reads exchange, price, symbol and contract values out
 * of orderParams by fixed index and, depending on orderParams[3], builds either a cash form or a
 * derivative form whose items differ by exchange. itemStateChanged keeps dependent items in step
 * as the user picks a segment, book or retention. commandAction turns the form into a key array
 * and a value array paired by position, picked per exchange and mode, and executes the request
 * with this object as listener. onResponse reads the first character of the reply to either pop
 * the form or show an alert.
 */
package com.mt.j2me.stocks;

import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class OrderScreen implements
        ResponseListener, CommandListener, ItemStateListener {

	private Form orderForm;

	/**
	 * Some fields exist in only one mode: seriesField only in the cash form, and the expiry,
	 * strike, instrument and option type fields only in the derivative form. commandAction reads
	 * each one only in the branch for its own mode.
	 */
	private TextField exchangeField, symbolField, seriesField, expiryField,
			strikeField, instrumentField, optionTypeField, quantityField,
			priceField, discloseField, triggerField, clientField;

	/**
	 * Each group stays null unless the current form builds it: segmentGroup and productGroup only
	 * in the cash form, and retentionGroup in the cash form and in non-NSE derivative forms.
	 */
	private ChoiceGroup bookGroup = null, productGroup = null,
			retentionGroup = null, iocGroup = null, segmentGroup = null;

	/**
	 * Either "Y" or "N", sent under OEFIELD3 in the cash order. It is set when the segment changes
	 * and worked out again at submit time.
	 */
	private String carryForward = "N";

	/**
	 * Only one of buyCommand and sellCommand is created, matching side. The two OK commands are
	 * made anew with each alert, and commandAction tells them apart by identity.
	 */
	private Command buyCommand = null, sellCommand = null, backCommand = null,
			alertOkCommand = null, infoOkCommand = null;

	private Login login;

	private ServerRequest orderRequest;

	/**
	 * Raw quote values read by position. Index 2 holds the numeric exchange code, which the
	 * constructor and commandAction both use.
	 */
	private String[] orderParams;

	private Alert alert = null;

	/**
	 * A value of 1 builds the Buy form and takes the price from orderParams[19], and 2 builds the
	 * Sell form from orderParams[16]. The same number is sent as OEBuySellIndicator.
	 */
	private int side;

	/**
	 * The constructor fills these, and any the chosen mode skips stay "". token, nseToken and
	 * clientName are set only in derivative mode.
	 */
	private String exchange = "", symbol = "", series = "", mode = "",
			price = "", quantity = "", clientId = "", clientName = "",
			expiryDate = "", strikePrice = "", optionType = "",
			instrumentType = "", token = "", nseToken = "";

	private String loginKey;

	/**
	 * isDerivative is true whenever mode is not "1". It picks the parameter set in commandAction.
	 */
	private boolean orderPending = false, isDerivative = false;

	/**
	 * These are captured from the form at submit time, not in the constructor.
	 */
	private String backOfficeId = "", symbolText = "", clientCode = "";
	
	/**
	 * expiryValue is static, so every OrderScreen shares it. Each derivative constructor
	 * overwrites it, and submit sends it as OEExpiryDate.
	 */
	private static String expiryValue = "";

	/**
	 * deliveryDateField is created only for non-NSE derivative forms. It is read when retention
	 * index 2 (GTDate) is chosen.
	 */
	private DateField deliveryDateField;

	public OrderScreen(String loginKey, int side, String[] orderParams,
			Login login, MarketWatchScreen mWatch, StockTableItem stockTable) {
		this.loginKey = loginKey;
		this.side = side;
		this.orderParams = orderParams;
		// Maps the exchange code to its display name. A code outside 1 to 7 leaves exchange as "",
		// which matches none of the named branches later. parseInt throws NumberFormatException on
		// a non-numeric code.
		switch (Integer.parseInt(orderParams[2])) {
		case 1:
			exchange = "BSE";
			break;
		case 2:
			exchange = "NSE";
			break;
		case 3:
			exchange = "NCDEX";
			break;
		case 4:
			exchange = "NMCE";
			break;

		case 5:
			exchange = "MCX";
			break;
		case 6:
			exchange = "GBOT";
			break;
		case 7:
			exchange = "USE";
			break;
		}

		if (this.side == 1) {
			price = orderParams[19];
		} else if (this.side == 2) {
			price = orderParams[16];
		}

		this.mode = orderParams[3];
		// Mode "1" takes symbol, series and quantity from indices 37, 38 and 46. Any other mode
		// reads the derivative contract fields.
		if (orderParams[3].equalsIgnoreCase("1")) {
			symbol = orderParams[37];
			series = orderParams[38];
			quantity = orderParams[46];
		} else {
			token = orderParams[4];
			nseToken = orderParams[6];
			// For codes 5 (MCX) and 2 (NSE), the token at index 5 replaces the one at index 6, and
			// index 37 supplies the client name.
			if (orderParams[2].equalsIgnoreCase("5")||orderParams[2].equalsIgnoreCase("2")) {
				nseToken = orderParams[5];
				clientName = orderParams[37];
			}
			symbol = orderParams[45];
			// The quantity starts at "1" for codes 4, 5 and 7 (NMCE, MCX, USE). Other exchanges
			// copy orderParams[46].
			if(Integer.parseInt(orderParams[2])==4||(Integer.parseInt(orderParams[2])==5)||(Integer.parseInt(orderParams[2])==7))
			{
				quantity ="1";
			}
			else
			{
			quantity = orderParams[46];
			}			
			// Two expiry values are kept. Index 40 is what gets submitted, and the NSE date check
			// parses it as seconds. Index 53 only fills the visible expiry field.
			expiryValue=orderParams[40];
			
			expiryDate = orderParams[53];
			strikePrice = orderParams[41];
			optionType = orderParams[42];
			instrumentType = orderParams[39];
		}

		this.login = login;

		// Shown in an uneditable field and read back at submit as clientCode.
		clientId = this.login.loginName.toString();

		if (mode.equalsIgnoreCase("1")) {

			isDerivative = false;

			if (this.side == 1) {
				orderForm = new Form("Buy");
				buyCommand = new Command("Buy", Command.SCREEN, 1);
			} else if (this.side == 2) {
				orderForm = new Form("Sell");
				sellCommand = new Command("Sell", Command.SCREEN, 1);
			}

			backCommand = new Command("Back", Command.SCREEN, 3);

			if (this.side == 1) {
				orderForm.addCommand(buyCommand);
			} else if (this.side == 2) {
				orderForm.addCommand(sellCommand);
			}
			orderForm.addCommand(backCommand);
			orderForm.setCommandListener(this);

			exchangeField = new TextField("Exchange   ", exchange, 16,
					TextField.UNEDITABLE);
			symbolField = new TextField("Symbol       ", symbol, 16,
					TextField.UNEDITABLE);
			seriesField = new TextField("Series        ", series, 16,
					TextField.UNEDITABLE);
			quantityField = new TextField("QTY             ", quantity, 16,
					TextField.NUMERIC);
			priceField = new TextField("Price           ", price, 16,
					TextField.DECIMAL);
			discloseField = new TextField("DQ               ", "", 16,
					TextField.ANY);
			// At submit, the selected index plus one is sent as OEBookType, so RL sends 1 and SL
			// sends 2.
			bookGroup = new ChoiceGroup("Book           ", Choice.POPUP);
			bookGroup.insert(0, "RL", null);
			bookGroup.insert(1, "SL", null);
			// The trigger starts uneditable because RL is preselected. itemStateChanged unlocks it
			// when SL is chosen.
			triggerField = new TextField("Trg Pr         ", "", 16,
					TextField.UNEDITABLE | TextField.DECIMAL);
			clientField = new TextField("Client          ", clientId, 16,
					TextField.UNEDITABLE);

			// This group is preset to index 1 but never appended to the cash form. A BSE cash
			// order therefore always sends gtDate "1".
			retentionGroup = new ChoiceGroup("Retn            ",
					Choice.POPUP);
			retentionGroup.insert(0, "EOTODY", null);
			retentionGroup.insert(1, "EOSESS", null);
			retentionGroup.insert(2, "EOSTLM", null);
			retentionGroup.setSelectedIndex(1, true);

			// Index 0 is a blank segment and the default. itemStateChanged ties each segment to a
			// product choice.
			segmentGroup = new ChoiceGroup("Segment            ",
					Choice.POPUP);
			segmentGroup.insert(0, "", null);
			segmentGroup.insert(1, "MTF", null);
			segmentGroup.insert(2, "BTF", null);
			segmentGroup.insert(3, "BTST", null);
			segmentGroup.setSelectedIndex(0, true);

			productGroup = new ChoiceGroup("Product      ", Choice.POPUP);
			productGroup.insert(0, "Intraday", null);
			productGroup.insert(1, "Delivery", null);

			iocGroup = new ChoiceGroup("IOC              ", Choice.POPUP);
			iocGroup.insert(0, "OFF", null);
			iocGroup.insert(1, "ON", null);

			orderForm.append(exchangeField);
			orderForm.append(symbolField);
			orderForm.append(seriesField);
			orderForm.append(quantityField);
			orderForm.append(priceField);
			orderForm.append(discloseField);
			orderForm.append(bookGroup);
			orderForm.append(triggerField);
			orderForm.append(clientField);
			orderForm.append(segmentGroup);
			orderForm.append(productGroup);
			orderForm.append(iocGroup);

		} else {

			isDerivative = true;

			if (this.side == 1) {
				orderForm = new Form("Buy");
				buyCommand = new Command("Buy", Command.SCREEN, 1);
			} else if (this.side == 2) {
				orderForm = new Form("Sell");
				sellCommand = new Command("Sell", Command.SCREEN, 1);
			}

			backCommand = new Command("Back", Command.SCREEN, 3);
			Command resetCommand = new Command("Reset Form", Command.SCREEN, 2);
			Command searchCommand = new Command("Search Contract", Command.SCREEN,
					4);

			if (this.side == 1) {
				orderForm.addCommand(buyCommand);
			} else if (this.side == 2) {
				orderForm.addCommand(sellCommand);
			}
			orderForm.addCommand(backCommand);
			orderForm.setCommandListener(this);

			exchangeField = new TextField("Exchange   ", exchange, 16,
					TextField.UNEDITABLE);
			orderForm.append(exchangeField);
			symbolField = new TextField("Symbol       ", symbol, 16,
					TextField.UNEDITABLE);
			orderForm.append(symbolField);
			expiryField = new TextField("Exp Date        ", expiryDate, 14,
					TextField.UNEDITABLE);
			orderForm.append(expiryField);
			strikeField = new TextField("Strike Price   ", strikePrice, 16,
					TextField.UNEDITABLE);
			orderForm.append(strikeField);
			instrumentField = new TextField("Inst Type       ", instrumentType,
					16, TextField.UNEDITABLE);
			orderForm.append(instrumentField);
			optionTypeField = new TextField("Opt Type        ", optionType, 16,
					TextField.UNEDITABLE);
			orderForm.append(optionTypeField);
			quantityField = new TextField("QTY              ", quantity, 16,
					TextField.NUMERIC);
			orderForm.append(quantityField);
			priceField = new TextField("Price            ", price, 16,
					TextField.DECIMAL);
			orderForm.append(priceField);
			discloseField = new TextField("DQ                ", "", 16,
					TextField.ANY);
			orderForm.append(discloseField);
			// The book choices depend on the exchange. NSE and MCX get RL and SL, and every other
			// exchange gets four books, which commandAction maps to book type numbers.
			bookGroup = new ChoiceGroup("Book           ", Choice.POPUP);
			clientField = new TextField("Client           ", clientId, 16,
					TextField.UNEDITABLE);

			iocGroup = new ChoiceGroup("IOC               ", Choice.POPUP);
			iocGroup.insert(0, "OFF", null);
			iocGroup.insert(1, "ON", null);

			// NSE derivative forms make the trigger editable from the start and build no retention
			// group or date field. retentionGroup therefore stays null for them.
			if (exchange.equalsIgnoreCase("NSE")) {

				bookGroup.insert(0, "RL", null);
				bookGroup.insert(1, "SL", null);
				orderForm.append(bookGroup);
				triggerField = new TextField("Trg Pr          ", "", 16,
						TextField.DECIMAL);
				orderForm.append(triggerField);
				orderForm.append(clientField);
				orderForm.append(iocGroup);

			} else {

				if (exchange.equalsIgnoreCase("MCX")) {
					bookGroup.insert(0, "RL", null);
					bookGroup.insert(1, "SL", null);
				} else {
					bookGroup.insert(0, "LIMIT", null);
					bookGroup.insert(1, "PF-CONV", null);
					bookGroup.insert(2, "PF-KILL", null);
					bookGroup.insert(3, "SL-NONCONV", null);
				}

				orderForm.append(bookGroup);
				triggerField = new TextField("Trg Pr          ", "", 16,
						TextField.UNEDITABLE);
				orderForm.append(triggerField);
				orderForm.append(clientField);

				// At submit, the index chosen here drives isGTD and rententionTime: 0 sends "0"
				// and "", 1 sends "1" and "-1", and 2 sends the chosen date.
				retentionGroup = new ChoiceGroup("Retn            ",
						Choice.POPUP);
				if (exchange.equalsIgnoreCase("MCX")) {
					retentionGroup.insert(0, "GFD", null);
					retentionGroup.insert(1, "GTC", null);
					retentionGroup.insert(2, "GTDate", null);
				} else {
					retentionGroup.insert(0, "GFD", null);
					retentionGroup.insert(1, "GTC", null);
					retentionGroup.insert(2, "GTDate", null);
				}

				orderForm.append(retentionGroup);

				orderForm.append(iocGroup);

				// The date is held in GMT. commandAction turns getDate() into whole epoch seconds.
				deliveryDateField = new DateField("Date:", DateField.DATE,
						TimeZone.getTimeZone("GMT"));

				orderForm.append(deliveryDateField);

				orderForm.setItemStateListener(this);

			}
		}
		orderForm.setItemStateListener(this);
		this.login.showScreen(orderForm);
	}

	public final void itemStateChanged(Item item) {

		// Segment indices 0 and 3 force Intraday and "N", and indices 1 and 2 force Delivery and
		// "Y". Only the cash form has segmentGroup, so derivative forms never enter this block.
		if (item.equals(this.segmentGroup)) {

			if (this.segmentGroup.getSelectedIndex() == 0) {
				productGroup.setSelectedIndex(0, true);
				carryForward = "N";
			}
			if (segmentGroup.getSelectedIndex() == 1) {
				productGroup.setSelectedIndex(1, true);
				carryForward = "Y";
			}
			if (segmentGroup.getSelectedIndex() == 2) {
				productGroup.setSelectedIndex(1, true);
				carryForward = "Y";
			}

			if (segmentGroup.getSelectedIndex() == 3) {
				productGroup.setSelectedIndex(0, true);
				carryForward = "N";
			}
		}
		if (item.equals(this.bookGroup)) {

			// Any book except the first unlocks the trigger as DECIMAL. Choosing the first book
			// clears the trigger so no earlier value is submitted.
			if (bookGroup.getSelectedIndex() != 0) {
				triggerField.setConstraints(TextField.DECIMAL);

			} else {
				triggerField.setString("");
				triggerField.setConstraints(TextField.UNEDITABLE);
			}
		}

		if (item.equals(this.retentionGroup)) {

			// On NSE, choosing GTDate fills in the same time tomorrow. 1000 * 60 * 60 * 24 is
			// 86,400,000 ms, which fits in an int. For example, 1,000,000,000,000 ms becomes
			// 1,000,086,400,000. Any other retention clears the date.
			if (exchange.equalsIgnoreCase("NSE")) {
				if (retentionGroup.getSelectedIndex() == 2) {

					Date sysDate = new Date();
					long currDate = sysDate.getTime();
					long finalDate = currDate + (1000 * 60 * 60 * 24);
					sysDate.setTime(finalDate);

					deliveryDateField.setDate(sysDate);

				} else {
					deliveryDateField.setDate(null);
				}
			}
		}

	}

	/**
	 * Alerts for server replies. Closing one unwinds the order screens in commandAction.
	 */
	private void showAlert(String title, String message) {
		alert = new Alert(title, message, null, null);
		alert.setTimeout(Alert.FOREVER);
		alertOkCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(alertOkCommand);
		alert.setCommandListener(this);
		this.login.showScreen(alert);
	}

	/**
	 * Same alert as showAlert, but with its own OK command. Closing it pops only the alert, so the
	 * user goes back to the form to fix the input.
	 */
	private void showInfo(String title, String message) {
		alert = new Alert(title, message, null, null);
		alert.setTimeout(Alert.FOREVER);
		infoOkCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(infoOkCommand);
		alert.setCommandListener(this);
		this.login.showScreen(alert);
	}

	public final void commandAction(Command cmd, Displayable disp) {

		// Both alert OK commands are of type Command.OK, so they must be checked before the
		// generic OK test below.
		if (cmd == infoOkCommand) {

			this.login.popScreen();

		} else if (cmd == alertOkCommand) {
			// Pops the alert, clears the form's items, then calls popScreen twice more.
			this.login.popScreen();
			orderForm.deleteAll();
			this.login.popScreen();
			this.login.popScreen();

		} else if (cmd.getCommandType() == Command.OK) {
			this.login.popScreen();
		} else {
			if (cmd == backCommand) {
				orderForm.deleteAll();
				this.login.popScreen();
			} 

			else if (cmd == buyCommand || cmd == sellCommand) {

				String gtDate ;
				
				Date date = null;

				
				
				// gtDate is picked from the exchange shown on the form and is used only in the
				// cash parameters.
				if ("BSE".equals(exchangeField
						.getString())) {

					gtDate = retentionGroup.getSelectedIndex() + "";

				} else if ("NSE"
						.equals(exchangeField.getString())) {
					
					gtDate = "0";

					
				} else {

					gtDate = "2";
					
				}
				
			

				// Values are read from the form fields, so the user's edits to price, quantity, DQ
				// and trigger are what get sent.
				symbolText = symbolField.getString();
				backOfficeId = orderParams[2];
				clientCode = clientField.getString();

				String price = priceField.getString();
				String volume = quantityField.getString();
				String volumeRemaining = "";

				String trigPrice = triggerField.getString();
				String discQty = discloseField.getString();
				String ioc = iocGroup.getSelectedIndex() + "";

				// Fixed values for every order: procIndi "1" and lmobile "3". The settlor, book
				// and remaining volume are sent empty.
				String procIndi = "1";
				String settlerId = "";
				String book = "";
				String lmobile = "3";

				if (!isDerivative) {
					
					// Keys and values are paired by position, 21 each. As a result, OEDestination
					// carries the exchange code from orderParams[2], USBackOfficeId carries the
					// client field, and OEMarket carries mode.
					String[] cashOrderKeys = new String[] { "LoginKey",
							"OEGoodTillDate", "OEBuySellIndicator", "OESymbol",
							"OESeries", "OEDestination", "USBackOfficeId",
							"OEPrice", "OEVolume", "OEVolumeRemaining",
							"OETriggerPrice", "OEDisclosedVolume", "IOC",
							"OEFIELD3", "OEMarket", "OEProClientIndicator",
							"OESettlor", "OESegment", "OEBookType",
							"OEStatus", "lMobileMode" };

					String segmentValue = "";
					// Maps segment indices 0 to 3 to "1", "7", "8" and "9". For indices 0 and 3,
					// carryForward is worked out again from the product, so a product picked after
					// the segment still counts.
					if (segmentGroup.getSelectedIndex() == 0) {
						segmentValue = "1";
						if (productGroup.getSelectedIndex() == 1) {
							carryForward = "Y";
						} else {
							carryForward = "N";
						}
					}
					if (segmentGroup.getSelectedIndex() == 1) {
						segmentValue = "7";

						carryForward = "Y";
					}
					if (segmentGroup.getSelectedIndex() == 2) {
						segmentValue = "8";

						carryForward = "Y";
					}

					if (segmentGroup.getSelectedIndex() == 3) {

						segmentValue = "9";

						if (productGroup.getSelectedIndex() == 1) {
							carryForward = "Y";
						} else {
							carryForward = "N";
						}

					}

					int bookType = bookGroup.getSelectedIndex() + 1;

					String tempSeries = seriesField.getString();

					String[] cashOrderParams = new String[] {
							loginKey,
							gtDate,
							"" + side,
							"" + symbolText,
							tempSeries,
							"" + backOfficeId,
							clientCode,
							"" + price,
							volume,
							volumeRemaining,
							trigPrice,
							discQty,
							ioc,
							"" + carryForward,
							mode.toString()+"",
							procIndi,
							""+settlerId,
							segmentValue,
							"" + bookType,
							book,
							lmobile}; 
					
					orderRequest = new ServerRequest("AddOrder", cashOrderKeys,
							cashOrderParams, "POST", this.login);
					
				} else {
					
					// Sends the strike in hundredths as an integer string, rounded to the nearest. For
					// example, "1250.5" becomes "125050".
					String strpriceii = Long.toString((long) Math.floor(Double
							.parseDouble(strikeField.getString()) * 100.00 + 0.5));

					if (strpriceii.equalsIgnoreCase("")) {
						strpriceii = "-1";
					}

					final String strPrice = strpriceii;

					String optionT = optionTypeField.getString();

					// For BSE, a blank option type becomes "XX", except in mode "2", where it is
					// cleared.
					if (exchange.equalsIgnoreCase("BSE")) {

						if (!mode.toString().equalsIgnoreCase("2")) {
							if (optionT.trim().equalsIgnoreCase("")) {
								optionT = "XX";
							}
						} else {
							optionT = "";
						}
					}

					String isGTD = "0";
					String rententionTime = "";

					// NSE derivatives use their own 21-entry set with both tokens and the client
					// name, and send no retention fields.
					if (exchange.equalsIgnoreCase("NSE")) {

						String insType = instrumentField.getString();
						String expDate = expiryValue;
						
						String[] derivativeParams = new String[] {
								loginKey,
								"" + side,
								"" + symbolText,
								"" + insType,
								"" + expDate,
								"" + strPrice,
								"" + optionT,
								"" + clientCode,
								"" + price, volume, 
								volumeRemaining,
								"" + trigPrice, 
								"" + discQty, 
								"" + ioc,
								procIndi, 
								"" + backOfficeId,
								mode.toString()+"",
								"" + lmobile,
								"" + token.toString(),
								clientName,
								"" + nseToken.toString() };
						
							String[] derivativeKeys = new String[] {
								"LoginKey", 
								"OEBuySellIndicator",
								"OESymbol", 
								"OEInstrumentType", 
								"OEExpiryDate",
								"OEStrikePrice", 
								"OEOptionType",
								"USBackOfficeId", 
								"OEPrice", 
								"OEVolume",
								"OEVolumeRemaining",
								"OETriggerPrice", 
								"OEDisclosedVolume",
								"IOC",
								"OEProClientIndicator", 
								"OEDestination",
								"OEMarket", 
								"lMobileMode", 
								"OEToken", 
								"OENAME", 
								"OENSEToken"};
						
						
						
						orderRequest = new ServerRequest("AddOrder", derivativeKeys,
								derivativeParams, "POST", this.login);
					} else {

						// GTDate needs a date, or the info alert is shown and nothing is sent.
						// Milliseconds are cut to whole seconds: 1,700,000,000,500 becomes
						// "1700000000".
						if (retentionGroup.getSelectedIndex() == 2) {
							date = deliveryDateField.getDate();
							if (date == null) {
								showInfo("Invalid Date", "Please enter valid Date.");
								return;
							}
							long milis = date.getTime();
							long seconds = milis / 1000;
							rententionTime = new Long(seconds).toString();

						} else if (retentionGroup.getSelectedIndex() == 1) {
							isGTD = "1";
							rententionTime = "-1";
						}

						int booktype = bookGroup.getSelectedIndex() + 1;
						// the fourth book type is sent to the server as 5
						switch (booktype) {
						case 1:
							booktype = 1;
							break;
						case 2:
							booktype = 2;
							break;
						case 3:
							booktype = 3;
							break;
						case 4:
							booktype = 5;
							break;
						default:
							break;
						}

						String insType = instrumentField.getString();
						String expDate = expiryValue;

						if (!exchange.equalsIgnoreCase("BSE")
								&& !exchange.equalsIgnoreCase("NMCE")) {

							// The USE set sends "CLIENT" under OEIntuitionalClient, both tokens,
							// and the mapped book type under OEFIELD1. Its 25 keys and 25 values
							// line up by position.
							if (exchange.equalsIgnoreCase("USE")) {
								String uscurrency = "CLIENT";

								String[] usdparams = new String[] {
										loginKey, 
										"" + side,
										"" + symbolText,
										"" + insType,
										"" + expDate,
										"" + strPrice,
										"" + optionT,
										"" + clientCode,
										price, 
										volume, 
										volumeRemaining,
										trigPrice, 
										discQty, 
										ioc, 
										procIndi, 
										settlerId,
										backOfficeId,
										mode.toString()+"",
										""+uscurrency,
										"" + isGTD,  
										rententionTime,
										"" + token.toString(),
										"" + nseToken.toString(),
										"" + booktype,
										lmobile };

								String[] usdkeys = new String[] { "LoginKey",
										"OEBuySellIndicator", "OESymbol", "OEInstrumentType",
										"OEExpiryDate", "OEStrikePrice","OEOptionType", 
										"USBackOfficeId", "OEPrice", "OEVolume",
										"OEVolumeRemaining", "OETriggerPrice",
										"OEDisclosedVolume", "IOC",	"OEProClientIndicator", 
										"OESettlor", "OEDestination", "OEMarket", 
										"OEIntuitionalClient", "GTC", "OEGoodTillDate", 
										"OEToken", "OENSEToken", "OEFIELD1", 
										"lMobileMode"			
								};
															
								orderRequest = new ServerRequest("AddOrder", usdkeys, usdparams,
										"POST", this.login);
								

							} else if (exchange.equalsIgnoreCase("NSE")) {
								
								/*
								 * OEFIELD1= "1" for RL "2" for SL 
								 */
								if (booktype == 1) {
									trigPrice = "";
								}
								// An SL book needs a trigger that is present and nonzero.
								if (booktype == 2 && (trigPrice.equals("") || trigPrice.equals(null) || trigPrice.equals("0"))) {
									showInfo("Invalid Trigger Price",
											"Please enter Trigger Price");
									return;
								}
								
								// Parsing catches zero written in other forms that the string test
								// misses. For example, "0.00" parses to 0 and is rejected.
								if (booktype == 2 && Double.parseDouble(trigPrice)==0) {
									showInfo("Invalid Trigger Price",
											"Please enter Trigger Price");
									return;
								}
								
							
								
								if (!mode.toString().equalsIgnoreCase("2")) {
									if (optionT.trim().equalsIgnoreCase("")) {
										optionT = "XX";
									}
								} else {
									optionT = "";
								}
								// A GTDate must be no earlier than now and no later than expiry.
								// expDate is in seconds, so it is multiplied by 1000 before it is
								// compared with milliseconds.
								if (retentionGroup.getSelectedIndex() == 2) {
									Date curDate = new java.util.Date();
									if (date.getTime() < curDate.getTime()
											|| Long.parseLong(expDate)*1000 < date.getTime()) {
										showInfo("Invalid Date",
												"Please enter valid Date.");
										return;
									}
								} 
								
								String[] nseparams = new String[] {
										loginKey,
										"" + side,
										"" + symbolText,
										"" + insType,
										"" + expDate,
										"" + strPrice,
										"" + optionT,
										"" + clientCode,
										"" + price, volume, 
										volumeRemaining,
										"" + trigPrice, 
										"" + discQty, 
										"" + ioc,
										procIndi, 
										settlerId,
										"" + backOfficeId,
										mode.toString()+"",
										"CLIENT",
										isGTD,
										rententionTime,
										"" + token.toString(),
										"" + nseToken.toString(),
										"" + booktype,
										"" + lmobile,
										clientName,
										"" };

								String[] nsekeys = new String[] { "LoginKey", "OEBuySellIndicator", 
										"OESymbol", "OEInstrumentType", "OEExpiryDate", "OEStrikePrice", 
										"OEOptionType", "USBackOfficeId", "OEPrice", "OEVolume", 
										"OEVolumeRemaining", "OETriggerPrice", "OEDisclosedVolume", 
										"IOC", "OEProClientIndicator", "OESettlor", "OEDestination", 
										"OEMarket", "OEIntuitionalClient", "GTC", "OEGoodTillDate", 
										"OEToken", "OENSEToken","OEFIELD1", "lMobileMode", "OENAME", 
										"OERemarks"};

								
								orderRequest = new ServerRequest("AddOrder", nsekeys, nseparams,
										"POST", this.login);
								
							} else {
								
								// Covers the remaining exchanges, such as MCX, NCDEX and GBOT.
								// This 22-entry set has no tokens and no book type.
								String[] mcxparams = new String[] {
										loginKey,
										"" + side,
										"" + symbolText,
										"" + insType,
										"" + expDate,
										"" + strPrice,
										"" + optionT,
										"" + clientCode,
										"" + price, volume, 
										volumeRemaining,
										"" + trigPrice, 
										"" + discQty, 
										"" + ioc,
										procIndi, 
										settlerId,
										"" + backOfficeId,
										mode.toString()+"",
										"CLIENT",
										isGTD,
										rententionTime,
										"" + lmobile };

								String[] mcxkeys = new String[] { "LoginKey", "OEBuySellIndicator", 
										"OESymbol", "OEInstrumentType", "OEExpiryDate", "OEStrikePrice", 
										"OEOptionType", "USBackOfficeId", "OEPrice", "OEVolume", 
										"OEVolumeRemaining", "OETriggerPrice", "OEDisclosedVolume", 
										"IOC", "OEProClientIndicator", "OESettlor", "OEDestination", 
										"OEMarket", "OEIntuitionalClient", "GTC", "OEGoodTillDate", 
										"lMobileMode"};
										
								orderRequest = new ServerRequest("AddOrder", mcxkeys, mcxparams,
										"POST", this.login);
							}
						} else {

							// Reached for BSE and NMCE. The book type goes under OEFIELD1, and a
							// fixed "-1" fills OENSEToken.
							String[] bseparams = new String[] {
									loginKey,
									"" + side,
									"" + symbolText,
									"" + insType,
									"" + expDate,
									"" + strPrice,
									"" + optionT,
									"" + clientCode,
									"" + price, volume, 
									volumeRemaining,
									"" + trigPrice, 
									"" + discQty, 
									"" + ioc,
									procIndi, 
									settlerId,
									"" + backOfficeId,
									mode.toString()+"",
									"CLIENT",
									isGTD,
									rententionTime,
									"" + booktype,
									"-1",
									"" + lmobile };

							String[] bsekeys = new String[] { "LoginKey", "OEBuySellIndicator", 
									"OESymbol", "OEInstrumentType", "OEExpiryDate", "OEStrikePrice", 
									"OEOptionType", "USBackOfficeId", "OEPrice", "OEVolume", 
									"OEVolumeRemaining", "OETriggerPrice", "OEDisclosedVolume", 
									"IOC", "OEProClientIndicator", "OESettlor", "OEDestination", 
									"OEMarket", "OEIntuitionalClient", "GTC", "OEGoodTillDate", 
									"OEFIELD1", "OENSEToken", "lMobileMode"};

							orderRequest = new ServerRequest("AddOrder", bsekeys, bseparams,
									"POST", this.login);
						}
					}
				}
				// Reached only once a branch has assigned orderRequest, because every failed check
				// returns first. The reply comes back through onResponse.
				orderRequest.execute(this);
			}
		}
	}

	public final void onResponse(ServerRequest httpReq) {

		// Only HTTP 200 is handled. Any other code leaves the current screen as it is, with no
		// message.
		int code = httpReq.getResponseCode();

		if (code == HttpConnection.HTTP_OK) {

			final StringBuffer response = httpReq.getResponseBody();

			// A leading '0' means success. The form is popped and the body is handed to
			// orderRequest.parseTable.
			if (response.charAt(0) == '0') {

				this.login.popScreen();
				orderRequest.parseTable(response.toString());

				try {
					orderPending = false;
				} catch (final Exception e) {
					System.out
							.println("Exception " + e + " Occured");
				}
			} else if (response.charAt(0) == '2') {

				orderPending = false;
				// Drops the first two and last two characters. For a 10-character body, characters
				// 2 through 7 are shown.
				showAlert("ORDER STATUS", response.toString()
						.substring(2, response.length() - 2));
				
			} else {

				orderPending = false;

				// For any other leading character, the message starts at character 2. If it
				// contains "java", only the trimmed piece at index 1 of ExchangeListLoader.split
				// on ":" is shown.
				if (response.toString().substring(2, response.length())
						.indexOf("java") != -1) {
					new ExchangeListLoader();
					showAlert("ALERT", ExchangeListLoader.split(response
							.toString().substring(2,
									response.length()), ":")[1].trim());
				} else {
					showAlert("ALERT", response.toString().substring(
							2, response.length()));
				}
			}
		}
	}
}
