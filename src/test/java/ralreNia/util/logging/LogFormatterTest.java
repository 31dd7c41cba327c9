/*
 * Formats one SEVERE record that has a parameter and an exception, then matches the text against a
 * pattern.
 */
package ralreNia.util.logging;

import static org.junit.Assert.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class LogFormatterTest {

	@Test
	public void writesOneLineAndTheStackTraceOfARecord() {
		LogRecord record = new LogRecord(Level.SEVERE, "Fehler {0}");
		record.setParameters(new Object[] { "beim Lesen" });
		record.setThrown(new IllegalStateException("kaputt"));
		String text = new LogFormatter().format(record);
		// Expects the time, the level, two spaces, the filled-in message, a line break and then
		// the stack trace; (?s) lets .* span its lines.
		assertTrue(text, text.matches("(?s)\\d\\d:\\d\\d:\\d\\d SEVERE  Fehler beim Lesen\\R"
				+ "java.lang.IllegalStateException: kaputt\\R\\s+at .*"));
	}
}
