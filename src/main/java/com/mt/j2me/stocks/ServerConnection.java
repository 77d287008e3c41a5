package com.mt.j2me.stocks;

import com.mt.j2me.stocks.callback.Listener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * One connection thread for the client. AppConstants.streamMode picks the mode: socketMode (1)
 * streams over a socket, and httpMode (2) opens one HTTP GET per sent message.
 */
public final class ServerConnection implements Runnable, CommandListener {
	/** The instance of the client connection. */
	public static ServerConnection instance;

	/** The connection to the server. */
	private SocketConnection socket = null;

	/** Thread to run the connection on. */
	private Thread thread = null;

	/** Data input from server. */
	private InputStream socketIn = null;

	/** Data output to the server. */
	private OutputStream socketOut = null;

	/** The socket address of the quote stream. */
	private String broadcastAddress = AppConstants.broadcastAddress;

	/** Listeners that messages received from the server are dispatched to. */
	private Vector listeners = null;

	/** The state of the connection to the server. */
	private boolean connected = false;

	/** Displays for server responses. */
	private Alert alert = null;

	/** Dismisses the error alert. */
	private Command okCommand = null;

	/** The client. */
	private Login parent;

	/** Whether the connection loop has to stop. */
	public boolean finished;

	/** Messages that are to be sent to the server. */
	private Vector pending;

	/** Broadcast messages received from the server. */
	private Vector broadcasts;

	private StringBuffer requestBuffer;

	private int socketMode = 1;

	private int httpMode = 2;

	private HttpConnection httpConn = null;

	private volatile InputStream httpIn = null;

	private OutputStream httpOut = null;

	private String broadcastUrl;

	/**
	 * Creates the instance of the server connection.
	 * 
	 * @param parent
	 *            The client.
	 */
	public ServerConnection(final Login parent) {
		ServerConnection.instance = this;
		this.parent = parent;
		this.listeners = new Vector();
		this.pending = new Vector();
		this.broadcasts = new Vector();
		this.broadcastUrl = AppConstants.broadcastUrl;
	}

	/**
	 * Adds a class to be send messages received from the server.
	 * 
	 * @param listener
	 *            The class to send messages to.
	 */
	public final void addListener(final Listener listener) {
		this.listeners.addElement(listener);
	}

	/** Removes last listener added. */
	public final void removeListener() {
		if (this.listeners.size() > 0) {
			this.listeners
					.removeElementAt((this.listeners.size() - 1));
		}
		if (this.listeners.size() == 0) {
			this.finished = true;
		}
	}

	/** Starts the server connection running. */
	public final void start() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Called in the ServerConnection´s thread. Connects to the server, sends
	 * pending messages and reads messages from the server until finished.
	 */

