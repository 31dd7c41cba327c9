/*
 * A process-wide singleton, created eagerly, that the window, dialogs and log handler reach
 * through getInstance. It holds the flags for a running GUI and stream, the log handler, the
 * settings handler and the window that receives log text. The flags and the window are volatile,
 * so a value set on one thread is seen by the log handler and others on theirs.
 */
package gui;

import ralreNia.util.logging.ILogEntryObserver;

/**
 * The one shared state of window, dialogs and log handler.
 */
public class GuiManagerBean implements IGuiManagerBean {

	private static final GuiManagerBean instance = new GuiManagerBean();

	private volatile boolean streamRunning = false;
	private volatile boolean guiRunning = false;
	/**
	 * Set by ApplicationLogHandler's constructor when the logging configuration creates it.
	 */
	private ApplicationLogHandler loghandler = null;
	/**
	 * Replacing it with setConfig makes later getConfig, saveConfig and resetConfig calls use the
	 * new handler.
	 */
	private ApplicationConfigHandler config = new ApplicationConfigHandler();
	private volatile ILogEntryObserver window = null;

	/**
	 * Private, so the static instance is the only one.
	 */
	private GuiManagerBean() {
	}

	public static GuiManagerBean getInstance() {
		return instance;
	}

	public boolean isStreamRunning() {
		return streamRunning;
	}

	public boolean isGuiRunning() {
		return guiRunning;
	}

	public void setLoghandler(ApplicationLogHandler loghandler) {
		this.loghandler = loghandler;
	}

	public ApplicationLogHandler getLoghandler() {
		return loghandler;
	}

	/**
	 * Returns the handler's current object; after resetConfig, call this again to get the reread
	 * one.
	 */
	public IApplicationConfig getConfig() {
		return config.getConfig();
	}

	public void setConfig(ApplicationConfigHandler config) {
		this.config = config;
	}

	public void saveConfig() {
		config.saveConfig();
	}

	public void resetConfig() {
		config.resetConfig();
	}

	public void setGuiRunning(boolean guiRunning) {
		this.guiRunning = guiRunning;
	}

	public void setStreamRunning(boolean streamRunning) {
		this.streamRunning = streamRunning;
	}

	public void setWindow(ILogEntryObserver myWindow) {
		this.window = myWindow;
	}

	/**
	 * @return the window that receives the log records, or null before it is shown
	 */
	public ILogEntryObserver getWindow() {
		return window;
	}
}
