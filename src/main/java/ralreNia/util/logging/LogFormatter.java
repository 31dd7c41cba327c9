/*
 * Serves as a java.util.logging Formatter; formatMessage fills the record's parameters into its
 * message before the line is built.
 */
package ralreNia.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: time, level and message, followed by the stack trace where the record
 * carries one.
 */
public class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		// %1$tT prints hours, minutes and seconds, and %2$-7s pads the level to 7 characters so
		// the messages line up.
		StringBuilder sb = new StringBuilder(String.format("%1$tT %2$-7s %3$s%n",
				new Date(record.getMillis()), record.getLevel().getName(), formatMessage(record)));
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
