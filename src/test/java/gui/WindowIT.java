/*
 * Runs one MainWindow for the whole class and drives it as a user would: private components are
 * read by name through reflection, every Swing read or change runs on the event thread through
 * onEdt, and waitFor polls a condition there every 100 ms for up to 30 s. Clicks are queued with
 * invokeLater, since a click that opens a modal dialog would block invokeAndWait. The window, its
 * settings and its channel choice carry over from test to test, so each test first sets what it
 * relies on. main serves the quit test, which runs it in a child JVM.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralreNia.TestSupport;
import ralreNia.TestSupport.Box;
import ralreNia.TestSupport.Run;

/**
 * The window (jobs 5 to 10), driven through its own components under a display (xvfb-run). The
 * settings go to a home folder of the test's own.
 */
public class WindowIT {

	/**
	 * As a ClassRule the folder exists before the BeforeClass method points the home at it, and
	 * lives until all tests have run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static MainWindow window;

	@BeforeClass
	public static void openWindowWithItsOwnHome() throws Exception {
		// Set before the window opens, so the program finds its home in the temporary folder from
		// the start.
		System.setProperty("user.home", tmp.getRoot().getPath());
		openWindow();
	}

	private static void openWindow() throws Exception {
		MainWindow.showMainWindow();
		// The window reaches GuiManagerBean some time after showMainWindow, so the test polls for
		// it.
		waitFor(() -> GuiManagerBean.getInstance().getWindow() != null);
		window = (MainWindow) GuiManagerBean.getInstance().getWindow();
	}

	/**
	 * Opens the window in a process of its own and quits it by the menu or by closing the window.
	 */
	public static void main(String[] args) throws Exception {
		openWindow();
		// "menu" clicks the quit item; any other value sends WINDOW_CLOSING as the close button
		// would.
		if ("menu".equals(args[0])) {
			SwingUtilities.invokeLater(() -> WindowIT.<AbstractButton>component("menuQuit").doClick());
		} else {
			SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Fails with "timed out" once 30 s have passed; an exception from the condition ends the wait
	 * at once.
	 */
	private static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!onEdt(() -> c.holds())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/**
	 * Runs c on the event thread and waits; an exception it throws is carried back and rethrown on
	 * the calling thread. Must not be called from the event thread, where invokeAndWait throws.
	 */
	private static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Reads the declared field of class c, so c must be the class that declares it; T is cast
	 * unchecked, and a wrong T fails where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T component(String name) {
		return field(window, MainWindow.class, name);
	}

	private static String log() {
		return WindowIT.<JTextArea>component("logArea").getText();
	}

	/**
	 * Clicks later, so a modal dialog that the click opens does not block the test.
	 */
	private static void click(AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/**
	 * Waits until a window of the type is showing, then returns the first one; it gives null only
	 * if that window has hidden again in between.
	 */
	private static <T extends Window> T shown(Class<T> type) throws Exception {
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return true;
				}
			}
			return false;
		});
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a button whose text matches exactly; null when none does.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			AbstractButton b = child instanceof Container ? button((Container) child, text) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * The combo box listeners run inside this call, so the fields they fill can be checked as soon
	 * as it returns.
	 */
	private static void select(ChannelEntry entry) throws Exception {
		onEdt(() -> {
			WindowIT.<JComboBox<ChannelEntry>>component("cbChannel").setSelectedItem(entry);
			return null;
		});
	}

