/*
 * Each test builds packets from int literals, has readPacket decode the bytes that follow the
 * start code, and checks the decoded time stamps, the packet name and header size, what
 * writePacket puts out, and the text of info().
 */
package bradevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Packets read from the bytes that follow their start code.
 */
public class MPEG2PacketTest {

	/**
	 * Each int is cut to its low 8 bits, so values up to 0xFF can be written unsigned.
	 */
	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	static MPEG2PESPacket pes(int type, byte[] body) throws IOException {
		MPEG2PESPacket p = new MPEG2PESPacket();
		p.setType(type);
		p.readPacket(new ByteArrayInputStream(body), null);
		return p;
	}

	// a video packet with PTS 0x1E1A2B3C4 and DTS 0x1E1A1D5B4, all 33 bits in use, and a payload byte
	private static final byte[] VIDEO = bytes(0, 14, 0x80, 0xC0, 10, 0x3F, 0x86, 0x8B, 0x67, 0x89,
			0x1F, 0x86, 0x87, 0xAB, 0x69, 0x47);

	@Test
	public void readsAllBitsOfPtsAndDts() throws IOException {
		MPEG2PESPacket p = pes(0xE0, VIDEO);
		assertEquals(0x1E1A2B3C4L, p.getPTS());
		assertEquals(0x1E1A1D5B4L, p.getDTS());
	}

	@Test
	public void readsAnEmptyAndAHeaderOnlyPacket() throws IOException {
		MPEG2PESPacket empty = pes(0xE0, bytes(0, 0));
		// The name carries the type in hex after "(V)", here e0.
		assertEquals("MPEG2PESPacket(V)e0", empty.name());
		assertEquals(0, empty.sizePacketHeader());
		// A packet with no header bytes reports 0; this one must report 3.
		assertEquals(3, pes(0xE0, bytes(0, 3, 0x80, 0, 0)).sizePacketHeader());
	}

	@Test
	public void writesAPacketAsItWasRead() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// writePacket puts the four start code bytes in front of the body, so two packets written
		// back to back must equal prefix plus body for each, as built in expected.
		pes(0xE0, VIDEO).writePacket(out);
		MPEG2ProgramStreamSystemHeader system = new MPEG2ProgramStreamSystemHeader();
		system.readPacket(new ByteArrayInputStream(bytes(0, 6, 0x80, 0, 1, 4, 0xE1, 0xFF)), null);
		system.writePacket(out);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(bytes(0, 0, 1, 0xE0));
		expected.write(VIDEO);
		expected.write(bytes(0, 0, 1, 0xBB, 0, 6, 0x80, 0, 1, 4, 0xE1, 0xFF));
		assertArrayEquals(expected.toByteArray(), out.toByteArray());
	}

	@Test
	public void sequenceHeaderInfoGivesSizeBitrateAndBuffer() throws IOException {
		MPEG2SequenceHeader h = new MPEG2SequenceHeader();
		// 1920x1080, 16:9, 25 fps, 37500 x 400 bit/s, buffer 112 x 16 kbit
		h.readPacket(new ByteArrayInputStream(bytes(0x78, 0x04, 0x38, 0x33, 0x24, 0x9F, 0x23, 0x80)), null);
		assertEquals("MPEG2 SequenceHeader:\nResolution: 1920x1080 AspectRatio: 9:16 Frame rate: 25\n"
				+ "Bitrate: 15000000Bits/s VBV-Buffer-Size: 112\n", h.info());
	}
}
