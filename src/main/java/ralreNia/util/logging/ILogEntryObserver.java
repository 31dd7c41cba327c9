/*
 * Callback that hands an implementer one log record as a string.
 */
package ralreNia.util.logging;

public interface ILogEntryObserver {
	public void publishLogRecord(String recordstring) ;
}
