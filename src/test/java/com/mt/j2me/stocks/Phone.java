package com.mt.j2me.stocks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the MIDlet in MicroEmulator's Headless emulator, from target/stocks.jar with the
 * properties of Stocks.jad (some replaced by the test), and works its screens as a user's keys
 * would: reads the current Displayable, types into its fields and fires its commands.
 */
public final class Phone {

	private static final long WAIT = 20000;

	private final Common emulator;

	/** The JAD the emulator reads again at each start of the MIDlet, and its properties. */
	private File file;
	private Properties jad;

	private Phone(Common emulator) {
		this.emulator = emulator;
	}

	/** Starts the MIDlet; overrides are JAD property names and values, in pairs. */
	public static Phone start(String... overrides) throws Exception {
		Properties jad = new Properties();
		try (FileInputStream in = new FileInputStream("Stocks.jad")) {
			jad.load(in);
		}
		for (int i = 0; i < overrides.length; i += 2) {
			jad.setProperty(overrides[i], overrides[i + 1]);
		}
		File file = File.createTempFile("stocks", ".jad");
		file.deleteOnExit();
		write(jad, file);
		Headless headless = new Headless();
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common emulator = (Common) field.get(headless);
		List<String> params = new ArrayList<String>();
		String[] args = { "--rms", "memory", "--appclasspath", "target/stocks.jar",
				"--propertiesjad", file.getPath(), Login.class.getName() };
		for (String arg : args) {
			params.add(arg);
		}
		emulator.initParams(params, new DeviceEntry("Default device", null,
				DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		Phone phone = new Phone(emulator);
		phone.file = file;
		phone.jad = jad;
		phone.restart();
		return phone;
	}

	/** Starts the MIDlet against the server, past the first run's Settings, at the login form. */
	public static Phone atLoginForm(broker.BrokerServer server, String... jad) throws Exception {
		String base = "http://127.0.0.1:" + server.httpPort() + "/";
		List<String> overrides = new ArrayList<String>(java.util.Arrays.asList("Server", base,
				"Broadcast", "socket://127.0.0.1:" + server.streamPort(),
				"SAddress", base + "BroadcastServlet?MODE=CONNECT&MAXTIMEOUT=600000&MESSAGECOUNT="));
		overrides.addAll(java.util.Arrays.asList(jad));
		return pastSettings(overrides.toArray(new String[0]));
	}

	/** Starts the MIDlet and leaves the first run's Settings with Back, at the login form. */
	public static Phone pastSettings(String... jad) throws Exception {
		Phone phone = start(jad);
		phone.screen("Settings");
		// the splash thread stores the server address just after it shows Settings
		phone.until(() -> !"".equals(field(phone.midlet(), "serverAddress")));
		phone.press("Back");
		phone.screen("Login");
		return phone;
	}

	public void login(String id, String password, String transactionPassword) throws Exception {
		type("Login :", id);
		type("Login_Password :", password);
		type("Trans_Password :", transactionPassword);
		press("Login");
	}

	/** Waits until the current screen is of the MIDlet's class with the given simple name. */
	public Displayable screenOf(String className) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (d != null && d.getClass().getSimpleName().equals(className)) {
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + className + "; shown: " + text(current()));
	}

	/** Turns the main menu's carousel to the label and opens it with the fire key. */
	public void menu(String label) throws Exception {
		Displayable carousel = screenOf("CarouselCanvas");
		for (int i = 0; i < 12; i++) {
			long end = System.currentTimeMillis() + WAIT;
			while (((Integer) field(carousel, "animStep")) != 0 || ((Integer) field(carousel, "scrollDirection")) != 0) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the carousel does not stop");
				}
				Thread.sleep(50);
			}
			Thread.sleep(300);
			if (label.equals(field(carousel, "selectedLabel"))) {
				key(Canvas.FIRE);
				return;
			}
			key(Canvas.RIGHT);
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** Starts the MIDlet again, as a new run on the same phone: the record store stays. */
	public void restart() {
		emulator.initMIDlet(true);
	}

	/** Starts the MIDlet again with a JAD property changed, as a newer suite's JAD would. */
	public void restart(String name, String value) throws Exception {
		jad.setProperty(name, value);
		write(jad, file);
		restart();
	}

	private static void write(Properties jad, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			StringBuilder text = new StringBuilder();
			for (String name : jad.stringPropertyNames()) {
				text.append(name).append(": ").append(jad.getProperty(name)).append('\n');
			}
			out.write(text.toString().getBytes("UTF-8"));
		}
	}

	public MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	/** True while the current MIDlet is this suite's Login, false once it has exited. */
	public boolean running() {
		MIDlet midlet = midlet();
		return midlet != null && midlet.getClass().getName().equals(Login.class.getName());
	}

	public Displayable current() {
		return Display.getDisplay(midlet()).getCurrent();
	}

	/** Waits until the condition holds; fails, showing the current screen, after the wait. */
	public void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still shown: " + text());
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the current screen shows the given text anywhere. */
	public Displayable waitFor(String text) throws InterruptedException {
		return waitFor(text, false, WAIT);
	}

	/** Waits until the current screen's title is the given one. */
	public Displayable screen(String title) throws InterruptedException {
		return waitFor(title, true, WAIT);
	}

	public Displayable waitFor(String text, boolean title, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (d != null && (title ? text.equals(d.getTitle()) : text(d).contains(text))) {
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no screen shows \"" + text + "\"; shown: " + text(current()));
	}

