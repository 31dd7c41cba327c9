/*
 * Decodes PID, payload-start flag and packet type from bytes 1 to 3; the UnsignedByteArray is
 * held, not copied, so one header object follows whatever array is wrapped next.
 */
package ralreNia.mpeg;

import ralreNia.util.UnsignedByteArray;

/**
 * Reads the 4-byte header of the transport packet that the array wraps at the time of the call.
 */
public class MPEG2TransportPacketHeader {

	/**
	 * The two adaptation_field_control bits.
	 */
	public enum TransportPacketType {
		RESERVED,                                         // 00
		PACKETIZED_ELEMENTRY_STREAM,                      // 01
		ADAPTION_FIELD_ONLY,                              // 10
		ADAPTION_FIELD_AND_PACKETIZED_ELEMENTRY_STREAM    // 11
	}

	private UnsignedByteArray packet = null;

	public MPEG2TransportPacketHeader(UnsignedByteArray packet) {
		this.packet = packet;
	}

	/**
	 * @return the 13-bit packet identifier
	 */
	public int getPID() {
		// The low 5 bits of byte 1 go above all 8 of byte 2: bytes 0x41, 0x00 give PID 0x100, that
		// is 256.
		return ((packet.valueAt(1) & 0x1f) << 8) | packet.valueAt(2);
	}

	/**
	 * @return the payload_unit_start_indicator
	 */
	public boolean getPayloadStart() {
		return (packet.valueAt(1) & 0x40) != 0;
	}

	public TransportPacketType getTransportPacketType() {
		// Bits 5 and 4 of byte 3 index the enum: byte 0x30 gives 3,
		// ADAPTION_FIELD_AND_PACKETIZED_ELEMENTRY_STREAM.
		return TransportPacketType.values()[(packet.valueAt(3) >> 4) & 0x03];
	}
}
