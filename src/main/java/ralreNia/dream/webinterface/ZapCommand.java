/*
 * A zap request for the service reference given at construction; the reference is URL-encoded as
 * UTF-8 so its colons and spaces survive inside the query.
 */
package ralreNia.dream.webinterface;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.xml.sax.helpers.DefaultHandler;

import ralreNia.dream.webinterface.parser.ZapCommandParser;
import ralreNia.dream.webstreaming.IExceptionCallback;

/**
 * Switches the box to a service (/web/zap?sRef=...).
 */
public class ZapCommand extends WebCommand {

	private String sRef = null;

	private ZapCommandParser parser = new ZapCommandParser();

	public ZapCommand(HttpParameter httpParameter, IExceptionCallback exceptionCallback, String sRef) {
		super(httpParameter, exceptionCallback);
		this.sRef = sRef;
		setName("ZapCommand");
	}

	@Override
	protected String getCommand() {
		// URLEncoder turns a space into "+" and ":" into "%3A".
		return "zap?sRef=" + URLEncoder.encode(sRef, StandardCharsets.UTF_8);
	}

	@Override
	protected DefaultHandler getParser() {
		return parser;
	}
}
