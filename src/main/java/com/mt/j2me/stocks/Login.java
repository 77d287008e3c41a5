/*
 * Runs the login front end of a market-data client as a MIDlet: the constructor puts up a splash
 * screen, and initialize() reads the stored record, copies its settings into AppConstants, builds
 * the login form and shows it or the settings screen. Commands from that form either open other
 * screens or send a ServerRequest whose reply comes back through onResponse, which branches on the
 * first character of the reply body. Screens go through screenStack, so showScreen, popScreen,
 * replaceCurrent and showPending keep the display and the stack in step. initialize must run
 * before any of them because it creates both vectors. pauseApp and startApp stop and later restart
 * the shared ServerConnection stream.
 */
package com.mt.j2me.stocks;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Login extends MIDlet implements ResponseListener,
		CommandListener, ItemCommandListener {
	private Form loginForm;
	private Form oldVersionForm; // form showing the download option to old version users
	private Form compulsoryForm; // form showing version info and the compulsory download option
	private Form downloadForm;

	private Display display;

	private Command indicesCommand;
	private Command loginCommand;
	private Command niftyStreamingCommand;
	private Command sensexStreamingCommand;
	private Command top30Command;
	private Command top40Command;


	private Command helpCommand;
	private Command settingsCommand;
	private Command exitCommand;
	private Command forgotPasswordCommand;
	private TextField loginField;
	private TextField loginPasswordField;
	private TextField transPasswordField;

	private Command downloadCommand;
	private Command noCommand;
	private Command closeCommand = null;
	private Command backCommand = null;

	/**
	 * Set when onResponse shows a version or error reply; the next OK on an alert then pops the
	 * screen beneath the alert as well, and the No command clears it.
	 */
	private boolean pendingPop = false;

	protected ServerRequest request;
	/**
	 * Displayables in the order shown; the last element is the screen most recently set current
	 * through showScreen, replaceCurrent or showPending.
	 */
	Vector screenStack;
	private Command alertOkCommand = null;
	private Command exitAlertCommand = null;
	private Alert alert = null;

	/**
	 * Holds at most one screen through replacePending, for showPending to display later.
	 */
	protected Vector pendingScreens;
	/**
	 * Set by loadSettings when the record store returns an empty record.
	 */
	private boolean noStoredData = false;
	public String[][] parsedResponse; /* login response parsed by ServerRequest */

	/**
	 * Table parsed from a version reply: row 0 column 2 picks the download kind, column 3 gives
	 * the URL and column 4 the version text.
	 */
	private String[][] versionRows;

	private RecordStorage recordStorage;

	public String loginName;

	private String loginInit = "";

	private String loginPasswordInit = "";

	private String transPasswordInit = "";

	/**
	 * Scratch strings for loadSettings: rest holds the field being cut out, and storedTail holds
	 * whatever follows its delimiter.
	 */
	private String storedTail = "";
	private String serverAddress = "";
	private String broadcastAddress = "";
	private String rest = "";
	/**
	 * Number of logins read from storage, compared with the numeric app version in demo builds.
	 */
	private int trialCount = 0;
	/**
	 * Picks the connection suffix in initialize: 1 gives none, 0 the mds-public suffix, and any
	 * other value ";deviceside=false".
	 */
	private int connectionType = 1;
	private int streamMode = 2;

	/**
	 * Count written with the next record; raised to trialCount + 1 only when a demo login is
	 * allowed through.
	 */
	private int trialCountSaved = 0;
	private String token = "";

	private Image logoImage;
	private Canvas logoCanvas;

	/**
	 * Body of the last version reply, parsed again when the user declines the compulsory download.
	 */
	private StringBuffer responseBuffer = new StringBuffer();

	private ChoiceGroup rememberChoice;

	private StringItem copyrightItem;

	/**
	 * Public and only read in this class: startApp ignores every call while it is false.
	 */
	public boolean started = false;

	private Displayable splashScreen;

	/**
	 * Address handed to platformRequest by both Download commands; set from the hyperlink text or
	 * from the version reply.
	 */
	private String downloadUrl = "";

	// application activity control across pause/resume
	private Displayable pausedScreen;

	private boolean wasPaused = false;

	/**
	 * Records that pauseApp stopped a running ServerConnection, so startApp knows to restart it.
	 */
	private boolean resumeActivity = false;

	/**
	 * Only shows the splash screen and obtains the Display; the forms, the stacks and the settings
	 * are set up later by initialize().
	 */
	public Login() {
		if (!started) {
			splashScreen = new SplashScreen(this);
			display = Display.getDisplay(this);
			display.setCurrent(splashScreen);
		}
	}

	// without a stored server address the settings screen is shown first
	public final void showLoginForm() {
		if (serverAddress.equalsIgnoreCase("")) {
			new SettingsScreen(this);
			// The field then takes whatever address AppConstants holds, so a later call can show
			// the login form if that address is not empty.
			serverAddress = AppConstants.serverAddress;
		} else {
			showScreen(loginForm);
		}
	}

	/**
	 * Must run before any screen method, since it creates screenStack and pendingScreens. It loads
	 * the saved record first so that its fields seed both AppConstants and the text fields.
	 */
	public final void initialize() {

		logoCanvas = new LogoCanvas(this);

		int sw = logoCanvas.getWidth();
		int sh = logoCanvas.getHeight();

		// crop the logo
		try {
			logoImage = Image.createImage("/mt1.gif");

			if (logoImage != null) {
				// Cuts a 120 by 40 pixel region starting at (1,1) out of the logo; any exception,
				// such as a missing resource, is swallowed and leaves logoImage as it was.
				logoImage = Image.createImage(logoImage, 1, 1, 120, 40, 0);
			}

		}

		catch (Exception exception) {
		}

		screenStack = new Vector();
		pendingScreens = new Vector();

		recordStorage = new RecordStorage();

		loadSettings();

		// Stored settings replace the AppConstants defaults only where they are non-empty.
		if (!noStoredData) {
			if (!noStoredData) {
				if (!serverAddress.equalsIgnoreCase("")) {
					AppConstants.serverAddress = serverAddress;
				}

				if (!broadcastAddress.equalsIgnoreCase("")) {
					AppConstants.broadcastAddress = broadcastAddress;
				}

				if (serverAddress.equalsIgnoreCase("")) {
					// With no saved server, the broadcast path is appended to whatever
					// broadcastUrl already holds; otherwise the URL is rebuilt on the saved server
					// address.
					AppConstants.broadcastUrl += "BroadcastServlet?MODE=CONNECT&MAXTIMEOUT=600000&MESSAGECOUNT=";
				}

				else {
					AppConstants.broadcastUrl = serverAddress
							+ "BroadcastServlet?MODE=CONNECT&MAXTIMEOUT=600000&MESSAGECOUNT=";
				}

				AppConstants.connectionType = connectionType;

				if (connectionType == 1) {
					AppConstants.connectionSuffix = "";
				}

				else if (connectionType == 0) {
					AppConstants.connectionSuffix = ";deviceside=false;ConnectionType=mds-public";
				}

				else {
					AppConstants.connectionSuffix = ";deviceside=false";
				}

				AppConstants.streamMode = streamMode;
			}

			else
			{
				AppConstants.broadcastUrl = AppConstants.serverAddress
						+ "BroadcastServlet?MODE=CONNECT&MAXTIMEOUT=900000&MESSAGECOUNT=";
				AppConstants.connectionSuffix = "";
				saveCredentials();
			}
		}

		loginForm = new Form("Login");

		loginForm.setTitle("Login");

		// The fields start from the values loadSettings recovered, and each accepts at most 16
		// characters.
		loginField = new TextField("  Login :         ", loginInit,
				16, TextField.ANY);

		loginPasswordField = new TextField("  Login_Password : ",
				loginPasswordInit, 16, TextField.PASSWORD);

		transPasswordField = new TextField("  Trans_Password : ",
				transPasswordInit, 16, TextField.PASSWORD);

		indicesCommand = new Command("Indices", Command.OK, 2);

		loginCommand = new Command("Login", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 0);

		forgotPasswordCommand = new Command("Forget Password", Command.OK, 1);

		niftyStreamingCommand = new Command("Nifty Streaming", Command.OK, 1);
		sensexStreamingCommand = new Command("Sensex Streaming", Command.OK,
				1);
		settingsCommand = new Command("Settings", Command.OK, 2);
		helpCommand = new Command("Help", Command.OK, 3);
		
		
		top30Command= new Command("Top 30 SENSEX Scrips",Command.OK,3);
		
		top40Command= new Command("Top 40 SENSEX Scrips",Command.OK,4);
		
		loginForm.append(logoImage);
		loginForm.append(loginField);
		loginForm.append(loginPasswordField);
		loginForm.append(transPasswordField);

		rememberChoice = new ChoiceGroup("", Choice.MULTIPLE);
		rememberChoice.append("Remember Password", null);

		// Remember Password starts ticked; at login the number of ticked entries (0 or 1) becomes
		// the fourth argument to writeRecord.
		rememberChoice.setSelectedIndex(0, true);

		loginForm.append(rememberChoice);

		Spacer spacer1 = new Spacer(10, 10);
		loginForm.append(spacer1);

		copyrightItem = new StringItem(
				"",
				"Copyright(c) 2010. All Rights Reserved. Example Corp.");

		loginForm.append(copyrightItem);

		loginForm.addCommand(helpCommand);
		loginForm.addCommand(settingsCommand);
		loginForm.addCommand(loginCommand);
		loginForm.addCommand(indicesCommand);
		loginForm.addCommand(niftyStreamingCommand);
		loginForm.addCommand(sensexStreamingCommand);
		loginForm.addCommand(top30Command);
		loginForm.addCommand(top40Command);
		loginForm.addCommand(forgotPasswordCommand);
		loginForm.addCommand(exitCommand);

		loginForm.setCommandListener(this);

		AppConstants.midletVersion = getAppProperty("MIDlet-Version");
		// the packaged addresses stand only where no saved setting gives one
		if (serverAddress.equalsIgnoreCase("")) {
			AppConstants.serverAddress = getAppProperty("Server");
			AppConstants.broadcastUrl = getAppProperty("SAddress");
		}
		if (broadcastAddress.equalsIgnoreCase("")) {
			AppConstants.broadcastAddress = getAppProperty("Broadcast");
		}

		showLoginForm();
	}

	// saves the entered credentials together with the current settings
	public final void saveCredentials() {
		try {

			// Passes a fixed 1 where the login command passes the Remember Password count; storage
			// errors are only printed.
			recordStorage.writeRecord(loginField.getString(),
					loginPasswordField.getString(),
					transPasswordField.getString(), 1, trialCountSaved,
					AppConstants.connectionType, AppConstants.streamMode,
					AppConstants.serverAddress, AppConstants.broadcastAddress);

		} catch (Exception exception3) {
			System.out.println("Data Storage Exception in Login.java");
		}
	}
		// form showing the download option to old version users
		private void buildOldVersionForm() {

				oldVersionForm = new Form("Old Version");
				oldVersionForm.append("You are using older version. Please download the latest version from,");

				StringItem downloadHyperlink = new StringItem(
						"",
						"http://www.vendor.example/mobileapp", Item.HYPERLINK);
				oldVersionForm.append(downloadHyperlink);
				// The hyperlink text becomes the address that the item's Download command opens
				// through commandAction(Command, Item).
				downloadUrl = downloadHyperlink.getText();

				downloadHyperlink.setDefaultCommand(new Command("Download",
						Command.ITEM, 1));
				downloadHyperlink.setItemCommandListener(this);

				oldVersionForm.addCommand(exitCommand);
				oldVersionForm.setCommandListener(this);

		}

	/**
	 * The exact message "Old Version" shows the download form instead of an alert; any other text
	 * goes into a modal alert whose OK command is handled in commandAction.
	 */
	private void showAlert(String str) {
		if ("Old Version".equals(str)) {
			buildOldVersionForm();
			showScreen(oldVersionForm);
			return;
		}

		alert = new Alert("ALERT", str, null, null);
		alert.setTimeout(Alert.FOREVER);
		alertOkCommand = new Command("OK", Command.OK, 1);
		alert.addCommand(alertOkCommand);
		alert.setCommandListener(this);

		showScreen(alert);
	}

	/**
	 * Returns at once until started is set. After a pause it restores the saved screen and
	 * restarts the stream that pauseApp stopped; otherwise it unwinds to the bottom screen and
	 * shows the login or settings screen.
	 */
	public void startApp() {

		if (!started) {
			return;
		}

		if (wasPaused) {
			wasPaused = false;
			display.setCurrent(pausedScreen);

			if (resumeActivity) {
				ServerConnection.instance.start();
				resumeActivity = false;
			}

		} else {
			popAllScreens();
			showLoginForm();
		}
	}

	/**
	 * Stops a running stream by setting its finished flag and notes this for startApp; any
	 * exception, such as a null ServerConnection.instance, is ignored.
	 */
	public void pauseApp() {

		try {
			pausedScreen = display.getCurrent();
			wasPaused = true;

			if (!ServerConnection.instance.finished) {
				ServerConnection.instance.finished = true;

				resumeActivity = true;
			}
		}

		catch (Exception e) {
		}
	}

	/**
	 * Ignores the unconditional flag and only reports the MIDlet as destroyed.
	 */
	public void destroyApp(boolean flag) {
		try {
			notifyDestroyed();
		} catch (Exception exception6) {
		}
	}

	// record fields are separated by the storage delimiter; a "0|" prefix
	// means no credentials are stored
	private void loadSettings() {
		// Fields come in the fixed order login, login password, transaction password, trial count,
		// connection type, stream mode, server address, broadcast address. For example, with <d>
		// as the delimiter, "u<d>p<d>t<d>3<d>1<d>2<d>srv<d>bc" gives trialCount 3, connectionType
		// 1, streamMode 2, serverAddress "srv" and broadcastAddress "bc".
		try {
			recordStorage.open();
			loginInit = recordStorage.loadRecord();

			if (loginInit.equalsIgnoreCase("")) {
				noStoredData = true;
			}

			else {
				// Without the "0|" prefix, the three credential fields come first; with it they
				// are absent and the settings start at index 2.
				if (!((loginInit.substring(0, 2)).equalsIgnoreCase("0|"))) {
					// Each loop scans for the three-character delimiter, keeps the text before it
					// and moves the text after it into the next variable.
					for (int i = 0; i < loginInit.length(); i++) {
						token = loginInit.substring(i, i + 3);

						if (token.equalsIgnoreCase(recordStorage.delimiter)) {
							loginPasswordInit = loginInit.substring(i + 3,
									loginInit.length());
							loginInit = loginInit.substring(0, i);
							break;
						}
					}

					for (int i = 0; i < loginPasswordInit.length(); i++) {
						token = loginPasswordInit.substring(i, i + 3);

						if (token.equalsIgnoreCase(recordStorage.delimiter)) {
							storedTail = loginPasswordInit.substring(i + 3,
									loginPasswordInit.length());
							loginPasswordInit = loginPasswordInit.substring(0, i);
							break;
						}
					}

					rest = storedTail;

					for (int i = 0; i < rest.length(); i++) {
						token = rest.substring(i, i + 3);

						if (token.equalsIgnoreCase(recordStorage.delimiter)) {
							storedTail = rest.substring(i + 3, rest.length());
							rest = rest.substring(0, i);
							break;
						}
					}

					transPasswordInit = rest;
					rest = storedTail;
				} else {

					rest = loginInit.substring(2, loginInit.length());
					loginInit = "";
				}

				for (int i = 0; i < rest.length(); i++) {
					token = rest.substring(i, i + 3);

					if (token.equalsIgnoreCase(recordStorage.delimiter)) {
						storedTail = rest.substring(i + 3, rest.length());
						rest = rest.substring(0, i);
						break;
					}
				}

				// A non-numeric field, or a scan that runs past the end, throws; the empty catch
				// then keeps the values already set and the defaults for the rest.
				trialCount = Integer.parseInt(rest);
				rest = storedTail;

				for (int i = 0; i < rest.length(); i++) {
					token = rest.substring(i, i + 3);

					if (token.equalsIgnoreCase(recordStorage.delimiter)) {
						storedTail = rest.substring(i + 3, rest.length());
						rest = rest.substring(0, i);
						break;
					}
				}

				connectionType = Integer.parseInt(rest);
				rest = storedTail;

				for (int i = 0; i < rest.length(); i++) {
					token = rest.substring(i, i + 3);

					if (token.equalsIgnoreCase(recordStorage.delimiter)) {
						storedTail = rest.substring(i + 3, rest.length());
						rest = rest.substring(0, i);
						break;
					}
				}

				streamMode = Integer.parseInt(rest);
				rest = storedTail;

				for (int i = 0; i < rest.length(); i++) {
					token = rest.substring(i, i + 3);

					if (token.equalsIgnoreCase(recordStorage.delimiter)) {
						storedTail = rest.substring(i + 3, rest.length());
						rest = rest.substring(0, i);
						break;
					}
				}

				serverAddress = rest;
				// Everything after the last delimiter found becomes the broadcast address.
				broadcastAddress = storedTail;

			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Treats every item command the same, whichever command it is: it asks the platform to open
	 * downloadUrl, unwinds the stack and exits.
	 */
	public void commandAction(Command command, Item item) {
		
			try {

				platformRequest(downloadUrl);
				
				popAllScreens();
				notifyDestroyed();

			}

			catch (Exception e) {

			}

		
	}

	/**
	 * Dispatches by reference equality against the command fields; commands not matched here have
	 * no effect.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command != null && command != null) {
			if (command == exitAlertCommand) {
				notifyDestroyed();
			} else if (command == alertOkCommand) {

				// if a pop is pending, pop this screen and the next one
				popScreen();
				if (pendingPop) {
					pendingPop = false;
					popScreen();
				}
			}

			else if (command == forgotPasswordCommand) {

				// Each of these branches passes a request code and parallel key and value arrays
				// to a new screen object.
				String[] ParamKey = { "MWID", "LoginKey" };
				String[] ParamValue = { "2", "YOUR_LOGIN_KEY" };

				String url = "40";

				new ForgotPasswordScreen(url, ParamKey, ParamValue, this);

			} else if (command == niftyStreamingCommand) {

				String[] ParamKey = { "MWID", "LoginKey" };
				String[] ParamValue = { "2", "YOUR_LOGIN_KEY" };

				String url = "40";

				new MarketWatchScreen2(url, ParamKey, ParamValue, this);

			} else if (command == sensexStreamingCommand) {

				String[] ParamKey = { "MWID", "LoginKey" };
				String[] ParamValue = { "50", "YOUR_LOGIN_KEY" };

				String url = "2";

				new MarketWatchScreen2(url, ParamKey, ParamValue, this);
			}
			
			else if (command == top30Command) {

				String[] ParamKey = { "MWID", "LoginKey" };
				String[] ParamValue = { "51", "YOUR_LOGIN_KEY" };

				String url = "2";

				new MarketWatchScreen2(url, ParamKey, ParamValue, this);
			}
			
			else if (command == top40Command) {

				String[] ParamKey = { "MWID", "LoginKey" };
				String[] ParamValue = { "52", "YOUR_LOGIN_KEY" };

				String url = "2";

				new MarketWatchScreen2(url, ParamKey, ParamValue, this);
			}
			
			else if (command == exitCommand) {

				notifyDestroyed();

			}

			else if (command == loginCommand) {

				// demo builds: any version not starting with "00" is the
				// number of allowed logins
				boolean demoMode = false;

				 if (AppConstants.appVersion.startsWith("00"))
				{
					demoMode = false;
				}

				 else if (trialCount >= Integer
						.parseInt(AppConstants.appVersion)) {
					demoMode = true;
				} else {
					trialCountSaved = trialCount + 1;
					demoMode = false;
				}

				if (demoMode) {
					String temp = "Demo Version Expired. Please contact your Administrator";

					alert = new Alert("ALERT", temp, null, null);
					alert.setTimeout(Alert.FOREVER);
					exitAlertCommand = new Command("Exit", Command.OK, 1);
					alert.addCommand(exitAlertCommand);
					alert.setCommandListener(this);
					showScreen(alert);
				}

				else if (
						(loginField.getString()).trim().length() == 0)
				
				{
					showAlert("Please enter a login ID.");
				} else if (
						(loginPasswordField.getString()).trim().length() == 0)
				
				{
					showAlert("Please enter a password.");
				}
				
				else {

					try {

						boolean save[] = new boolean[rememberChoice.size()];
						int selected = rememberChoice.getSelectedFlags(save);

						recordStorage.writeRecord(loginField.getString(),
								loginPasswordField.getString(),
								transPasswordField.getString(), selected,
								trialCountSaved, AppConstants.connectionType,
								AppConstants.streamMode, AppConstants.serverAddress,
								AppConstants.broadcastAddress);

						recordStorage.loadRecord();

					} catch (Exception exception10) {
						System.out
								.println("Data Storage Exception in Login.java");
					}

					String[] ParamKey = { "USLOGINID", "USPassword",
							"USTransactionPassword", "mobileVersionNumber",
							"JMCP", "WEB" };
					String[] ParamValue = { (loginField.getString()),
							(loginPasswordField.getString()),
							(transPasswordField.getString()),
							AppConstants.midletVersion, "Y", "Y" };

	                   // The reply comes back through onResponse, because this object is passed as
	                   // the listener.
	                   request = new ServerRequest("LoginServlet", ParamKey,  ParamValue, "POST", this);
					request.execute(this);
				}
			}

			else if (command == indicesCommand) {

				String[] ParamKey = { "USLOGINID", "USPassword" };
				// Indices are requested with empty credentials, so this works before any login.
				String[] ParamValue = { "", "" };

				request = new ServerRequest("GetIndicesDetails", ParamKey,
						ParamValue, "POST", this);
				request.execute(this);
			}

			else if (command == downloadCommand) {
				// Does the same as the hyperlink's item command: opens downloadUrl, unwinds the
				// stack and exits.
				try {
					platformRequest(downloadUrl);
					popAllScreens();
					notifyDestroyed();
				} catch (Exception e) {
				}
			}
		}
		
		if (command == settingsCommand) {
			new SettingsScreen(this);
		}

		if (command == helpCommand) {
			new HelpScreen(this);
		}

		// declining the compulsory download continues with the stored login response; the
		// version reply's pending pop is not for the alert shown over the menu
		if (command == noCommand) {
			pendingPop = false;

			// Reuses the last ServerRequest only for parseTable; responseBuffer must already hold
			// the version reply.
			parsedResponse = request
					.parseTable(responseBuffer.toString());

			// A code of 14, 15 or 16 in row 5 column 0 shows column 1 in an alert: text starting
			// with "Change" goes over the main menu, any other text over the reset-password
			// screen.
			if ((parsedResponse).length > 5
					&& ((parsedResponse)[5][0].toString().equals("14")
							|| (parsedResponse)[5][0].toString().equals("15") || (parsedResponse)[5][0]
							.toString().equals("16"))) {

				if ((parsedResponse)[5][1].startsWith("Change")) {
					// Screen parameters are taken from row 3 column 0, then row 1 column 1, then
					// row 1 column 0.
					String[] param = { (parsedResponse)[3][0],
							(parsedResponse)[1][1], (parsedResponse)[1][0], };

					new MainMenu(param, this, request,
							loginPasswordField.getString());
					showAlert((parsedResponse)[5][1]);
					return;
				} else {
					String[] param = { (parsedResponse)[3][0],
							(parsedResponse)[1][1], (parsedResponse)[1][0], };

					new ResetPasswordScreen(param, this,
							loginPasswordField.getString());
					showAlert((parsedResponse)[5][1]);
					return;
				}
			} else {
				String[] param = { (parsedResponse)[3][0],
						(parsedResponse)[1][1], (parsedResponse)[1][0], };

				new MainMenu(param, this, request,
						loginPasswordField.getString());
			}
		}

	}

	/**
	 * Only replies with HTTP status 200 are handled. The first character of the body selects the
	 * branch: '0' a login result, '3' indices, '2' a version check, and anything else a message
	 * shown in an alert.
	 */
	public final void onResponse(ServerRequest serverrequest) {

		if (serverrequest.getResponseCode() == 200) {
			StringBuffer response;

			if ((response = serverrequest.getResponseBody())
					.charAt(0) == '0')

			{

				loginName = loginField.getString();

				parsedResponse = request.parseTable(response.toString());

				// Same branching as the No command, which replays it from responseBuffer.
				if ((parsedResponse).length > 5
						&& ((parsedResponse)[5][0].toString().equals("14")
								|| (parsedResponse)[5][0].toString().equals(
										"15") || (parsedResponse)[5][0]
								.toString().equals("16"))) {

					if ((parsedResponse)[5][1].startsWith("Change")) {
						String[] param = { (parsedResponse)[3][0],
								(parsedResponse)[1][1], (parsedResponse)[1][0], };

					
						new MainMenu(param, this, request,
								loginPasswordField.getString());
						showAlert((parsedResponse)[5][1]);

					} else {
						String[] param = { (parsedResponse)[3][0],
								(parsedResponse)[1][1], (parsedResponse)[1][0], };

						new ResetPasswordScreen(param, this,
								loginPasswordField.getString());
						showAlert((parsedResponse)[5][1]);
					}
				} else {
					String[] param = { (parsedResponse)[3][0],
							(parsedResponse)[1][1], (parsedResponse)[1][0], };

					new MainMenu(param, this, request,
							loginPasswordField.getString());

				}
			}

			else if (response.charAt(0) == '3') {
				parsedResponse = request.parseTable(response.toString());

				new IndiceDetailsScreen(parsedResponse, this);

			}

			else if (response.charAt(0) == '2') {
				// version response: "1" offers an optional download,
				// "0" a compulsory one

				responseBuffer = response; // kept for the No command
				pendingPop = true;

				String resFromServer = response.toString();
				// Drops two characters at each end before parsing; for example, a 10-character
				// body keeps characters 2 to 7.
				resFromServer = resFromServer.substring(2, response.length()-2);
				
				versionRows = request.parseTable(resFromServer);

				if ((versionRows[0][2].toString()).equals("1"))
				{

					downloadUrl = versionRows[0][3];
					String tempURL = downloadUrl, tempVersion = versionRows[0][4];

					downloadForm = new Form("Download New Version");
					downloadForm.append(tempVersion + " ");

					StringItem downloadHyperlink = new StringItem("", tempURL,
							Item.HYPERLINK);
					downloadForm.append(downloadHyperlink);

					
					// This Download is a screen command handled in commandAction(Command,
					// Displayable); the form offers only Exit besides it.
					downloadCommand = new Command("Download", Command.CANCEL, 2);

					downloadForm.addCommand(exitCommand);
					downloadForm.addCommand(downloadCommand);
					downloadForm.setCommandListener(this);

					showScreen(downloadForm);

				} else if ((versionRows[0][2].toString()).equals("0"))
				{

					downloadUrl = versionRows[0][3].toString();
					String tempURL = downloadUrl,
							tempVersion = versionRows[0][4].toString();

					compulsoryForm = new Form("Compulsory Download");
					compulsoryForm.append(tempVersion);

					StringItem downloadHyperlink = new StringItem("", tempURL,
							Item.HYPERLINK);
					compulsoryForm.append(downloadHyperlink);

					compulsoryForm.append("Would you like download it now?");

					downloadHyperlink.setDefaultCommand(new Command("Download",
							Command.ITEM, 1));
					// No lets the user continue past the compulsory form without downloading, and
					// the hyperlink's Download starts the download.
					noCommand = new Command("No", Command.CANCEL, 2);
					compulsoryForm.addCommand(noCommand);
					downloadHyperlink.setItemCommandListener(this);

					compulsoryForm.setCommandListener(this);

					showScreen(compulsoryForm);

				}

				else if ("Old Version".equals(resFromServer)) {
					buildOldVersionForm();
					showScreen(oldVersionForm);
				} else {
					alert = new Alert("ALERT", resFromServer, null, null);
					alert.setTimeout(Alert.FOREVER);
					alertOkCommand = new Command("OK", Command.OK, 1);
					alert.addCommand(alertOkCommand);
					alert.setCommandListener(this);
					showScreen(alert);
				}

			}

			else
			{
				// Other replies are trimmed the same way and shown through showAlert, whose OK
				// then pops one more screen.
				pendingPop = true;
				showAlert(response.toString().substring(2, response.length()-2));

			}

		}
	}

	/**
	 * Returns the top of the stack and throws when the stack is empty.
	 */
	public final Displayable currentScreen() {
		return (Displayable) screenStack.elementAt(screenStack.size() - 1);
	}

	/**
	 * Screen arguments resolve to this overload and other Displayables to the next one; both push
	 * the screen and then make it current.
	 */
	public final void showScreen(Screen screen) {
		screenStack.addElement(screen);
		display.setCurrent((Screen) screenStack.elementAt(screenStack.size()
				- 1));
	}

	public final void showScreen(Displayable displayable) {
		screenStack.addElement(displayable);
		display.setCurrent((Displayable) screenStack.elementAt(screenStack
				.size() - 1));
		Displayable displayable1;
		displayable1 = (Displayable) screenStack.elementAt(screenStack.size()
				- 1);
	}

	// keeps at most one pending screen
	public final void replacePending(Displayable displayable) {
		if (pendingScreens.size() > 0) {
			// Example: with screen A pending, replacePending(B) leaves only B.
			pendingScreens.removeElementAt(0);
		}
		pendingScreens.addElement(displayable);
	}

	public final boolean hasPendingScreens() {
		if (pendingScreens.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Swaps the top entry without growing the stack, so the stack must not be empty.
	 */
	public final void replaceCurrent(Displayable displayable) {
		display.setCurrent(displayable);
		screenStack.removeElementAt(screenStack.size() - 1);
		screenStack.addElement(displayable);
	}

	/**
	 * Shows and pushes the pending screen but leaves it in pendingScreens, so hasPendingScreens
	 * stays true afterwards.
	 */
	public final void showPending() {
		display.setCurrent((Displayable) pendingScreens.elementAt(0));
		screenStack.addElement(pendingScreens.elementAt(0));
	}

	/**
	 * Needs at least two entries, since it shows the new top after removing one.
	 */
	public final void popScreen() {
		screenStack.removeElementAt(screenStack.size() - 1);
		display.setCurrent((Displayable) screenStack.elementAt(screenStack
				.size() - 1));
	}

	// true while a market-watch stream is still running
	public final boolean isConnecting() {
		return ServerConnection.instance != null
				&& !ServerConnection.instance.finished;
	}

	public final void cancelConnect() {
		// Only sets the shared finished flag; unlike isConnecting, it does not check for null.
		ServerConnection.instance.finished = true;
	}

	/**
	 * Pops until only the bottom screen remains and shows it, re-reading the size on each pass;
	 * for example, a stack of four ends with one after three pops.
	 */
	public final void popAllScreens() {
		if (screenStack.size() > 1) {
			for (int i = screenStack.size(); i > 1; i = screenStack.size()) {
				popScreen();
			}
		}
	}
}
