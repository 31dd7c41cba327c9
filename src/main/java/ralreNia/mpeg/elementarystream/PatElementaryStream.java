/*
 * Adds nothing to IgnoreElementaryStream but a type for the handler of PID 0.
 */
package ralreNia.mpeg.elementarystream;

/**
 * Handler of PID 0, the program association table. No caller uses the table, so its packets are
 * ignored.
 */
public class PatElementaryStream extends IgnoreElementaryStream {

	public PatElementaryStream(long pid) {
		super(pid);
	}
}
