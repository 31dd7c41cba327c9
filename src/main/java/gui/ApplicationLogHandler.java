/*
 * A logging handler that formats each record and passes the text to the window registered in
 * GuiManagerBean, on the Swing event thread.
 */
package gui;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.SwingUtilities;

import ralreNia.util.logging.ILogEntryObserver;
import ralreNia.util.logging.LogFormatter;

/**
 * Shows the log records in the window. The logging configuration installs it by name.
 */
public class ApplicationLogHandler extends Handler {

	public ApplicationLogHandler() {
		setFormatter(new LogFormatter());
		// Registers itself so other code can reach the handler that the logging configuration
		// created.
		GuiManagerBean.getInstance().setLoghandler(this);
	}

	/**
	 * Records that arrive before the window is shown are dropped.
	 */
	@Override
	public void publish(LogRecord record) {
		// The window is read once into a final local, so the Runnable uses this window even if
		// GuiManagerBean's field changes before the Runnable runs.
		final ILogEntryObserver window = GuiManagerBean.getInstance().getWindow();
		if (window == null || !isLoggable(record)) {
			return;
		}
		// Formatting happens on the logging thread; only the finished string crosses to the event
		// thread, where Swing components may be touched.
		final String text = getFormatter().format(record);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				window.publishLogRecord(text);
			}
		});
	}

	/**
	 * Nothing is buffered, so flush and close have no work.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
