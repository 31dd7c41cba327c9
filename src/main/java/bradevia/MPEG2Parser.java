package bradevia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MPEG2Parser
 *
 */
public class MPEG2Parser implements MPEG2PacketStreamListener {
	// public class variables
	final static public int MPEG2ProgramStreamSystemHeader = 0xBB;
	/**
	 * Like the line above, these values are the byte read right after a 00 00 01 prefix, and
	 * parsePStream switches on them.
	 */
	final static public int MPEG2ProgramPack = 0xBA;
	final static public int MPEG2ProgramEndCode = 0xB9;
	final static public int MPEG2GroupHeader = 0xB8;
	final static public int MPEG2SequenceEndCode = 0xB7;
	// packages starting with 0xb5 have a type 4bits long
	// the relevant one for extension of the basic mpeg2 format
	// is the one with type 1000 === 8 === picture coding Extension ID
	final static public int MPEG2ExtensionHeader = 0xB5;
	final static public int MPEG2SequenceHeader = 0xB3;
	final static public int MPEG2UserData = 0xB2;
	/**
	 * Picture headers use start code 00 00 01 00, so this value is 0. Slices take 0x01 to 0xAF,
	 * the range parsePStream's default branch checks.
	 */
	final static public int MPEG2PictureHeader = 0;
	/**
	 * These are 4-bit values for the type field of a 0xB5 packet, not start codes.
	 */
	final static public int MPEG2ESequenceExtensionID = 0x1;
	final static public int MPEG2ESequenceDisplayExtensionID = 0x2;
	final static public int MPEG2EQuantMatrixExtensionID = 0x3;
	final static public int MPEG2ECopyrightExtensionID = 0x4;
	final static public int MPEG2ESequenceScalableExtensionID = 0x5;
	final static public int MPEG2EPictureDisplayExtensionID = 0x7;
	final static public int MPEG2EPictureCodingExtensionID = 0x8;
	final static public int MPEG2EPictureSpatialScalableExtensionID = 0x9;
	final static public int MPEG2EPictureTemporalScalableExtensionID = 0xa;
	/**
	 * This caps one header scan and one slice or extension copy. It is also the
	 * BufferedInputStream size and the length of scanbuffer.
	 */
	final private static int scanSize = 4096;

	// private class variables
	private byte[] scanbuffer;

	// constructor
	public MPEG2Parser() {
		// All readUptoMPEGHeader calls reuse this buffer, so each caller copies out the bytes it
		// keeps before the next read.
		scanbuffer = new byte[scanSize];
	}

	/**
	 * This function is called by the parse function for every received packet
	 * take this function as example for writing your own packet handler
	 *
	 * @param packet 
	 * @param position
	 * @param collector
	 * @return True if parsing can continue, else False
	 */
	public boolean onPacketReceive(MPEG2PacketInterface packet, long position, MPEG2Addable collector) {
		System.out.println("Position: " + Long.toHexString(position) + " " + packet.name());
		// Returning false stops the parse loop after this packet.
		return true;
	}

	public static void main(String[] args) {
		MPEG2Parser mpeg2parser = new MPEG2Parser();

		switch (args.length) {
			case 1: // one commandline option (input filename)
				// The parser is its own listener, so every PES packet is printed. No collector is
				// needed.
				mpeg2parser.parsePESFile(args[0], mpeg2parser, null);
				break;
			default: // wrong parameter count (we need one) -> big error message
			System.out.println("Usage: MPEG2Parser file\n");
		}
	}

