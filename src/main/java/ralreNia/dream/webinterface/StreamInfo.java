/*
 * Sends the getcurrent request. Its answer is read by a GetCurrentParser that is built from the
 * duration and EIT callbacks; the parser, not this class, is what uses them, during the parse in
 * run.
 */
package ralreNia.dream.webinterface;

import org.xml.sax.helpers.DefaultHandler;

import ralreNia.dream.webinterface.parser.GetCurrentParser;
import ralreNia.dream.webstreaming.IDurationCallback;
import ralreNia.dream.webstreaming.IEitCallback;
import ralreNia.dream.webstreaming.IExceptionCallback;

/**
 * Asks the box for the current EPG event (/web/getcurrent) and hands its remaining time and texts
 * to the callbacks.
 */
public class StreamInfo extends WebCommand {

	private GetCurrentParser parser = null;

	public StreamInfo(HttpParameter httpParameter, IDurationCallback durationCallback,
			IExceptionCallback exceptionCallback, IEitCallback eitCallback) {
		// The exception callback goes to the superclass, whose run reports request and parse
		// failures through it.
		super(httpParameter, exceptionCallback);
		this.parser = new GetCurrentParser(durationCallback, eitCallback);
		setName("StreamInfo");
	}

	@Override
	protected String getCommand() {
		return "getcurrent";
	}

	@Override
	protected DefaultHandler getParser() {
		return parser;
	}
}
