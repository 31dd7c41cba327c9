package bradevia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common contract for all packet kinds. size() is the number of meaningful bytes in getData(), and
 * sizePacketHeader() is the offset at which the payload starts.
 */
public interface MPEG2PacketInterface
{

	public abstract int type();

	public abstract void setType(int type);

	/**
	 * ermittelt ob das paket ein Metastream paket ist
	 * bsp.: Videoinformationen oder Audioinformationen
	 * @return boolean
	 */
	public abstract boolean isMetaStreamPacket();

	public abstract boolean isStructurePacket();

	public abstract boolean isVideoPacket();

	public abstract boolean isAudioPacket();

	public abstract boolean hasPTS();

	public abstract int size();

	public abstract void setSize(int iSize);

	public abstract int sizePacketHeader();

	public abstract long getFilePos();

	public abstract byte[] getData();

	public abstract void setData(byte[] data);

	/**
	 * Liefert den Mpegtimestamp zurueck.
	 * @return the timestamp
	 */
	public abstract long getPTS();

	public abstract String name();

	public abstract String info();

	public abstract void setFilePos(long filePos);

	/**
	 * Returns the parser result for the packet's payload. Packets with nothing encapsulated return
	 * true.
	 */
	public abstract boolean parseEncapsulatedData(MPEG2PacketStreamListener listener, MPEG2Addable collector);

	public abstract void readPacket(InputStream in, MPEG2Parser parser) throws IOException;

	public abstract void readPacketWithSize(InputStream in, int size) throws IOException;

	/**
	 * Emits the start code prefix and the type before the data, and the length field for start
	 * codes from 0xBB on, so readPacket is expected to read only what follows the type byte, or the
	 * length field where there is one.
	 */
	public abstract void writePacket(OutputStream out) throws IOException;

}
