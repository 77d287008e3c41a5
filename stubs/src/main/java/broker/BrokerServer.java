/*
 * Stands in for the broker's trading server, which cannot be had: a small working replacement
 * that serves the MIDlet's requests from its own state (see Market). Not the broker's code.
 */
package broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The HTTP listener for the MIDlet's requests (the JAD's Server, and SAddress's BroadcastServlet)
 * and the socket listener of the quote stream (Broadcast), on 127.0.0.1. A request is
 * POST Server + name with the form "Thick Client=Y&compressed=N&NAME=VALUE...", values not
 * encoded; anything after ';' in the name (a device's connection suffix) is ignored.
 */
public final class BrokerServer {

	/** How often a stream sends its updates. */
	static final long STREAM_MILLIS = 500;

	private final HttpServer http;
	private final ServerSocket streams;
	private final Market market;
	/** The newest BroadcastServlet stream of each key: an older one ends when a newer starts. */
	private final Map<String, Stream> httpStreams = new ConcurrentHashMap<>();
	private volatile boolean running = true;

	private BrokerServer(Market market, int httpPort, int streamPort) throws IOException {
		this.market = market;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		streams = new ServerSocket(streamPort, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts the server on the given ports (0 picks a free one) with the seed data file. */
	public static BrokerServer start(int httpPort, int streamPort, String seedFile) throws IOException {
		BrokerServer server = new BrokerServer(new Market(seedFile), httpPort, streamPort);
		server.http.start();
		server.market.startClock();
		Thread accept = new Thread(server::acceptStreams, "stream listener");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int streamPort() {
		return streams.getLocalPort();
	}

	private void acceptStreams() {
		while (running) {
			try {
				Socket socket = streams.accept();
				Stream stream = new Stream(market);
				Thread reader = new Thread(() -> readLines(socket, stream), "stream reader");
				reader.setDaemon(true);
				reader.start();
				Thread writer = new Thread(() -> {
					try {
						writeTicks(socket.getOutputStream(), stream, () -> !socket.isClosed());
					} catch (IOException e) {
						// the MIDlet closed the connection
					}
				}, "stream writer");
				writer.setDaemon(true);
				writer.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void readLines(Socket socket, Stream stream) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
			for (String line; !stream.closed && (line = in.readLine()) != null;) {
				stream.receive(line);
			}
		} catch (IOException e) {
			// the MIDlet closed the connection
		}
	}

	/** Sends the stream's lines on each tick while the server runs and more holds. */
	private void writeTicks(OutputStream body, Stream stream, BooleanSupplier more) {
		try (OutputStream out = body) {
			while (running && more.getAsBoolean()) {
				for (String line : stream.tick()) {
					out.write(line.getBytes(StandardCharsets.ISO_8859_1));
				}
				out.flush();
				Thread.sleep(STREAM_MILLIS);
			}
		} catch (IOException | InterruptedException e) {
			// the MIDlet closed the connection
		}
	}

	/**
	 * BroadcastServlet: the stream of HTTP mode. The query's MESSAGEn values are the lines, in the
	 * order they stand (two requests sent at once may share the running numbers); the reply body
	 * is the stream, kept open until MAXTIMEOUT or a newer request of the same key.
	 */
	private void broadcast(HttpExchange exchange) throws IOException {
		String raw = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
		Map<String, String> query = parseForm(raw);
		Stream stream = new Stream(market);
		for (String pair : raw.split("&")) {
			if (pair.startsWith("MESSAGE") && !pair.startsWith("MESSAGECOUNT") && pair.indexOf('=') > 0) {
				stream.receive(pair.substring(pair.indexOf('=') + 1));
			}
		}
		if (stream.key() != null) {
			Stream older = httpStreams.put(stream.key(), stream);
			if (older != null && stream.indexKeys.isEmpty()) {
				// a newer request with no OPENCONCISEINDEX keeps the key's index subscription
				stream.indexKeys.addAll(older.indexKeys);
			}
		}
		long end = System.currentTimeMillis() + Market.number(query.getOrDefault("MAXTIMEOUT", ""), 600000);
		exchange.sendResponseHeaders(200, 0);
		writeTicks(exchange.getResponseBody(), stream, () -> System.currentTimeMillis() < end
				&& stream.key() != null && httpStreams.get(stream.key()) == stream);
	}

	public Market market() {
		return market;
	}

	public void stop() {
		running = false;
		market.stopClock();
		http.stop(0);
		try {
			streams.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		if (name.indexOf(';') >= 0) {
			name = name.substring(0, name.indexOf(';'));
		}
		if (name.equals("BroadcastServlet")) {
			broadcast(exchange);
			return;
		}
		Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
		String reply;
		try {
			reply = market.handle(name, form);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = null;
		}
		byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return form;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}

	/** Starts the server: [--http PORT] [--stream PORT] [--seed FILE]; the defaults are 8180, 8181 and seed.txt. */
	public static void main(String[] args) throws IOException {
		int httpPort = 8180;
		int streamPort = 8181;
		String seed = "seed.txt";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--http")) {
				httpPort = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--stream")) {
				streamPort = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--seed")) {
				seed = args[i + 1];
			}
		}
		BrokerServer server = start(httpPort, streamPort, seed);
		System.out.println("broker server replacement on http://127.0.0.1:" + server.httpPort()
				+ "/ and socket://127.0.0.1:" + server.streamPort());
	}
}
