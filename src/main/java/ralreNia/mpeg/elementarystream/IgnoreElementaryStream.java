/*
 * Elementary stream that takes reassembled PES and PSI packets from the base class and discards
 * them, declaring itself of PSI type.
 */
package ralreNia.mpeg.elementarystream;

import java.io.IOException;

public class IgnoreElementaryStream extends ElementaryStream {

	public IgnoreElementaryStream(long pid) {
		super(pid,StreamType.PSI);
	}

	@Override
	protected void handleCompletePESPacket(byte[] pesPacket) throws IOException {
		//just ignore
	}

	@Override
	protected void handleCompletePSIPacket(byte[] psiPacket) throws IOException {
		//just ignore
	}

}
