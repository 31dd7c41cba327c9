package ralreNia.mpeg;

import java.io.IOException;

/**
 * Called once per 188-byte packet, the sync byte 0x47 at index 0.
 */
public interface ITransportPacketListener {

	/**
	 * will be called if a TransportPacket is received
	 * @param tsPacketData TransportPacketData - 188 bytes
	 */
	public abstract void transportPacketReceived(byte[] tsPacketData) throws IOException;

}
