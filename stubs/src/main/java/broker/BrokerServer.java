/*
 * Stands in for the broker's trading server, which cannot be had: a small working replacement
 * that serves the MIDlet's requests from its own state (see Market). Not the broker's code.
 */
package broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP listener for the MIDlet's requests (the JAD's Server), on 127.0.0.1. A request is
 * POST Server + name with the form "Thick Client=Y&compressed=N&NAME=VALUE...", values not
 * encoded; anything after ';' in the name (a device's connection suffix) is ignored.
 */
public final class BrokerServer {

	private final HttpServer http;
	private final Market market;

	private BrokerServer(Market market, int httpPort) throws IOException {
		this.market = market;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
	}

	/** Starts the server on the given port (0 picks a free one) with the seed data file. */
	public static BrokerServer start(int httpPort, String seedFile) throws IOException {
		BrokerServer server = new BrokerServer(new Market(seedFile), httpPort);
		server.http.start();
		server.market.startClock();
		return server;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public Market market() {
		return market;
	}

	public void stop() {
		market.stopClock();
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		if (name.indexOf(';') >= 0) {
			name = name.substring(0, name.indexOf(';'));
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

	/** Starts the server: [--http PORT] [--seed FILE]; the defaults are 8180 and seed.txt. */
	public static void main(String[] args) throws IOException {
		int httpPort = 8180;
		String seed = "seed.txt";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--http")) {
				httpPort = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--seed")) {
				seed = args[i + 1];
			}
		}
		BrokerServer server = start(httpPort, seed);
		System.out.println("broker server replacement on http://127.0.0.1:" + server.httpPort() + "/");
	}
}
