/*
 * Feeds one malformed transport packet to MPEG2TransportStreamDemultiplexer and checks that the
 * call returns normally and finds no audio stream.
 */
package ralreNia.mpeg;

import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MPEG2TransportStreamDemultiplexerTest {

	/**
	 * A corrupt packet that starts a new PID with an adaptation field longer than the packet is
	 * only warned about; the recording goes on.
	 */
	@Test
	public void adaptionFieldPastThePacketEndDoesNotEndTheStream() throws Exception {
		byte[] packet = new byte[MPEG2TransportStreamReader.TRANSPORT_PACKET_SIZE];
		packet[0] = 0x47;
		packet[1] = 0x41; // payload start, PID 0x100
		packet[3] = 0x30; // adaptation field and payload
		// An adaptation field length of 200 reaches past the 183 bytes that follow it in a
		// 188-byte packet.
		packet[4] = (byte) 200;
		MPEG2TransportStreamDemultiplexer demux = new MPEG2TransportStreamDemultiplexer(new ByteArrayOutputStream());
		demux.transportPacketReceived(packet);
		assertNull(demux.getAudioElementaryStream());
	}
}
