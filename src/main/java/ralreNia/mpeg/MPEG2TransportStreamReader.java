package ralreNia.mpeg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.ConnectionClosedException;

/**
 * Finds packet boundaries in a byte stream and hands every 188-byte packet to all listeners.
 */
public class MPEG2TransportStreamReader {
	private static final Logger log = Logger.getLogger(MPEG2TransportStreamReader.class
			.getName());
	public static final int TRANSPORT_PACKET_SIZE = 188;
	public static final int TRANSPORT_PACKET_HEADER_SIZE = 4;

	private byte[] tsFrame = new byte[TRANSPORT_PACKET_SIZE];
	/**
	 * Two packets long, so at any alignment two sync bytes 188 apart both fit.
	 */
	private byte[] syncFrame = new byte[2*TRANSPORT_PACKET_SIZE];
	private boolean syncFrameDrained = false;
	private int drainPosition = 0;

	private List<ITransportPacketListener> listeners = new ArrayList<ITransportPacketListener>();

	private InputStream is = null;

	private boolean isSynced = false;

	public MPEG2TransportStreamReader(InputStream is, ITransportPacketListener listener) {
		this.is =is;
		this.addListener(listener);
	}

	/**
	 * @return true if more audio frames might be available, false otherwise
	 * @throws IOException
	 */
	public boolean decodeNextFrame() throws IOException {
		readNextFrame();
		// One copy per call, shared by all listeners, because tsFrame is overwritten by the next
		// read.
		byte [] frame = new byte [TRANSPORT_PACKET_SIZE];
		System.arraycopy(this.tsFrame, 0, frame, 0,TRANSPORT_PACKET_SIZE);
		for (ITransportPacketListener l: listeners) {
			l.transportPacketReceived(frame);
		}
		// End of stream surfaces as ConnectionClosedException, never as false.
		return true;
	}

	/**
	 * read next frame in buffer
	 * @return frame size in bytes
	 * @throws IOException
	 */
	private int readNextFrame() throws IOException {
		if ( !isSynced) {
			if(log.isLoggable(Level.INFO)){
				log.info("synchronisiere Transportstrom. Dabei kann es zu Warnmeldungen kommen.");
			}
			sync();
			if ( !isSynced) {
				log.severe("Transportstrom l\u00e4\u00dft sich nicht synchronisieren!");
				throw new ConnectionClosedException("cannot sync. Maybe this is not a TransportStream");
			}
		} else if ( !syncFrameDrained ){
			// First packet after sync: sync() left drainPosition bytes of it at the start of
			// syncFrame, and only the rest is read. For example, a sync at 100 keeps 88 bytes and
			// reads 100.
			System.arraycopy(syncFrame, 0, tsFrame, 0, TRANSPORT_PACKET_SIZE);
			int bytesRead = readBytesIntoBuffer(is, tsFrame, drainPosition, TRANSPORT_PACKET_SIZE - drainPosition);
			if ( bytesRead == -1 ) {

				log.severe("Stream closed");
				throw new ConnectionClosedException("stream closed while syncing frame");
			}
			syncFrameDrained = true;
		} else {
			int bytesRead = readBytesIntoBuffer(is, tsFrame);
			if ( bytesRead == -1 ) {
				log.info("Transportsstrom geschlossen ...");
				throw new ConnectionClosedException("stream closed.");
			} else if ( bytesRead < TRANSPORT_PACKET_SIZE) {
				log.warning("Buffer underrun. Stream is probably closing ...");
			}
		}
		// A missing sync byte drops this packet, resyncs and reads again by recursion.
		if ( (tsFrame[0] & 0xff) != 0x47) {
			log.warning("Stream corrupt. SYNC lost. Trying to resync.");
			isSynced = false;
			readNextFrame();
		}
		return TRANSPORT_PACKET_SIZE;
	}

	/**
	 * Synchronisiert auf TransportFrame.
	 * @return true bei erfolgreicher Synchronisation, false sonst.
	 * @throws IOException
	 */
	private boolean sync() throws IOException {
		isSynced = false;

		// Forces the next readNextFrame to drain the bytes kept in syncFrame first.
		syncFrameDrained = false;

		// A stream ending inside these 376 bytes throws IOException from readBytesIntoBuffer.
		readBytesIntoBuffer(is, syncFrame);

		HashSet<Integer> syncPoints = new HashSet<Integer>();

		// A 0x47 counts as a packet start only when another 0x47 lies exactly 188 bytes after it.
		// For example, hits at 5 and 193 sync at 5.
		for ( int i = 0; i < syncFrame.length; i++ ) {
			// Sync BYTE bei 0x47 gefunden ...
			if ( syncFrame[i] == 0x47) {
				for ( Integer sp: syncPoints) {
					// Wenn in Abständen von TRANSPORT_PACKET_SIZE gefunden,
					// dann kann es sich hier um einen Transport Packet Anfang
					// handeln ...
					if ( sp + TRANSPORT_PACKET_SIZE == i) {
						isSynced = true;
						if ( log.isLoggable(Level.FINER)) {
							log.finer("TransportPacket is synced at stream position : " + sp);
						}
						System.arraycopy(syncFrame, sp, tsFrame, 0, TRANSPORT_PACKET_SIZE);
						byte [] tmpFrame = new byte[TRANSPORT_PACKET_SIZE];

						// das hier zuviel kopierte sind bytes vom folgenden Packet.
						drainPosition = TRANSPORT_PACKET_SIZE-sp;
						System.arraycopy(syncFrame, sp+TRANSPORT_PACKET_SIZE, tmpFrame, 0, drainPosition);
						System.arraycopy(tmpFrame, 0, syncFrame, 0, drainPosition);

						return true;
					}
				}
				syncPoints.add(i);
			}
		}

		return false;
	}

	private int readBytesIntoBuffer(InputStream is, byte [] buffer) throws IOException {
		return readBytesIntoBuffer(is, buffer, 0, buffer.length);
	}

	/**
	 * Reads bytes into the buffer, starting at pos, until the buffer is full.
	 * @param is
	 * @return the number of bytes in the buffer, or -1 if the stream was already closed.
	 * @throws IOException
	 */
	private int readBytesIntoBuffer(InputStream is, byte [] buffer, int pos, int length) throws IOException {
		// Fills up to the end of the buffer, not pos + length; every caller passes a range ending
		// at buffer.length. Returns -1 only if the first read hits end of stream, and a later end
		// throws.
		int br = is.read(buffer, pos, length);
		if ( br == -1 ) { return -1; }
		br += pos;
		while ( br < buffer.length) {
			int j = is.read(buffer, br, buffer.length-br);
			if ( j == -1 ) {  // end of stream
				log.warning("Last message before STREAM CLOSED : " + new String(buffer));

				throw new IOException ("STREAM CLOSED AT FRAME POS : " +br );
			}
			br += j;
		}
		return br;
	}

	/**
	 * adds an TransportPacketListener.
	 * @see {@link ITransportPacketListener}
	 * @param listener
	 */
	public void addListener (ITransportPacketListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * removes an TransportPacketListener.
	 * @see {@link ITransportPacketListener}
	 * @param listener
	 */
	public void removeListener (ITransportPacketListener listener) {
		this.listeners.remove(listener);
	}

}