	/** The title and all the text of a screen: items' labels and values, an alert's message. */
	public static String text(Displayable d) {
		if (d == null) {
			return "(nothing)";
		}
		StringBuilder s = new StringBuilder(String.valueOf(d.getTitle()));
		if (d.getTicker() != null) {
			s.append("\nticker: ").append(d.getTicker().getString());
		}
		if (d instanceof Alert) {
			s.append('\n').append(((Alert) d).getString());
		}
		if (d instanceof javax.microedition.lcdui.List) {
			javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) d;
			for (int i = 0; i < list.size(); i++) {
				s.append('\n').append(list.getString(i));
			}
		}
		if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				s.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
				if (item instanceof StringItem) {
					s.append(((StringItem) item).getText());
				} else if (item instanceof TextField) {
					s.append(((TextField) item).getString());
				} else if (item instanceof CustomItem) {
					s.append(grid(item));
				} else if (item instanceof ChoiceGroup) {
					ChoiceGroup group = (ChoiceGroup) item;
					for (int j = 0; j < group.size(); j++) {
						s.append(group.isSelected(j) ? " [" : " ").append(group.getString(j))
								.append(group.isSelected(j) ? "]" : "");
					}
				}
			}
		}
		return s.toString();
	}

	/** A StockTableItem's header and rows as it shows them, a line each, cells split by " | ". */
	static String grid(Object table) {
		StringBuilder s = new StringBuilder();
		Vector<?> shown = (Vector<?>) field(table, "rows");
		if (shown != null && shown.size() > 0) {
			for (int i = 0; i < shown.size(); i++) {
				Object[] cells = (Object[]) shown.elementAt(i);
				for (int j = 0; j < cells.length; j++) {
					s.append(j == 0 ? (i == 0 ? "" : "\n") : " | ").append(field(cells[j], "label"));
				}
			}
			return s.toString();
		}
		Vector<?> columns = (Vector<?>) field(table, "columns");
		Vector<?> stocks = (Vector<?>) field(table, "stocks");
		Hashtable<?, ?> data = (Hashtable<?, ?>) field(table, "dataByKey");
		for (int i = 0; columns != null && i < columns.size(); i++) {
			s.append(i == 0 ? "" : " | ").append(field(columns.elementAt(i), "text"));
		}
		for (int i = 0; stocks != null && i < stocks.size(); i++) {
			Object row = data.get(field(stocks.elementAt(i), "symbol"));
			s.append('\n').append(row == null ? "" : String.join(" | ", (String[]) field(row, "values")));
		}
		return s.toString();
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public String text() {
		return text(current());
	}

	/** The item of the current form whose label starts, once trimmed, with the given text. */
	public Item item(String label) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			String l = form.get(i).getLabel();
			if (l != null && l.trim().startsWith(label)) {
				return form.get(i);
			}
		}
		throw new AssertionError("no item \"" + label + "\" in " + text());
	}

	public void type(String label, String value) {
		Item field = item(label);
		((TextField) field).setString(value);
		field.notifyStateChanged();
	}

	public void choose(String label, String choice) {
		ChoiceGroup group = (ChoiceGroup) item(label);
		for (int i = 0; i < group.size(); i++) {
			if (group.getString(i).equals(choice)) {
				group.setSelectedIndex(i, true);
				group.notifyStateChanged();
				return;
			}
		}
		throw new AssertionError("no choice \"" + choice + "\" in " + label);
	}

	/**
	 * Moves the cursor of the current form's table to the row (1 is the first), with the key
	 * releases of '8' and '2' that a phone delivers to the table. MicroEmulator 2.0.4 passes no
	 * key release to a form's custom item, so the test delivers them as the phone would.
	 */
	public void cursorTo(int row) throws Exception {
		Form form = (Form) current();
		Object table = null;
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof CustomItem && Boolean.TRUE.equals(field(form.get(i), "enabled"))) {
				table = form.get(i);
			}
		}
		Method release = table.getClass().getMethod("keyReleased", int.class);
		Method selected = table.getClass().getMethod("getSelectedRow");
		for (int i = 0; i < 50 && (Integer) selected.invoke(table) != row; i++) {
			release.invoke(table, (Integer) selected.invoke(table) < row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
		}
	}

	/** Picks the entry of the current list that contains the text. */
	public void pick(String entry) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (!(current() instanceof javax.microedition.lcdui.List) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).contains(entry)) {
				list.setSelectedIndex(i, true);
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " in " + text());
	}

	/** Dismisses the alerts on top with OK and returns their texts. */
	public String dismissAlerts() throws Exception {
		StringBuilder texts = new StringBuilder();
		while (current() instanceof Alert) {
			Displayable alert = current();
			texts.append(((Alert) alert).getString()).append('\n');
			press("OK");
			long end = System.currentTimeMillis() + WAIT;
			while (current() == alert && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			Thread.sleep(200);
		}
		return texts.toString();
	}

	/** The labels of the current screen's commands. */
	public List<String> commands() throws Exception {
		List<String> labels = new ArrayList<String>();
		for (Object c : commandsOf(current())) {
			labels.add(((Command) c).getLabel());
		}
		return labels;
	}

	private static Vector<?> commandsOf(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(d);
	}

	/** Fires the current screen's command with the given label, as its soft key would. */
	public void press(String label) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		Displayable d = current();
		while (System.currentTimeMillis() < end) {
			d = current();
			for (Object c : commandsOf(d)) {
				if (((Command) c).getLabel().equals(label)) {
					MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no command \"" + label + "\" on " + text(d) + "; has "
				+ commands());
	}

	/** Presses and releases the key of a game action (Canvas.FIRE, DOWN, ...) on the current screen. */
	public void key(int gameAction) throws InterruptedException {
		int code = DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(100);
	}
}
