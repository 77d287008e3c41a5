/*
 * Performs one HTTP exchange on a background thread. configure stores the URL, parameters, method
 * and login. execute shows a ConnectionProgressForm and starts the thread. run builds the
 * parameter string, sends it as a GET query or a POST body, reads the whole reply into
 * responseBody, and calls the listener's onResponse. Listeners then read getResponseCode and
 * getResponseBody and can split the body with parseTable. Call configure, or the five-argument
 * constructor, before execute.
 */
package com.mt.j2me.stocks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ServerRequest implements Runnable, CommandListener {

	private String				baseUrl			= AppConstants.serverAddress;
	private String				requestUrl;
	private String[]			paramNames;
	private String[]			paramValues;
	private String				method;
	private String[][]			parsedTable	= new String[0][0];
	private int					responseCode;
	private StringBuffer		responseBody;
	private ResponseListener	listener;
	private ConnectionProgressForm			timer		= null;
	/**
	 * These always come first. run appends each named parameter as "&name=value" without encoding,
	 * so LoginKey K gives "Thick Client=Y&compressed=N&LoginKey=K".
	 */
	private static String	defaultParams	= "Thick Client=Y&compressed=N";
	Login						login		= null;
	private Command				command	= null;
	private HttpConnection		connection	= null;
	private InputStream			inputStream	= null;
	private OutputStream	outputStream	= null;
	/**
	 * Set to false by execute and to true just before the listener is called.
	 */
	boolean					delivered	= false;
	private String requestName="";

	// Intantiate this object with all the required parameters, then call execute method to fetch
	// data.
	public ServerRequest() {
	}

	public ServerRequest( String urlName, String[] paramName, String[] paramValue, String action, Login log) {
		configure(urlName, paramName, paramValue,action,log);
	}

	public final void configure( String urlName, String[] paramName, String[] paramValue, String action, Login log) {
		requestName=urlName;
		// The URL is baseUrl, then the request name, then (for GET) "?" and the parameters, then
		// AppConstants.connectionSuffix.
		requestUrl = baseUrl + urlName;
		paramNames = paramName;
		paramValues = paramValue;
		method = action;
		login =log;
		timer = new ConnectionProgressForm(login, 500, this);
	}

	// Fetch data from the server
	// Argument: listener notified when the response has been read.
	public final void execute( ResponseListener resp) {

		// MobileOrderCodes requests get a progress form built with 600000 instead of 500.
		if(requestName.equalsIgnoreCase("MobileOrderCodes")){
		timer = new ConnectionProgressForm(login, 600000, this);
		}
		
		listener = resp;
		delivered = false;
		// The progress form goes up before the request thread starts, so a fast reply's screen
		// lands on top of it.
		timer.show();
		Thread t = new Thread(this);
		t.start();

	}

	public final void run() {
		StringBuffer urlBuffer = new StringBuffer(requestUrl);
		responseBody = new StringBuffer();
		StringBuffer paramList = new StringBuffer(defaultParams);
		for (int i = 0; i < paramNames.length; i++) {
			paramList.append("&").append(paramNames[i]).append("=")
					.append(paramValues[i]);
		}
		try {
			// Only the exact string "GET" selects GET; any other method, including "get", is sent
			// as POST.
			if ("GET".equals(method)) {
				urlBuffer.append("?").append(paramList).append(
						AppConstants.connectionSuffix);
				connection = (HttpConnection) Connector
						.open(urlBuffer.toString(), Connector.READ_WRITE);
				connection.setRequestMethod(HttpConnection.GET);
			} else {
				urlBuffer.append(AppConstants.connectionSuffix);
				connection = (HttpConnection) Connector.open(urlBuffer
						.toString());
				connection.setRequestMethod(HttpConnection.POST);
				// For POST the parameters go in the body, so the URL carries only the base, the
				// request name and the suffix.
				byte[] params = paramList.toString().getBytes();
				connection.setRequestProperty("User-Agent",
						"Profile/MIDP-2.0 Configuration/CLDC-1.0");
				connection.setRequestProperty("Accept_Language", "en-US");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				outputStream = connection.openOutputStream();
				outputStream.write(params);
			}
			// An IOException here is only printed. If inputStream is still null afterward, the
			// read loop below throws and the outer catch handles it.
			try {

				responseCode = connection.getResponseCode();
				inputStream = connection.openDataInputStream();
			} catch (IOException e) {

				System.out.println("IOE ===>" + e);
			}
			// Each byte is appended as one char, so multi-byte text is not decoded.
			for (int ch; (ch = inputStream.read()) != -1;) {
				responseBody.append((char) ch);
			}

			// The progress form stops before the listener runs, and onResponse runs on this
			// background thread.
			timer.stop();
			if (listener != null) {
				delivered = true;
				listener.onResponse(this);
			}

		} catch (Exception e) {
			// On any failure the progress form stops and one screen is popped; the listener is not
			// called.
			e.printStackTrace();
			timer.stop();
			login.popScreen();

		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
				if (connection != null)
					connection.close();
			} catch (Exception e2) {
			}
		}

	}

	public final void commandAction( Command c, Displayable d) {
		// A null command pops two screens.
		if (c == null) {
			login.popScreen();
			login.popScreen();
		}
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final StringBuffer getResponseBody() {
		return responseBody;
	}

	// Splits the response into a table: '~' separates rows, '|' separates cells.
	public final String[][] parseTable( String tableData) {
		int i = 0;
		int row = 1;
		int col = 1;
		int maxColumns = 0;
		String str = "";

		while (i < tableData.length()) {
			if (tableData.charAt(i) == '|') {
				i++;
				col++;
			} else if (tableData.charAt(i) == '~') {
				if (maxColumns < col)
					maxColumns = col;

				col = 0;
				row++;
				i++;
			} else
				i++;
		}
		if (maxColumns < col)
			maxColumns = col;
		// Both dimensions get one slot more than the counts.
		parsedTable = new String[row + 1][maxColumns + 1];
		int t = 0;
		row = 0;
		col = 0;
		try {
			while (t <= tableData.length() - 1) {
				if (tableData.charAt(t) == '~') {
					parsedTable[row][col] = str;
					str = "";
					t++;
					col = 0;
					row++;
				} else if (tableData.charAt(t) == '|') {
					parsedTable[row][col++] = str;
					t++;
					str = "";
				} else {
					str = str + new Character(tableData.charAt(t));
					// The last cell is stored here because no separator follows it; a trailing '|'
					// or '~' leaves nothing pending.
					if (t == tableData.length() - 1)
						parsedTable[row][col++] = str;
					t++;
				}
			}
		} catch (Exception e) {
			// An index error is printed, and the partly filled table is still returned.
			System.out.println(e);
		}
		return parsedTable;
	}
}