	/**
	 * Call this function for parsing the Packet Elementary Stream file specified
	 * by filename for MPEG2 packets.
     *
	 * @param filename - file name of the PES file
	 * @param listener - the packetlistener instance called by taken by parseStream
	 * @param collector - the data structure which is passed to the onPacketReceive function
	 */
	void parsePESFile(String filename, MPEG2PacketStreamListener listener, MPEG2Addable collector) {
		File file = new File(filename);

		try {
			// A missing file is passed over without any message.
			if (file.exists()) {
				FileInputStream fileInputStream = new FileInputStream(file);
				BufferedInputStream in = new BufferedInputStream(fileInputStream, scanSize);
				try {
					parsePEStream(in, listener, collector);
				} finally {
					in.close();
				}
			}
		} catch(IOException e) {
			System.out.println("Exception:" + e);
		}
	}

	/** Scan for MPEG2 Header 0x00 0x00 0x01
     * 
     * @param in
     * @param max
     * @return
     * @throws IOException 
     */
	public long scanForMPEGHeader(InputStream in, int max) throws IOException {
		// Returns the number of bytes read before the 00 00 01 prefix. The prefix is consumed, so
		// the next read yields the start-code byte. E.g. input AA 00 00 01 returns 1.
		long counter = 0;
		int it = 0;
		byte[] queue = new byte[3]; // 3 byte fifo
		int b;
		while ((counter < max) && ((b = in.read()) >= 0)) {
			queue[it] = (byte) b;
			it++;
			counter++;
			if (it == 3) { // 3 bytes collected
				if (queue[0] == 0 && queue[1] == 0 && queue[2] == 1)
					return counter - 3; // MPEG header found
					// This runs for every window that does not match: keep the last two bytes and
					// refill the third slot, so a prefix that spans any read position is still
					// found.
					queue[0] = queue[1];
					queue[1] = queue[2];
					it = 2;
				}
		}
		return -counter; // negative return value: no header found
	}

	/**
	 * This function reads from the specified inputstream up to but not including the next mpeg header into the data.
	 * data buffer needs to be at least max large
	 *
	 * @param in
	 * @param max
	 * @param data
	 * @return size of the data
	 * @throws IOException
	 */
	public long readUptoMPEGHeader(InputStream in, int max, byte[] data)
			throws IOException {
		// The return value counts only the bytes before the prefix, which stay in data[0..n-1].
		// The prefix is consumed. E.g. "X Y 00 00 01" returns 2.
		long counter = 0;
		int it = 0;
		int b;
		while ((counter < max) && ((b = in.read()) >= 0)) {
			data[it] = (byte) b;
			counter++;
			if (it > 2)
				if (data[it - 2] == 0 && data[it - 1] == 0 && data[it] == 1)
					return counter - 3;
			it++;
		}
		return -counter; // Returns a negative value if no header found
	}

	/**
	 * This function scans an inputstream for the next mpeg2 header.<br>
	 * The return value depends on what was found:<br>
	 * returns 0 to 255 for found mpeg2 header<br>
	 * returns < 0 (as -count) for not found starting code in a file size count<br>
	 * @param in
	 * @param max
	 * @return
	 * @throws IOException
	 */
	public long scanForNextStartCode(InputStream in, int max)
			throws IOException {
		long startcode = scanForMPEGHeader(in, max);
		if (startcode >= 0) {
			// This byte is the start code, 0 to 255, or -1 if the stream ends right after the
			// prefix.
			return in.read();
		}
		return startcode;
	}
	/**
	 * Reads PES packets (stream ids 0xC0-0xFF) until a scan fails or the listener returns false.
	 * Other start codes are only reported.
	 */
	public boolean parsePEStream(InputStream in,
                                 MPEG2PacketStreamListener listener, MPEG2Addable collector) throws IOException {
		long counter = 0;
		long offset = 0;
		int ptype = -1;
		boolean cont = true;
		boolean scanForNextStartCode = true;
		do {
			if (scanForNextStartCode) {
				offset = scanForNextStartCode(in, scanSize);
				if (offset >= 0) {
					ptype = (int) offset;
				} else {
					// In a do-while, continue jumps to the loop test. That test runs another scan
					// when exactly scanSize bytes were searched without a prefix.
					continue;
				}
				if ((ptype & 0xe0) == 0xe0 || (ptype & 0xe0) == 0xc0) { // 224-255 or 192-223
					MPEG2PacketInterface p = new MPEG2PESPacket();
					p.setFilePos(counter);
					p.setType(ptype);
					p.readPacket(in, this);
					scanForNextStartCode = true;
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					counter += p.size();
				} else {
					System.out.print("1> Undecoded packet:"
							+ Integer.toHexString(ptype));
				}
			}
		} while ((offset >= 0 || offset == -scanSize) && cont);
		return cont;
	}

