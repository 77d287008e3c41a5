/*
 * Stands in for the broker's trading server, which cannot be had: the state and rules of the
 * replacement. Every reply is laid out as the MIDlet's reading class reads it (ServerRequest
 * .parseTable: rows split on '~', cells on '|', the first character a status) and is computed
 * from this state. Not the broker's code.
 */
package broker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Market {

	/** Two characters that readers cutting substring(2, length - 2) drop from the end. */
	static final String END2 = "\r\n";
	/** One character that readers cutting substring(2, length - 1) drop from the end. */
	static final String END1 = "\n";

	public static final class User {
		public final String id;
		public String loginPassword;
		public final String transactionPassword;
		public LocalDate passwordSet;
		public final String name;
		public final String clientCode;
		public final List<Watch> watches = new ArrayList<>();
		int defaultWatch;

		User(String[] f) {
			id = f[1];
			loginPassword = f[2];
			transactionPassword = f[3];
			passwordSet = LocalDate.now().minusDays(Integer.parseInt(f[4]));
			name = f[5];
			clientCode = f[6];
		}
	}

	public static final class Watch {
		public final int id;
		public final String name;

		Watch(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A price that moves on the stub's clock: an index, a currency rate. */
	public static final class Quote {
		public final String key;
		public final String title;
		public final double close;
		public volatile double value;

		Quote(String key, String title, double value, double close) {
			this.key = key;
			this.title = title;
			this.value = value;
			this.close = close;
		}

		String value() {
			return money(value);
		}

		String change() {
			return money(value - close);
		}

		String percent() {
			return money((value - close) * 100 / close);
		}
	}

	public final Map<String, String> settings = new ConcurrentHashMap<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, User> sessions = new ConcurrentHashMap<>();
	public final Map<String, Quote> indices = new LinkedHashMap<>();
	public final Map<String, Quote> rates = new LinkedHashMap<>();
	private final StringBuilder exchangeList = new StringBuilder();
	private String guestKey = "";
	private final Random random = new Random();
	private ScheduledExecutorService clock;

	Market(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "setting": settings.put(f[1], f[2]); break;
				case "guest": guestKey = f[1]; break;
				case "user": users.put(f[1], new User(f)); break;
				case "watch":
					User owner = users.get(f[1]);
					owner.watches.add(new Watch(Integer.parseInt(f[2]), f[3]));
					if ("Y".equals(f[4])) {
						owner.defaultWatch = Integer.parseInt(f[2]);
					}
					break;
				case "index": indices.put(f[1], new Quote(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]))); break;
				case "fx": rates.put(f[1], new Quote(f[1], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]))); break;
				case "exchangeList": exchangeList.append(line.substring(f[0].length() + 1)); break;
				default: throw new IOException("unknown seed record: " + line);
			}
		}
	}

	/** Every second each price takes a random step of at most 0.1%. */
	void startClock() {
		clock = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "market clock");
			t.setDaemon(true);
			return t;
		});
		clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	void stopClock() {
		clock.shutdownNow();
	}

	synchronized void tick() {
		for (Quote q : indices.values()) {
			q.value = q.value * (1 + (random.nextDouble() - 0.5) / 500);
		}
		for (Quote q : rates.values()) {
			q.value = q.value * (1 + (random.nextDouble() - 0.5) / 500);
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String row(Object... cells) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < cells.length; i++) {
			s.append(i == 0 ? "" : "|").append(cells[i]);
		}
		return s.toString();
	}

	static String table(String... rows) {
		return String.join("~", rows);
	}

	/** The reply to one request, or null for a name the server does not serve. */
	synchronized String handle(String name, Map<String, String> form) {
		switch (name) {
			case "LoginServlet": return login(form);
			case "ForgotPassword": return forgotPassword(form);
			case "ChangePassword": return changePassword(form);
			case "Logout": return logout(form);
			case "GetIndicesDetails": return indicesDetails(form, '3');
			case "IndiceDetails": return indicesDetails(form, '0');
			case "ForeignExchange": return foreignExchange(form);
			case "jsp/newmw/ExpiryDateAndList.html": return exchangeList.toString();
			default: return null;
		}
	}

	/** -1, 0 or 1 as dotted version a is older than, equal to or newer than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * The password's age against the expiry days: null while it has more than five days left,
	 * else code 14 (days left), 15 (last day) or 16 (expired) with its message.
	 */
	String[] passwordAge(User user) {
		long left = Integer.parseInt(settings.get("passwordExpiryDays"))
				- ChronoUnit.DAYS.between(user.passwordSet, LocalDate.now());
		if (left > 5) {
			return null;
		} else if (left > 0) {
			return new String[] { "14", "Change your password: it expires in " + left + " day(s)." };
		} else if (left == 0) {
			return new String[] { "15", "Change your password: it expires today." };
		}
		return new String[] { "16", "Your password has expired. Please set a new one." };
	}

	private String login(Map<String, String> form) {
		User user = users.get(form.getOrDefault("USLOGINID", ""));
		if (user == null || !user.loginPassword.equals(form.get("USPassword"))) {
			return "1|Invalid login id or password." + END2;
		}
		if (!user.transactionPassword.equals(form.get("USTransactionPassword"))) {
			return "1|Invalid transaction password." + END2;
		}
		String key = "K" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(key, user);
		String sent = form.getOrDefault("mobileVersionNumber", "0");
		String latest = settings.get("latestVersion");
		String first = row("0", "Login Successful");
		if (compareVersions(sent, latest) < 0) {
			String compulsory = compareVersions(sent, settings.get("minimumVersion")) < 0 ? "0" : "1";
			first = row("2", latest, sent, compulsory, settings.get("downloadUrl"),
					"Version " + latest + " is available.");
		}
		List<String> rows = new ArrayList<>();
		rows.add(first);
		rows.add(row(user.clientCode, key, user.name));
		StringBuilder watches = new StringBuilder().append(user.watches.size());
		for (Watch w : user.watches) {
			watches.append('|').append(w.id).append('|').append(w.id == user.defaultWatch ? "Y" : "N")
					.append('|').append(w.name);
		}
		rows.add(watches.toString());
		rows.add(String.valueOf(user.defaultWatch));
		rows.add(row(user.id));
		String[] age = passwordAge(user);
		if (age != null) {
			rows.add(row(age[0], age[1]));
		}
		rows.add("0");
		rows.add("");
		rows.add("");
		rows.add("");
		// the index block: keys, two spare rows, titles, a spare row, side, value, change
		List<String> keys = new ArrayList<>(), titles = new ArrayList<>(), sides = new ArrayList<>(),
				values = new ArrayList<>(), changes = new ArrayList<>();
		for (Quote q : indices.values()) {
			keys.add(q.key);
			titles.add(q.title);
			sides.add(keys.size() == 1 ? "L" : keys.size() == 2 ? "R" : "-");
			values.add(q.value());
			changes.add(q.change());
		}
		rows.add(String.join("|", keys));
		rows.add("");
		rows.add("");
		rows.add(String.join("|", titles));
		rows.add("");
		rows.add(String.join("|", sides));
		rows.add(String.join("|", values));
		rows.add(String.join("|", changes));
		// an empty last row takes the two characters the version reply's reader cuts
		rows.add(END2);
		return table(rows.toArray(new String[0]));
	}

	private String forgotPassword(Map<String, String> form) {
		if (users.get(form.getOrDefault("txtUsername", "").trim()) == null) {
			return "1|No user has this login id." + END1;
		}
		return "0|Password sent";
	}

	private String changePassword(Map<String, String> form) {
		User user = sessions.get(form.getOrDefault("LoginKey", ""));
		if (user == null) {
			return "21Your session has ended. Please login again." + END2;
		}
		String next = form.getOrDefault("PHPassword", "");
		if (!user.loginPassword.equals(form.get("OldPassword"))) {
			return "21Old password is incorrect." + END2;
		}
		if (!next.equals(form.get("ConfirmPassword"))) {
			return "21New and confirm password do not match." + END2;
		}
		if (next.equals(user.loginPassword) || next.length() < 6) {
			return "21The new password must differ from the old one and have at least six characters." + END2;
		}
		user.loginPassword = next;
		user.passwordSet = LocalDate.now();
		return "0|Password changed";
	}

	private String logout(Map<String, String> form) {
		if (sessions.remove(form.getOrDefault("LoginKey", "")) == null) {
			return "1|Not logged in." + END2;
		}
		return "0|Logged out";
	}

	/**
	 * The pre-login streaming watch (MWID sent) gets its two index values in rows 1 and 2;
	 * otherwise a grid: row 0 holds the last row's index and the column count, row 1 the titles,
	 * row 3 the widths, and rows from 5 the indices.
	 */
	private String indicesDetails(Map<String, String> form, char status) {
		List<Quote> list = new ArrayList<>(indices.values());
		if (form.containsKey("MWID")) {
			if (!guestKey.equals(form.get("LoginKey")) && !sessions.containsKey(form.get("LoginKey"))) {
				return "1|Invalid login key." + END2;
			}
			return table(row(status, "Indices"), row(list.get(0).title, list.get(0).value()),
					row(list.get(1).title, list.get(1).value()));
		}
		return grid(status, "Indices", new String[] { "Index", "Value", "Change", "%Chg" }, list, true);
	}

	private String foreignExchange(Map<String, String> form) {
		if (!sessions.containsKey(form.getOrDefault("LoginKey", ""))) {
			return "1|Invalid login key." + END2;
		}
		return grid('0', "Foreign Exchange", new String[] { "Currency", "Rate", "Change" },
				new ArrayList<>(rates.values()), false);
	}

	private static String grid(char status, String title, String[] columns, List<Quote> quotes, boolean percent) {
		List<String> rows = new ArrayList<>();
		rows.add(row(status, title, quotes.size() - 1, columns.length));
		rows.add(String.join("|", columns));
		rows.add("");
		String[] widths = new String[columns.length];
		java.util.Arrays.fill(widths, "60");
		rows.add(String.join("|", widths));
		rows.add("");
		for (Quote q : quotes) {
			rows.add(percent ? row(q.title, q.value(), q.change(), q.percent()) : row(q.title, q.value(), q.change()));
		}
		return table(rows.toArray(new String[0]));
	}
}
