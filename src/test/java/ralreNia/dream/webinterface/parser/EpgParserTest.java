/*
 * Feeds hand-made XML answers of the box's web interface through the SAX parsers and checks what
 * reaches a FileStream or a thrown CommandException. current wraps events in the getcurrent
 * envelope and runs GetCurrentParser with one EPG type's parser, which fills a fresh FileStream.
 * The duration callback writes into the field duration, so a value of -1 means that no event was
 * taken. JUnit builds a new instance for each test, so duration starts at -1 every time.
 */
package ralreNia.dream.webinterface.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.helpers.DefaultHandler;

import ralreNia.dream.filestream.FileStream;
import ralreNia.dream.filestream.TitelInterpretFormat;
import ralreNia.dream.webinterface.CommandException;

/**
 * How the answers of the box's web interface reach a song's file: the running EPG event through
 * each EPG type, and the zap result.
 */
public class EpgParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int duration = -1;

	/**
	 * The start time, the remaining seconds and the current time are what the parser uses to pick
	 * the running event; the extended description is always "Album".
	 */
	private static String event(String title, String description, long start, long now, int remaining) {
		return "<e2event><e2eventtitle>" + title + "</e2eventtitle><e2eventdescription>" + description
				+ "</e2eventdescription><e2eventdescriptionextended>Album</e2eventdescriptionextended><e2eventstart>"
				+ start + "</e2eventstart><e2eventremaining>" + remaining + "</e2eventremaining><e2eventcurrenttime>"
				+ now + "</e2eventcurrenttime></e2event>";
	}

	private static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
	}

	private FileStream current(EPGType type, String xml) throws Exception {
		// Both folders are the temp root, since the stream is only filled here and never saved.
		FileStream fs = new FileStream(tmp.getRoot(), tmp.getRoot(), new TitelInterpretFormat(), false);
		parse("<e2currentserviceinformation><e2eventlist>" + xml + "</e2eventlist></e2currentserviceinformation>",
				new GetCurrentParser(secs -> duration = secs, type.getEpgParser(fs)));
		return fs;
	}

	@Test
	public void runningEventFillsTheFileByEpgType() throws Exception {
		// The three events cover three cases: the first ended at 1100 with 0 s left, the second
		// started at 1100 and is running at 1130 with 27 s left, and the third starts at 1200,
		// after the current time. Only the second may be taken, so duration must be 27.
		String events = event("Alter Titel", "Alter Interpret", 1000, 1100, 0)
				+ event("Der Interpret - Der Titel", "Beschreibung", 1100, 1130, 27)
				+ event("Spaeter", "Noch nicht", 1200, 1130, 40);
		FileStream sky = current(EPGType.SKY_RADIO, events);
		assertEquals(27, duration);
		assertEquals("Der Interpret - Der Titel", sky.getTitel());
		assertEquals("Beschreibung", sky.getInterpret());
		// The same XML is parsed for each type, which shows how the types split "Der Interpret -
		// Der Titel", whereas sky keeps the title whole and takes the description as the
		// interpret.
		FileStream kd = current(EPGType.KD_23_5_GRAD, events);
		assertEquals("Der Titel", kd.getTitel());
		assertEquals("Der Interpret", kd.getInterpret());
		FileStream swiss = current(EPGType.SWISS_SATELLITE_RADIO, events);
		assertEquals("Der Interpret", swiss.getInterpret());
		assertEquals("Der Titel", swiss.getAlbum());
	}

	@Test
	public void noRunningEventLeavesTheFileEmpty() throws Exception {
		// The only event starts exactly at the current time of 1200, and the test requires that it
		// is not taken: duration stays -1 and the title stays empty.
		FileStream fs = current(EPGType.SKY_RADIO, event("Spaeter", "Noch nicht", 1200, 1200, 40));
		assertEquals(-1, duration);
		assertEquals("", fs.getTitel());
	}

	@Test
	public void refusedZapThrowsWithTheBoxText() throws Exception {
		ZapCommandParser ok = new ZapCommandParser();
		// The state " True " must come out trimmed to "True".
		parse("<e2simplexmlresult><e2state> True </e2state><e2statetext>umgeschaltet</e2statetext></e2simplexmlresult>", ok);
		assertEquals("True", ok.getKeyValues().get("e2state"));
		try {
			// A False state makes the parser throw from inside parse, with the box's status text
			// in the message.
			parse("<e2simplexmlresult><e2state>False</e2state><e2statetext>Standby</e2statetext></e2simplexmlresult>",
					new ZapCommandParser());
			fail();
		} catch (CommandException e) {
			assertEquals("Zapping fehlgeschlagen : Standby", e.getMessage());
		}
	}
}
