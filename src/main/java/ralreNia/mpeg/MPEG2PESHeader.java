/*
 * Reads fields from a PES packet header held in a byte array. The stream id at index 3 classifies
 * the packet as video (top three bits 111) or audio (110), and bytes 4 and 5 give the size. The
 * flags byte after the six fixed bytes tells whether 33-bit PTS and DTS timestamps follow.
 */
package ralreNia.mpeg;

import java.util.logging.Logger;

public class MPEG2PESHeader {
	private static final Logger log = Logger.getLogger(MPEG2PESHeader.class
			.getName());

	private byte [] data = null;

	/**
	 * Only the start code, stream id and size come before index 6, so the flags byte is at
	 * headerOffset+1, index 7.
	 */
	private int headerOffset = 6;

	public MPEG2PESHeader(byte [] header) {
		data = header;
		// A wrong start code is only logged; the header is still read as given.
		if ( header[0] != 0x00 || header[1] != 0x00 || header[2] != 0x01) {
			log.warning("PES Header invalid ... Should start with 0x00 0x00 0x01.");
		}
	}

	public int getSize() {
		// Big-endian 16-bit length: bytes 0x01, 0x2C give 256 + 44 = 300.
		return ((0xff & data[4]) << 8) +  (0xff & data[5]);
	}

	public int getType() {
		return (0xff & data[3]);
	}

	public boolean isMetaStreamPacket() {
		if ( (0xe0 & getType()) == 0xe0 || (0xe0 & getType()) == 0xc0) {
			return true;
		}
		return false;
	}

	public boolean isVideoPacket() {
		if ( (0xe0 & getType()) == 0xe0) {
			return true;
		}
		return false;
	}

	public boolean isAudioPacket() {
		if ( (0xe0 & getType()) == 0xc0 ) {
			return true;
		}
		return false;
	}

	public boolean hasPTS() {
		// A size of zero counts as having no PTS even when the flag bit is set.
		if (data != null && getSize() > 0 && (0x80 & data[headerOffset+1]) > 0) {
			return true;
		}
		return false;
	}

	public boolean hasDTS() {
		if (data != null && getSize() > 0 && (0x40 & data[headerOffset+1]) > 0) {
			return true;
		}
		return false;
	}

	public long getPTS() {
		if ((0x80 & data[headerOffset+1]) > 0) {
			// The timestamp is spread over five bytes and has 33 bits; the masks drop the marker
			// bits.
			return ( 0x1FFFFFFFFL &
					((0x0EL & data[headerOffset+3]) << 29) |
					((0xFFL & data[headerOffset+4]) << 22) |
			        ((0xFEL & data[headerOffset+5]) << 14) |
					((0xFFL & data[headerOffset+6]) << 7) |
			        ((0xFE & data[headerOffset+7]) >>> 1)
			);
		}
		return 0;
	}

	public long getDTS() {
		// The DTS sits in the five bytes after the PTS, at headerOffset+8 to +12.
		if ((0x40 & data[headerOffset+1]) > 0) {
			return ( 0x1FFFFFFFFL &
					((0x0EL & data[headerOffset+8]) << 29) |
					((0xFFL & data[headerOffset+9]) << 22) |
			        ((0xFEL & data[headerOffset+10]) << 14) |
					((0xFFL & data[headerOffset+11]) << 7) |
			        ((0xFE & data[headerOffset+12]) >>> 1)
			);
		}
		return 0;
	}

	public String info() {
		StringBuilder sb = new StringBuilder();
		if ( isAudioPacket()) {
			sb.append("AUDIO ");
			if ( hasPTS()) {
				sb.append("PTS");
			}
			if ( hasDTS()) {
				sb.append("DTS");
			}
		} else if ( isVideoPacket()) {

			sb.append("VIDEO");

		} else {
			sb.append("UNKNOWN");
		}

		return sb.toString();
	}
}
