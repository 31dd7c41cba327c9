/*
 * A SAX handler that gathers the text of chosen elements into a map. startElement opens a buffer
 * when the element's name is of interest, characters appends to it, and endElement stores the
 * trimmed text. The buffer is reset at every element start, so the wanted elements are expected to
 * hold text only, with no child elements.
 */
package ralreNia.dream.webinterface.parser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the trimmed text of the elements that getKeysOfInterest() names, by element name.
 */
public abstract class BaseCommandParser extends DefaultHandler {

	private Map<String, String> keyValues = new HashMap<String, String>();

	private StringBuilder text = null;

	protected abstract String[] getKeysOfInterest();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Matched on qName, the name as written, prefix included.
		text = Arrays.asList(getKeysOfInterest()).contains(qName) ? new StringBuilder() : null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null) {
			// The parser may deliver one element's text in several chunks, hence the appending.
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (text != null) {
			// A repeated element overwrites the earlier value, so the last one wins.
			keyValues.put(qName, text.toString().trim());
			text = null;
		}
	}

	public Map<String, String> getKeyValues() {
		// Returns the live map, not a copy.
		return keyValues;
	}
}
