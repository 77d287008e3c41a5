/*
 * Stands in for the broker's quote stream, which cannot be had: one stream connection of the
 * replacement server (a socket at the JAD's Broadcast address, or a BroadcastServlet request).
 * Not the broker's code.
 */
package broker;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the MIDlet's lines (CONNECT, OPEN, OPENCONCISEINDEX, OPENMBP, CLOSEMBP, CLOSE) and, on
 * each tick, gives the lines to send back: type 61 quote updates of the open watch's rows, 69
 * index updates, 60 depth updates, and after the first CONNECT of a LoginKey the user's 63
 * messages and the 57 broadcasts. CLOSE ends the stream. Every line ends in '\n'.
 */
final class Stream {

	private final Market market;
	private String key;
	private boolean connected;
	private final List<String> pending = new ArrayList<>();
	private final List<Market.Instrument> rows = new ArrayList<>();
	/** OPENCONCISEINDEX's indices; a newer BroadcastServlet request of the key keeps them. */
	final List<String> indexKeys = new ArrayList<>();
	/** The guest's public watches show the first two indices as "1" and "2". */
	private boolean indexBar;
	private Market.Instrument depth;
	private int sequence;
	/** Set by CLOSE: the socket's connection ends. */
	volatile boolean closed;

	Stream(Market market) {
		this.market = market;
	}

	String key() {
		return key;
	}

	void receive(String line) {
		synchronized (market) {
			String[] f = line.trim().split("\\|", -1);
			if (f[0].equals("CONNECT") && f.length > 2) {
				key = f[2];
				connected = market.validKey(key);
				if (connected && market.greeted.add(key)) {
					String time = java.time.LocalTime.now().withNano(0).toString();
					Market.User user = market.sessions.get(key);
					for (String[] m : market.messages) {
						if (user != null && user.id.equals(m[0])) {
							pending.add(Market.row("63", user.id, m[1], time, m[2], "") + "\n");
						}
					}
					for (String b : market.broadcasts) {
						pending.add(Market.row("57", ++sequence, time, b, "") + "\n");
					}
				}
			} else if (!connected || f.length < 4) {
				return;
			} else if (f[0].equals("OPEN")) {
				rows.clear();
				for (String k : (f.length > 4 ? f[4] : "").split("~")) {
					if (market.instruments.containsKey(k)) {
						rows.add(market.instruments.get(k));
					}
				}
				indexBar = market.publicWatches.containsKey(Market.number(f[3], -1));
			} else if (f[0].equals("OPENCONCISEINDEX")) {
				indexKeys.clear();
				for (String k : f[3].split("~")) {
					indexKeys.add(k);
				}
			} else if (f[0].equals("OPENMBP")) {
				depth = market.instruments.get(f[3]);
			} else if (f[0].equals("CLOSEMBP")) {
				depth = null;
			} else if (f[0].equals("CLOSE")) {
				closed = true;
			}
		}
	}

	List<String> tick() {
		synchronized (market) {
			List<String> out = new ArrayList<>(pending);
			pending.clear();
			for (Market.Instrument i : rows) {
				out.add(Market.row((Object[]) i.quote("61", String.valueOf(++sequence))) + "\n");
			}
			List<Market.Quote> indices = new ArrayList<>(market.indices.values());
			for (int n = 0; indexBar && n < 2; n++) {
				out.add(Market.row("69", n + 1, indices.get(n).value(), indices.get(n).change(), "") + "\n");
			}
			for (String k : indexKeys) {
				Market.Quote q = market.indices.get(k);
				if (q != null) {
					out.add(Market.row("69", k, q.value(), q.change(), "") + "\n");
				}
			}
			if (depth != null) {
				out.add(Market.row((Object[]) market.depthCells(depth, false)) + "\n");
			}
			return out;
		}
	}
}
