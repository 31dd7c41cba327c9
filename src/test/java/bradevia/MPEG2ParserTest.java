/*
 * Feeds byte literals to parsePStream and records, through its callback, the name of every packet
 * it reports, each followed by a space.
 */
package bradevia;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * parsePStream on short program streams; it lists the names of the packets it reports.
 */
public class MPEG2ParserTest {

	private static String parse(int... values) throws IOException {
		StringBuilder names = new StringBuilder();
		new MPEG2Parser().parsePStream(new ByteArrayInputStream(MPEG2PacketTest.bytes(values)),
				(packet, position, collector) -> names.append(packet.name()).append(' ') != null, null);
		return names.toString();
	}

	/**
	 * The timeout turns a parser that never stops into a failure instead of a hang.
	 */
	@Test(timeout = 5000)
	public void passesOverUserDataAfterAnExtension() throws IOException {
		assertEquals("SequenceExtension PictureCodingExtension MPEG2SequenceEndCode ",
				parse(0, 0, 1, 0xB5, 0x14, 0, 0, 1, 0xB2, 0x22, 0, 0, 1, 0xB5, 0x84, 0, 0, 1, 0xB7));
	}

	@Test(timeout = 5000)
	public void endsWhenTheStreamEndsAfterAPrefixOrInAnExtension() throws IOException {
		// A start code at the very end adds nothing after the slice, and an extension cut short
		// yields no packet at all.
		assertEquals("MPEG2PictureSlice1 ", parse(0, 0, 1, 1, 0x33, 0, 0, 1));
		assertEquals("", parse(0, 0, 1, 0xB5, 0x14, 0x22));
	}
}
