/*
 * ElementaryStream hands this class each complete packet; it cuts the PES header off before
 * writing and ignores PSI.
 */
package ralreNia.mpeg.elementarystream;

import java.io.IOException;
import java.io.OutputStream;

import ralreNia.mpeg.MPEG2PESHeader;

/**
 * Writes the payload of each complete PES packet to its output stream and flushes it, so the
 * data reaches the reader packet by packet.
 */
public class OutputElementaryStream extends ElementaryStream {

	private OutputStream out = null;

	public OutputElementaryStream(long pid, StreamType type, OutputStream out) {
		super(pid, type);
		this.out = out;
	}

	/**
	 * The payload starts after the 9 fixed header bytes and the header data length at byte 8. It
	 * ends with the PES packet length where that is set.
	 */
	@Override
	protected void handleCompletePESPacket(byte[] pesPacket) throws IOException {
		MPEG2PESHeader header = new MPEG2PESHeader(pesPacket);
		// Example: a header data length of 5 at byte 8 puts the payload at 14.
		int start = 9 + (0xff & pesPacket[8]);
		int end = pesPacket.length;
		if (header.getSize() > 0) {
			// The 6 covers the start code prefix, stream id and the two length bytes ahead of the
			// counted part, so a length of 20 ends the payload at 26; a length of 0 leaves the end
			// at the array length.
			end = Math.min(end, 6 + header.getSize());
		}
		// A packet without payload bytes writes nothing and is not flushed.
		if (start < end) {
			out.write(pesPacket, start, end - start);
			out.flush();
		}
	}

	@Override
	protected void handleCompletePSIPacket(byte[] psiPacket) throws IOException {
		// PSI is not carried on an elementary stream's PID
	}
}
