/*
 * Builds one audio PES header and reads its timestamps through MPEG2PESHeader; in the flags byte,
 * as the MPEG-2 standard defines it, 0xC0 announces both a PTS and a DTS and 0x80 only a PTS.
 */
package ralreNia.mpeg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MPEG2PESHeaderTest {

	/**
	 * The header of an audio PES packet with the given PTS/DTS flags, PTS 0x1C0000001 and DTS
	 * 0x180000001 (marker bits set).
	 */
	private static byte[] header(int flags) {
		return new byte[] { 0, 0, 1, (byte) 0xC0, 0, 100, (byte) 0x80, (byte) flags, 10,
				0x3F, 0, 1, 0, 3, 0x1D, 0, 1, 0, 3, 0 };
	}

	/**
	 * A header without a DTS gives 0.
	 */
	@Test
	public void timestampsFromTwoToTheThirtyOnAndAMissingDts() {
		assertEquals(0x1C0000001L, new MPEG2PESHeader(header(0xC0)).getPTS());
		assertEquals(0x180000001L, new MPEG2PESHeader(header(0xC0)).getDTS());
		assertEquals(0, new MPEG2PESHeader(header(0x80)).getDTS());
	}
}
