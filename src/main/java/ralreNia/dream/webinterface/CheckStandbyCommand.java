/*
 * A standby query or a wake-up request, chosen at construction. getCommand picks the path, the
 * inherited run sends it, and the anonymous parser keeps only the text of the e2instandby element.
 * getInStandby reads that text once the command has completed.
 */
package ralreNia.dream.webinterface;

import org.xml.sax.helpers.DefaultHandler;

import ralreNia.dream.webinterface.parser.BaseCommandParser;
import ralreNia.dream.webstreaming.IExceptionCallback;

/**
 * Asks the box whether it is in standby (/web/powerstate), or wakes it (/web/powerstate?newstate=0).
 */
public class CheckStandbyCommand extends WebCommand {

	private boolean wakeUp = false;

	private BaseCommandParser parser = new BaseCommandParser() {
		@Override
		protected String[] getKeysOfInterest() {
			return new String[] { "e2instandby" };
		}
	};

	public CheckStandbyCommand(HttpParameter httpParameter, IExceptionCallback exceptionCallback) {
		// The two-argument form only asks and never wakes the box.
		this(httpParameter, exceptionCallback, false);
	}

	public CheckStandbyCommand(HttpParameter httpParameter, IExceptionCallback exceptionCallback, boolean wakeUp) {
		super(httpParameter, exceptionCallback);
		this.wakeUp = wakeUp;
		setName("CheckStandbyCommand");
	}

	@Override
	protected String getCommand() {
		return wakeUp ? "powerstate?newstate=0" : "powerstate";
	}

	@Override
	protected DefaultHandler getParser() {
		return parser;
	}

	public boolean getInStandby() {
		// parseBoolean gives true only for "true" in any case; before the answer is parsed, or
		// when the element is missing, the map has no entry and the result is false.
		return Boolean.parseBoolean(parser.getKeyValues().get("e2instandby"));
	}
}