	/**
	 * Walks a program stream, dispatching on each start code. When scanForNextStartCode is false,
	 * ptype already holds the code read right after the previous packet's data, so no scan is
	 * done.
	 */
	public boolean parsePStream(InputStream in,
                                MPEG2PacketStreamListener listener, MPEG2Addable collector) throws IOException {
		long counter = 0;
		long offset = 0;
		int ptype = -1;
		int petype = -1;
		boolean cont = true;
		boolean scanForNextStartCode = true;
		MPEG2PacketInterface p = null;
		do {
			if (scanForNextStartCode) {
				offset = scanForNextStartCode(in, scanSize);
				if (offset >= 0) {
					ptype = (int) offset;
				} else {
					// -1 makes the switch do nothing, and the loop condition decides whether to
					// scan again.
					ptype = -1;
				}
			}
			switch (ptype) {
				// Packet without header/type:
				// ptype == -1: No Startcode found (offset is minus filesize search
				// not found so far), or the stream ended right after a prefix: scan again
				case -1:
					scanForNextStartCode = true;
					break;
				case MPEG2PictureHeader:
					p = new MPEG2PictureHeader();
					p.setFilePos(counter);
					p.readPacket(in, this);
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					// counter grows only by packet sizes, leaving out the start codes and the
					// bytes skipped by scans.
					counter += p.size();
					// Look past the picture header. An extension that follows is read here; any
					// other code stays in petype for the switch.
					offset = scanForNextStartCode(in, scanSize);
					if (offset >= 0) {
						petype = (int) offset;
					}
					while (petype == MPEG2ExtensionHeader && cont) {
						p = new MPEG2Extension();
						p.setType((byte) petype);
						p.setFilePos(counter);
						int size = (int) readUptoMPEGHeader(in, scanSize,
								scanbuffer);
						if (size >= 0) {
							byte[] tmp = new byte[size];
							// Copy out the bytes because scanbuffer is overwritten by the next
							// read.
							System.arraycopy(scanbuffer, 0, tmp, 0, size);
							p.setData(tmp);
							p.setSize(size);
							if (listener != null) {
								cont = cont
										&& listener.onPacketReceive(p, counter,
										collector);
							}
							counter += size;
							// readUptoMPEGHeader consumed the prefix, so this byte is the next
							// start code.
							petype = in.read();
						} else {
							System.out
									.print("Picture Extension header with wrong size:"
											+ Long.toHexString(counter));
						}
					}
					// Hand the start code already read to the next iteration instead of scanning
					// again.
					scanForNextStartCode = false;
					ptype = petype;
					break;
				case MPEG2SequenceHeader:
					p = new MPEG2SequenceHeader();
					p.setFilePos(counter);
					p.readPacket(in, this);
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					counter += p.size();
					offset = scanForNextStartCode(in, scanSize);
					if (offset >= 0) {
						petype = (int) offset;
					}
					while (petype == MPEG2ExtensionHeader && cont) {
						p = new MPEG2Extension();
						p.setFilePos(counter);
						p.setType((byte) petype);
						int size = (int) readUptoMPEGHeader(in, scanSize,
								scanbuffer);
						if (size >= 0) {
							byte[] tmp = new byte[size];
							System.arraycopy(scanbuffer, 0, tmp, 0, size);
							p.setData(tmp);
							p.setSize(size);
							if (listener != null) {
								cont = cont
										&& listener.onPacketReceive(p, counter,
										collector);
							}
							counter += size;
							petype = in.read();
						} else {
							System.out
									.print("Sequence extension header with wrong size:"
											+ Long.toHexString(counter));
						}
					}
					scanForNextStartCode = false;
					ptype = petype;
					break;
				case MPEG2SequenceEndCode:
					p = new MPEG2SequenceEndCode();
					p.setFilePos(counter);
					p.readPacket(in, this);
					scanForNextStartCode = true;
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					counter += p.size();
					break;
				case MPEG2GroupHeader:
					p = new MPEG2GroupHeader();
					p.setFilePos(counter);
					p.readPacket(in, this);
					scanForNextStartCode = true;
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					counter += p.size();
					break;
				case MPEG2ExtensionHeader:
					p = new MPEG2Extension();
					p.setType((byte) ptype);
					p.setFilePos(counter);
					int size = (int) readUptoMPEGHeader(in, scanSize, scanbuffer);
					if (size >= 0) {
						byte[] tmp = new byte[size];
						System.arraycopy(scanbuffer, 0, tmp, 0, size);
						p.setData(tmp);
						p.setSize(size);
						if (listener != null) {
							cont = cont && listener.onPacketReceive(p, counter, collector);
						}
						counter += size;
						// The prefix is already consumed, so this is the following start code. It
						// becomes ptype below.
						petype = in.read();
					} else {
						System.out.print("Extension header with wrong size:"
                                + Long.toHexString(counter));
					}
					scanForNextStartCode = false;
					ptype = petype;
					break;
				case MPEG2ProgramEndCode:
					p = new MPEG2ProgramEndCode();
					p.setFilePos(counter);
					p.readPacket(in, this);
					scanForNextStartCode = true;
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					counter += p.size();
					break;
				case MPEG2ProgramPack:
					p = new MPEG2ProgramPack();
					p.setFilePos(counter);
					p.readPacket(in, this);
					scanForNextStartCode = true;
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					counter += p.size();
					break;
				case MPEG2ProgramStreamSystemHeader:
					p = new MPEG2ProgramStreamSystemHeader();
					p.setFilePos(counter);
					p.readPacket(in, this);
					scanForNextStartCode = true;
					if (listener != null) {
						cont = listener.onPacketReceive(p, counter, collector);
					}
					counter += p.size();
					break;
				default:
					// PES ids and unknown codes are only reported, and the next scan passes over
					// them. Slices are codes 1 to 175 (0x01-0xAF).
					scanForNextStartCode = true;
					if ((ptype & 0xe0) == 0xe0 || (ptype & 0xe0) == 0xc0) { // 224-255 or 192-223
						System.out.print("PES packet in program stream:"
								+ Long.toHexString(counter));
					}
					else if (ptype > 0 && ptype < 176) {
						MPEG2PictureSlice s = new MPEG2PictureSlice();
						s.setFilePos(counter);
						s.setType((byte) ptype);
						// size is the variable declared in the extension case, because switch
						// cases share one scope.
						size = (int) readUptoMPEGHeader(in, scanSize, scanbuffer);
						if (size >= 0) {
							byte[] tmp = new byte[size];
							System.arraycopy(scanbuffer, 0, tmp, 0, size);
							s.setData(tmp);
							s.setSize(size);
							if (listener != null) {
								cont = listener.onPacketReceive(s, counter, collector);
							}
							counter += size;
							ptype = in.read();
							scanForNextStartCode = false;
						} else {
							// A slice longer than scanSize gives a negative size. Its bytes are
							// dropped and the next iteration scans anew.
							scanForNextStartCode = true;
						}

					} else
						System.out.print("2> Undecoded packet:"
                                + Integer.toHexString(ptype));
			}
		} while ((offset >= 0 || offset == -scanSize) && cont);
		return cont;
	}
}