	/**
	 * All values go in as text, so non-numeric ones can be tried; the box type is always SAT.
	 * Returns only after the dialog has closed, so the settings are saved before the next step.
	 */
	private static void saveSettings(String host, String webport, String port, String restdauer) throws Exception {
		click(component("menuEinstellungen"));
		Einstellungen dialog = shown(Einstellungen.class);
		onEdt(() -> {
			WindowIT.<JTextField>field(dialog, Einstellungen.class, "tfHost").setText(host);
			WindowIT.<JTextField>field(dialog, Einstellungen.class, "tfWebport").setText(webport);
			WindowIT.<JTextField>field(dialog, Einstellungen.class, "tfPort").setText(port);
			WindowIT.<JTextField>field(dialog, Einstellungen.class, "tfRestdauerKorrektur").setText(restdauer);
			WindowIT.<JComboBox<Object>>field(dialog, Einstellungen.class, "cbBoxType").setSelectedItem(ApplicationConfigHandler.BoxType.SAT);
			return null;
		});
		click(button(dialog.getContentPane(), "OK"));
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void opensWithTextsIconAndLog() throws Exception {
		assertEquals("ralreNia - Musik-Streaming von der Dreambox", window.getTitle());
		assertNotNull(window.getIconImage());
		assertEquals("Stream", WindowIT.<AbstractButton>component("btnStream").getText());
		// The log line is written apart from the window's opening, so it is polled for.
		waitFor(() -> log().contains("ralreNia GUI initialisiert."));
	}

	@Test
	public void settingsAndDirectoriesAreSavedAndPickTheChannel() throws Exception {
		click(component("menuEinstellungen"));
		Einstellungen settings = shown(Einstellungen.class);
		onEdt(() -> {
			WindowIT.<JTextField>field(settings, Einstellungen.class, "tfHost").setText("dreambox");
			// KABEL here is what makes the channel ID checked below come from
			// channel_kd.properties.
			WindowIT.<JComboBox<Object>>field(settings, Einstellungen.class, "cbBoxType").setSelectedItem(ApplicationConfigHandler.BoxType.KABEL);
			return null;
		});
		// Not awaited; the next shown call waits for the directory dialog instead.
		click(button(settings.getContentPane(), "OK"));
		click(component("menuVerzeichnisse"));
		Verzeichnisse dirs = shown(Verzeichnisse.class);
		onEdt(() -> {
			WindowIT.<JTextField>field(dirs, Verzeichnisse.class, "tfCountry").setText("/musik/country");
			return null;
		});
		click(button(dirs.getContentPane(), "OK"));
		waitFor(() -> !dirs.isShowing());

		// a cancelled dialog saves nothing
		click(component("menuEinstellungen"));
		Einstellungen cancelled = shown(Einstellungen.class);
		onEdt(() -> {
			WindowIT.<JTextField>field(cancelled, Einstellungen.class, "tfHost").setText("anderswo");
			return null;
		});
		click(button(cancelled.getContentPane(), "Abbrechen"));
		waitFor(() -> !cancelled.isShowing());

		// A fresh handler reading the saved config acts as a restart, so this checks what reached
		// the home folder, and that the cancelled host was not kept.
		ApplicationConfigHandler restarted = new ApplicationConfigHandler();
		restarted.resetConfig();
		assertEquals("dreambox", restarted.getConfig().getHost());
		assertEquals(ApplicationConfigHandler.BoxType.KABEL, restarted.getConfig().getBoxType());
		assertEquals("/musik/country", restarted.getConfig().getMusicCountry());

		Properties kabel = new Properties();
		kabel.load(getClass().getResourceAsStream("/channel_kd.properties"));
		// The chosen channel fills tfSref from the list and locks it, and brings in the music
		// folder saved above.
		select(ChannelEntry.CE_Country);
		assertEquals(kabel.getProperty("country"), WindowIT.<JTextField>component("tfSref").getText());
		assertFalse(WindowIT.<JTextField>component("tfSref").isEditable());
		assertEquals("/musik/country", WindowIT.<JTextField>component("tfMusicDir").getText());
		// FREI clears the ID and opens it for typing.
		select(ChannelEntry.FREI);
		assertEquals("", WindowIT.<JTextField>component("tfSref").getText());
		assertTrue(WindowIT.<JTextField>component("tfSref").isEditable());
	}

	@Test
	public void streamWithoutChannelIdShowsAnError() throws Exception {
		// FREI is picked first so the ID is the empty one typed, not one from the channel list.
		select(ChannelEntry.FREI);
		onEdt(() -> {
			WindowIT.<JTextField>component("tfSref").setText("");
			return null;
		});
		click(component("btnStream"));
		MessageDialog dialog = shown(MessageDialog.class);
		assertEquals("Bitte geben Sie eine Channel ID an.", WindowIT.<JLabel>field(dialog, MessageDialog.class, "lblText").getText());
		click(button(dialog.getContentPane(), "OK"));
		waitFor(() -> !dialog.isShowing());
		// The failed start leaves the Stream button usable.
		assertTrue(WindowIT.<AbstractButton>component("btnStream").isEnabled());
	}

	/**
	 * Uses FREI with a typed service reference, so the start does not depend on the channel lists,
	 * and sets the music folder to the given directory.
	 */
	private static void stream(File music) throws Exception {
		select(ChannelEntry.FREI);
		onEdt(() -> {
			WindowIT.<JTextField>component("tfSref").setText("1:0:2:6D6A:3:85:C00000:0:0:0:");
			WindowIT.<JTextField>component("tfMusicDir").setText(music.getPath());
			return null;
		});
		click(component("btnStream"));
	}

	@Test
	public void streamRecordsUntilStopp() throws Exception {
		// The box from TestSupport is stopped in finally even when an assertion fails, so its
		// ports are freed.
		Box box = new Box(tmp.getRoot());
		try {
			saveSettings("localhost", "" + box.webPort, "" + box.streamPort, "0");
			stream(tmp.newFolder("musik"));
			waitFor(() -> log().contains("Aktueller Stream : Erster Titel mit Restdauer von"));
			// While recording, Stream stays disabled.
			assertFalse(WindowIT.<AbstractButton>component("btnStream").isEnabled());
			click(component("btnStopp"));
			waitFor(() -> log().contains("endet jetzt."));
			// Stream must be enabled again and Stopp disabled.
			waitFor(() -> WindowIT.<AbstractButton>component("btnStream").isEnabled()
					&& !WindowIT.<AbstractButton>component("btnStopp").isEnabled());
		} finally {
			box.stop();
		}
	}

	@Test
	public void boxThatDoesNotAnswerGivesTheButtonsBack() throws Exception {
		// Two free ports where nothing listens, so every connection fails.
		saveSettings("localhost", "" + TestSupport.freePort(), "" + TestSupport.freePort(), "0");
		stream(tmp.newFolder("stumm"));
		waitFor(() -> log().contains("Verbindung zur Dreambox vermutlich gestört."));
		waitFor(() -> WindowIT.<AbstractButton>component("btnStream").isEnabled());
	}

	@Test
	public void nonNumericSettingGivesTheButtonsBackAndStoppAfterwards() throws Exception {
		// Each row holds webport, remaining-time correction and the text the number error must
		// name: first a bad webport, then a bad correction; "For input string" is the wording of
		// Java's NumberFormatException.
		for (String[] s : new String[][] { { "achtzig", "0", "achtzig" }, { "80", "zwanzig", "zwanzig" } }) {
			saveSettings("localhost", s[0], "8001", s[1]);
			// newFolder without a name gives a fresh folder on each pass.
			stream(tmp.newFolder());
			waitFor(() -> log().contains("Stoppe Streaming : For input string: \"" + s[2]));
			// Stopp after the failure must still restore both buttons.
			click(component("btnStopp"));
			waitFor(() -> WindowIT.<AbstractButton>component("btnStream").isEnabled()
					&& !WindowIT.<AbstractButton>component("btnStopp").isEnabled());
		}
	}

	@Test
	public void quitMenuAndClosingTheWindowEndTheProgram() throws Exception {
		for (String how : new String[] { "menu", "close" }) {
			// The child gets the same class path and temporary home and runs main with the way to
			// quit; waitFor(30) must give 0 for both ways.
			Run r = TestSupport.java(tmp.getRoot(), "-cp", System.getProperty("java.class.path"),
					"-Duser.home=" + tmp.getRoot(), WindowIT.class.getName(), how);
			assertEquals(how, 0, r.waitFor(30));
		}
	}
}