	public final void run() {

		// Resetting finished lets start() run the loop again after an earlier stop.
		this.finished = false;
		try {
			while (!this.finished) {
				
				if (!this.connected) {
					// Socket mode connects here. HTTP mode instead has each listener start its own
					// request through onStart().
					if (AppConstants.streamMode == this.socketMode) {
						this.openSocket();
					} else {
						this.pollListeners();
					}
				}
				if (this.connected) {
					// Send Messages
					while (this.pending.size() > 0) {
						// A message leaves the queue only after it has been written and flushed,
						// so queued messages go out in order.
						String message = (String) this.pending
								.elementAt(0);
						this.socketOut.write(message.getBytes());
						this.socketOut.flush();
						this.pending.removeElementAt(0);
					}
					readLoop();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			this.disconnect();
		}
	}

	/** Opens the socket connection and notifies the listeners. */
	private void openSocket()  {
		    try {			    
		     
			    // The socket address is broadcastAddress followed by connectionSuffix.
		      this.socket = (SocketConnection) Connector.open(this.broadcastAddress+AppConstants.connectionSuffix,Connector.READ_WRITE);
				this.socket.setSocketOption(SocketConnection.KEEPALIVE,100);			

			this.socketIn = this.socket.openInputStream();
			this.socketOut = this.socket.openOutputStream();
			this.connected = true;
			for (int i = 0; i < this.listeners.size(); ++i) {
				((Listener) this.listeners
						.elementAt(i)).onStart();
			}
		    }
		    catch (java.lang.SecurityException se) {
		      System.out.println("Error in connect");
		      
		      this.finished=true;
		    }
		    
		    catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/** Percent-encodes the characters that may not stand in the request URL. */
	private static String encodeUrl(String url) {
		String newUrl = "";
		for (int i = 0; i < url.length(); ++i) {
			if (url.charAt(i) == '<') {
				newUrl = new StringBuffer().append(newUrl).append("%3C")
						.toString();
			} else if (url.charAt(i) == '>') {
				newUrl = new StringBuffer().append(newUrl).append("%3E")
						.toString();
			} else if (url.charAt(i) == ' ') {
				newUrl = new StringBuffer().append(newUrl).append("%20")
						.toString();
			} else if (url.charAt(i) == '~') {
				newUrl = new StringBuffer().append(newUrl).append("%7E")
						.toString();
			} else if (url.charAt(i) == '^') {
				newUrl = new StringBuffer().append(newUrl).append("%5E")
						.toString();
			} else if (url.charAt(i) == '\"') {
				newUrl = new StringBuffer().append(newUrl).append("%22")
						.toString();
			} else if (url.charAt(i) == '|') {
				newUrl = new StringBuffer().append(newUrl).append("%7C")
						.toString();

			} else {
				newUrl = new StringBuffer().append(newUrl)
						.append(url.charAt(i)).toString();
			}

		}

		return newUrl;
	}

	/**
	 * In socket mode, writes at once when connected and otherwise queues for run(). In HTTP mode,
	 * the URL is broadcastUrl + messageCount + message + connectionSuffix. messageCount is reset
	 * to 0 once the connection opens, so a nonzero count goes with one request only. The reply is
	 * read later by readLoop() from httpIn; the lock is held until the reply is there, and the
	 * connection counts as connected only then.
	 */
	public final synchronized void send(final String message) {
		if (AppConstants.streamMode == this.socketMode) {
			if (this.connected) {
				try {
					this.socketOut.write(message.getBytes());

					this.socketOut.flush();
				} catch (Exception e) {
					e.printStackTrace();
					this.disconnect();
				}
			} else {
				this.pending.addElement(message);
			}
		} else {

			try {
				this.requestBuffer = new StringBuffer();
				this.requestBuffer.append(this.broadcastUrl);
				this.requestBuffer.append(AppConstants.messageCount);
				this.requestBuffer.append(message).append(AppConstants.connectionSuffix);
				
				httpConn = (HttpConnection) Connector
						.open(encodeUrl(this.requestBuffer.toString()));
				
				httpConn.setRequestMethod(HttpConnection.GET);

				AppConstants.messageCount = 0;

				httpIn = httpConn.openDataInputStream();
				connected = true;

			} catch (Exception e) {
				System.out.println("Exception in sendData()---> " + e);
				disconnect();
			}
		}

	}

	

	private void readLoop() {
		char[] buffer = new char[1030];
		int nextChar = 0;
		int charCounter = 0;
		try {
			while ((nextChar != -1) && !this.finished) {
				if ((AppConstants.streamMode == this.socketMode)
						&& (this.socketIn != null)) {
					nextChar = this.socketIn.read();
				}
				if ((AppConstants.streamMode == this.httpMode)
						&& (httpIn != null)) {
					InputStream in = this.httpIn;
					nextChar = in.read();
					// a reply that send() has replaced, or is replacing (it holds the lock until the
					// newer reply is httpIn), ends alone: it is closed and the newer reply is read on
					if (nextChar == -1) {
						synchronized (this) {
							if (in != this.httpIn) {
								in.close();
								nextChar = 0;
								continue;
							}
						}
					}
				}
				// A line longer than 1025 characters restarts the buffer and delivers only its
				// tail. For example, an 1100-character line delivers its last 75 characters.
				if (charCounter > 1024) {
					charCounter = 0;
				}

				buffer[charCounter++] = (char) nextChar;

				if (nextChar == '\n') {
					String message = new String(buffer, 0, charCounter);
					// Lines starting "57" or "58" are broadcasts. The first '~' token of the
					// fourth '|' field is queued. Only the head of the queue is shown at once, and
					// the rest follow as each alert is dismissed. Broadcasts are still passed to
					// the listeners.
					if (message.substring(0, 2).equals("57")
							|| message.substring(0, 2).equals("58")) {
						String[] messageFields = ServerConnection
								.splitPipe(message);
						String[] messageBody = ServerConnection
								.splitTilde(messageFields[3]);
						this.broadcasts.addElement(messageBody[0]);
						if (this.broadcasts.size() == 1) {
							this.showBroadcast(this.broadcasts
									.elementAt(0).toString());
						}
					}

					// Process the message
					if (this.listeners.size() > 0) {
						int i = 0;
						// A listener that throws stops delivery of this line to later listeners,
						// but reading continues.
						try {
							for (; i < this.listeners.size(); ++i) {
								((Listener) this.listeners
										.elementAt(i)).showMessage(message);
							}
						} catch (Exception e) {

						}
					}
					charCounter = 0;
				}
			}
		} catch (Exception e) {
			// The alert text depends on the start of the buffer, which holds the most recent line
			// received.
			String message1 = new String(buffer, 0, buffer.length);
			e.printStackTrace();
			if (message1.substring(0, 2).equals("99")) {
				this.showAlert("The user has logged in from elsewhere");
			} else if (message1.substring(0, 1).equals("1")) {
				this.showAlert(message1.toString().substring(2,
						message1.length() - 2));
			} else if (!message1.substring(0, 1).equals("1")
					&& !message1.substring(0, 2).equals("99")) {
				this.showAlert("Connection is not getting establish .Please login and try again");
			}
		} finally {
			this.disconnect();
		}
	}

	/**
	 * Displays an error to the user.
	 * 
	 * @param message
	 *            The error to display.
	 */
	private void showAlert(final String message) {
		this.alert = new Alert("ALERT", message, null, AlertType.INFO);
		this.alert.setTimeout(Alert.FOREVER);
		this.okCommand = new Command("OK", Command.OK, 1);
		this.alert.addCommand(this.okCommand);
		this.alert.setCommandListener(this);
		this.parent.showScreen(this.alert);
	}

	private Command broadcastOkCommand = null;

	/**
	 * Displays an update to the user.
	 * 
	 * @param message
	 *            The message to display.
	 */
	private void showBroadcast(final String message) {
		this.alert = new Alert("Broadcast Message", message, null,
				AlertType.INFO);
		this.alert.setTimeout(Alert.FOREVER);
		this.broadcastOkCommand = new Command("OK", Command.OK, 1);
		this.alert.addCommand(this.broadcastOkCommand);
		this.alert.setCommandListener(this);
		this.parent.showScreen(this.alert);
	}

	/**
	 * Handles events received in the client user interface.
	 * 
	 * @param command
	 *            The command the user has entered.
	 * @param displayable
	 *            The display the command has been entered on.
	 */
	public final void commandAction(final Command command,
			final Displayable displayable) {
		if (command == this.okCommand) {
			this.parent.popScreen();
		}
		// Removes the broadcast on screen before showing the next one, so the head of the queue is
		// always the one displayed. An open order book is rebuilt after dismissal.
		if (command == this.broadcastOkCommand) {
			if (this.broadcasts.size() > 0) {
				this.parent.popScreen();
				if (OrderBookScreen.screenActive) {
					this.parent.popScreen();
					new OrderBookScreen(this.parent.parsedResponse[1][0], this.parent.parsedResponse[1][1],
							this.parent, this.parent.request);
				}
			}
			if (this.broadcasts.size() > 0) {
				this.broadcasts.removeElementAt(0);
			}
			if (this.broadcasts.size() > 0) {
				this.showBroadcast(this.broadcasts.elementAt(0).toString());
			}
		}
	}

	/**
	 * HTTP polling of listeners.
	 */
	private void pollListeners() {

		try {

			for (int i = 0; i < this.listeners.size(); ++i) {
				
				// Every listener here must be a MarketWatchScreen. Ones with an empty key are not
				// started.
				if (!((MarketWatchScreen) this.listeners.elementAt(i)).getStreamKeys().equals(
						"")) {
					((Listener) this.listeners
							.elementAt(i)).onStart();
				}
			}
		} catch (java.lang.SecurityException se) {
			this.finished = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disconects from the server.
	 */
	private void disconnect() {
		try {
			if (this.socketIn != null) {
				this.socketIn.close();
				this.socketIn = null;
			}
			if (this.socketOut != null) {
				this.socketOut.close();
			}
			if (this.socket != null) {
				this.socket.close();
			}
			if (this.httpIn != null) {
				this.httpIn.close();
			}

			if (this.httpConn != null) {
				this.httpConn.close();
			}

			this.connected = false;

			for (int i = 0; i < this.listeners.size(); ++i) {
				((Listener) this.listeners
						.elementAt(i)).onStop();
			}
			this.finished = true;
		} catch (IOException ioe) {
			System.out.println("Exception in disconnect--> " + ioe);
		}
	}

	/** Splits the text at each '~'. */
	private static String[] splitTilde(String original) {
		int tokenCount = 0;
		String buffer = "";

		for (int i = 0; i < original.length(); ++i) {
			if (original.charAt(i) == '~') {
				++tokenCount;
			}
		}

		String[] stringTokens = new String[tokenCount + 1];
		int currentIndex = 0;

		for (int i = 0; i < original.length();) {
			if (original.charAt(i) == '~') {
				stringTokens[currentIndex++] = buffer;
				buffer = "";

			} else {
				buffer = new StringBuffer().append(buffer)
						.append(new Character(original.charAt(i))).toString();

				if (i == original.length() - 1) {
					stringTokens[currentIndex++] = buffer;

				}
			}
			++i;
		}
		return stringTokens;

	}

	/** Splits the text at each '|'. */
	private static String[] splitPipe(String original) {
		int tokenCount = 0;
		String buffer = "";

		for (int i = 0; i < original.length(); ++i) {
			if (original.charAt(i) == '|') {
				++tokenCount;
			}
		}

		String[] stringTokens = new String[tokenCount + 1];
		int currentIndex = 0;

		for (int i = 0; i < original.length();) {
			if (original.charAt(i) == '|') {
				stringTokens[currentIndex++] = buffer;

				buffer = "";

			} else {
				buffer = new StringBuffer().append(buffer)
						.append(new Character(original.charAt(i))).toString();

				if (i == original.length() - 1) {
					stringTokens[currentIndex++] = buffer;

				}
			}
			++i;
		}
		return stringTokens;

	}
	
	

}
