package ralreNia.mpeg;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import ralreNia.mpeg.elementarystream.ElementaryStream;
import ralreNia.mpeg.elementarystream.IgnoreElementaryStream;
import ralreNia.mpeg.elementarystream.OutputElementaryStream;
import ralreNia.mpeg.elementarystream.PatElementaryStream;
import ralreNia.util.UnsignedByteArray;

/**
 * Routes each packet by PID to one ElementaryStream. A PID gets its handler from its first packet
 * with payload start, and only audio PES with a PTS go to the given output.
 */
public class MPEG2TransportStreamDemultiplexer implements ITransportPacketListener {
	private static final Logger log = Logger.getLogger(MPEG2TransportStreamDemultiplexer.class.getName());
	/**
	 * tsFrame is rewrapped for each packet and mpegHeader reads through it, so both describe only
	 * the current packet.
	 */
	private UnsignedByteArray tsFrame = new UnsignedByteArray();
	private MPEG2TransportPacketHeader mpegHeader = new MPEG2TransportPacketHeader(tsFrame);

	private Map<Long, ElementaryStream> streams = new HashMap<Long, ElementaryStream>();

	private OutputStream audioOut = null;

	public MPEG2TransportStreamDemultiplexer(OutputStream audio) {
		this.audioOut = audio;
	}
	/* (non-Javadoc)
	 * @see ralreNia.mpeg.ITransportPacketListener#transportPacketReceived(byte[])
	 */
	@Override
	public void transportPacketReceived(byte[] tsPacket) throws IOException {
		// Must come before any header read, because mpegHeader sees the packet only through
		// tsFrame.
		tsFrame.setWrappedByteArray(tsPacket);

		int pid = mpegHeader.getPID();
		boolean payLoadStart = mpegHeader.getPayloadStart();

		// PID 0x1FFF marks null packets, which carry only stuffing.
		if ( pid == 0x1FFF) {
			return;
		}
		ElementaryStream esHandler = null;
		// Packets with an adaptation field but no payload fall to default and are dropped.
		switch (mpegHeader.getTransportPacketType()) {
		case ADAPTION_FIELD_AND_PACKETIZED_ELEMENTRY_STREAM:
			esHandler = getHandler(pid, tsPacket);
			if ( esHandler != null) {
				byte [] adaptionField = getAdaptionField();
				// Null means the length byte points past the packet, so the whole packet is
				// dropped.
				if ( adaptionField == null) {
					log.warning("Adaption field length exceeds transport packet on PID : " + pid);
					break;
				}
				esHandler.handleAdaptionField(adaptionField);
				// The field length includes its length byte, so the payload starts at 4 plus that
				// length. For example, a length byte of 7 gives 8 and leaves 176 payload bytes.
				esHandler.handlePacket(getPesData(tsPacket, adaptionField.length), payLoadStart);
			} else {
				// do nothing and omit the transport packet here ...
			}
			break;
		case PACKETIZED_ELEMENTRY_STREAM:
			esHandler = getHandler(pid, tsPacket);
			if ( esHandler != null) {
				esHandler.handlePacket(getPesData(tsPacket,0), payLoadStart);
			} else {
				// do nothing and omit the transport packet here ...
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adaption Field length
	 * <br> bytes: 8
	 * <br> valid: 0..183
	 * @return the adaption field including its length byte, or null if it does not fit into the packet
	 */
	private byte[] getAdaptionField() {
//		Adaptation field_length
//		// n*8
//		1
//		Specifies the number of bytes in the adaptation_field
//		immediately following the adaptation_field_length. The
//		value 0 is for inserting a single stuffing byte in a
//		Transport Stream packet. When the adaptation_field_control
//		value is '11', the value of the adaptation_field_length
//		shall be in the range 0 to 182. When the adaptation_field_control
//		value is '10', the value of the adaptation_field_length
//		shall be 183. For Transport Stream packets carrying PES
//		packets, stuffing is needed when there is insufficient
//		PES packet data to completely fill the Transport Stream
//		packet payload bytes. Stuffing is accomplished by defining
//		an adaptation field longer than the sum of the lengths
//		of the data elements in it, so that the payload bytes
//		remaining after the adaptation field exactly accommodates
//		the available PES packet data. The extra space in the
//		adaptation field is filled with stuffing bytes.
//		This is the only method of stuffing allowed for Transport
//		Stream packets carrying PES packets. For Transport Stream
//		packets carrying PSI, an alternative stuffing method
//		is described in subclause 2.4.4.
//		When the adaptation_field_control value is '11', care
//		shall be taken that the sum of the lengths of the data
//		elements in the adaptation field and the number of
//		the payload bytes following the adaptation field does
//		not exceed 184.


		int adaptionFieldSize = tsFrame.valueAt(MPEG2TransportStreamReader.TRANSPORT_PACKET_HEADER_SIZE) +1;
		// 188 - 4 = 184, so the length byte plus the field may fill the whole payload (length
		// value 183).
		int maxAdaptionFieldSize = MPEG2TransportStreamReader.TRANSPORT_PACKET_SIZE -
							MPEG2TransportStreamReader.TRANSPORT_PACKET_HEADER_SIZE;
		if ( adaptionFieldSize < 1 || adaptionFieldSize > maxAdaptionFieldSize
				|| MPEG2TransportStreamReader.TRANSPORT_PACKET_HEADER_SIZE + adaptionFieldSize > tsFrame.getWrappedData().length) {
			return null;
		}
		byte [] b = new byte[adaptionFieldSize];

		System.arraycopy(tsFrame.getWrappedData(), MPEG2TransportStreamReader.TRANSPORT_PACKET_HEADER_SIZE, b, 0, adaptionFieldSize);

		return b;
	}

	/**
	 * Returns null for a PID until a packet with payload start arrives. A handler is created once
	 * and kept, so a PID keeps its first classification.
	 */
	private ElementaryStream getHandler(long pid, byte[] tsPacket) {
		ElementaryStream handler = streams.get(pid);
		if ( handler == null) {
			/*
			 * Synchronisationspunkt, wo ein neuer Stream beginnt ...
			 */
			if ( mpegHeader.getPayloadStart()) {
				// Only a payload start packet begins with a PES header, so classification waits
				// for one.
				MPEG2PESHeader pesHeader = new MPEG2PESHeader(getPesDataHeader(tsPacket));

				// PID 0 carries the PAT, not a PES, so it is checked before the PES header is
				// used.
				if ( pid == 0) {
					handler = new PatElementaryStream(pid);
				} else
				/*
				 * Stream beachten, wenn es Audiodaten beinhaltet und der payloadwert hoehrer
				 * als 0 ist, der noch das pesHeaderPaket enthalten sein muss.
				 */
				if ( pesHeader.isAudioPacket() && pesHeader.hasPTS()) {
					handler = new OutputElementaryStream(pid, ElementaryStream.StreamType.AUDIO, this.audioOut);

				}  else {
					// Other PIDs get an ignoring handler, so later packets are not classified
					// again.
					handler = new IgnoreElementaryStream(pid);
				}
				streams.put(pid, handler);
				if ( log.isLoggable(Level.FINE)) {
					if ( pid == 0) {
						log.fine(("PAT-Stream auf pid 0 vorhanden ..."));
					} else {
						log.fine(String.format("Elementary Stream auf pid %s vom Type %s", pid, pesHeader.info()));
					}
				}
			} else {
				if ( log.isLoggable(Level.FINER)) {
					log.finer("Ueberspringe Transport Packet bis payload beginnt auf PID : " + pid);
				}
				return null;
			}
		}
		return handler;
	}

	/**
	 * Returns the first AUDIO handler in HashMap order, or null if no audio PID has been seen yet.
	 */
	public OutputElementaryStream getAudioElementaryStream() {
		for (ElementaryStream es : streams.values()) {
			if ( es.getType().equals(ElementaryStream.StreamType.AUDIO)) {
				return (OutputElementaryStream)es;
			}
		}
		return null;
	}

	/**
	 * Returns the PES data (188byte packet without the header and the adaption field)
	 * @param tsFrame the whole transport packet
	 * @param adaptionFieldSize gets the size of the adaption field for calculation the offset
	 * @return the PES data byte array
	 */
	private byte[] getPesData(byte[] tsFrame, int adaptionFieldSize) {
		// For example, an adaptation size of 8 copies 188 - 4 - 8 = 176 bytes from offset 12. The
		// array must be a full 188 bytes.
		int pesSegmentSize = MPEG2TransportStreamReader.TRANSPORT_PACKET_SIZE -
							MPEG2TransportStreamReader.TRANSPORT_PACKET_HEADER_SIZE -
							adaptionFieldSize;

		byte [] b = new byte[pesSegmentSize];
		System.arraycopy(tsFrame, MPEG2TransportStreamReader.TRANSPORT_PACKET_HEADER_SIZE + adaptionFieldSize, b, 0, pesSegmentSize);
		return b;
	}

	private byte[] getPesDataHeader(byte[] tsFrame) {
		// 20 bytes, so PES header reads up to index 18 stay in range; only the first 16 are filled
		// and the rest stay zero.
		// The PES header follows the adaptation field where the packet carries one that fits.
		int offset = MPEG2TransportStreamReader.TRANSPORT_PACKET_HEADER_SIZE;
		byte [] adaptionField = getAdaptionField();
		if ( mpegHeader.getTransportPacketType() == MPEG2TransportPacketHeader.TransportPacketType.ADAPTION_FIELD_AND_PACKETIZED_ELEMENTRY_STREAM
				&& adaptionField != null) {
			offset += adaptionField.length;
		}
		byte [] b = new byte[20];
		System.arraycopy(tsFrame, offset, b, 0, Math.min(16, tsFrame.length - offset));
		return b;
	}
}
