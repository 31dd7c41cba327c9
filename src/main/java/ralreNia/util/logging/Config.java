/*
 * Builds java.util.logging properties as text in memory and loads them into the global LogManager,
 * with the two flags choosing the console level and whether a GUI handler is added.
 */
package ralreNia.util.logging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.LogManager;

public class Config {
	
	public static void configureRuntimeLogging(boolean verbose, boolean guiLogging) {
		try {
			StringBuilder sb = new StringBuilder(1000);
			
			//handlers to install
			sb.append("handlers=java.util.logging.ConsoleHandler").append("\r\n");			
			// Both handler lines use the same key, and when the properties are loaded the later
			// line overrides the first.
			if(guiLogging)
				sb.append("handlers=java.util.logging.ConsoleHandler,gui.ApplicationLogHandler").append("\r\n");

			//formatter to use
			sb.append("java.util.logging.ConsoleHandler.formatter=ralreNia.util.logging.LogFormatter").append("\r\n");

			//loglevels
			if(verbose) {
				sb.append("java.util.logging.ConsoleHandler.level=FINEST").append("\r\n");
				sb.append("ralreNia.level=FINE").append("\r\n");
			} else {
				sb.append("java.util.logging.ConsoleHandler.level=INFO").append("\r\n");
			}
			
			
			// only severe messages of jaudiotagger library
			sb.append("org.jaudiotagger.level=SEVERE").append("\r\n");
			// ISO-8859-1 matches the encoding that properties loading expects for byte input; any
			// failure is only printed.
			LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(sb.toString().getBytes("ISO-8859-1")));
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
