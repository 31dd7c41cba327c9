/*
 * Declares a bean holding the GUI and stream running flags, the log handler and the configuration,
 * with save and reset calls and a window observing log entries.
 */
package gui;

import ralreNia.util.logging.ILogEntryObserver;

public interface IGuiManagerBean {
	
	public boolean isStreamRunning();

	public boolean isGuiRunning();

	public void setLoghandler(ApplicationLogHandler loghandler);

	public ApplicationLogHandler getLoghandler();
	
	public IApplicationConfig getConfig();
	
	/**
	 * Takes the handler type, while getConfig returns the interface.
	 */
	public void setConfig(ApplicationConfigHandler config);
	
	public void saveConfig();

	public void resetConfig();

	public void setGuiRunning(boolean guiRunning);

	public void setStreamRunning(boolean streamRunning);

	public void setWindow(ILogEntryObserver myWindow);

}
