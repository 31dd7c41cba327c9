package bradevia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base packet: a structure packet with no timestamps and no encapsulated data. Subclasses override
 * what applies to them.
 */
public class MPEG2Packet implements MPEG2PacketInterface {
	/**
	 * Four bytes: the 00 00 01 prefix plus the type byte, as written by writePacket.
	 */
	public static final int MPEG2HeadSize=4; //MPEG2-Packet-Header-Bytes
  	protected long filePos;
	protected byte header[]=new byte[3];
	protected int type=0x00;
	protected byte data[];
	protected int size=0;
  /* (non-Javadoc)
 * @see MPEG2PacketInterface#getFilePos()
 */
public long getFilePos() {
    return filePos;
  }
  /* (non-Javadoc)
 * @see MPEG2PacketInterface#setFilePos(long)
 */
public void setFilePos(long filePos) {
    this.filePos = filePos;
  }
  
 public byte[] getHeader() {
    return header;
  }

  public void setHeader(byte[] header) {
    this.header = header;
  }
  public int type() {
    return type;
  }
  
  public void setType(int type) {
	  this.type = type;
  }
  public byte[] getData() {
    return data;
  }
  /* (non-Javadoc)
 * @see MPEG2PacketInterface#setData(byte[])
 */
public void setData(byte[] data) {
    this.data = data;
  }
  
  /* (non-Javadoc)
 * @see MPEG2PacketInterface#setSize(int)
 */
public void setSize(int iSize) {
	 size=iSize;
  }
  
  /* (non-Javadoc)
 * @see MPEG2PacketInterface#readPacketWithSize(java.io.InputStream, int)
 */
public void readPacketWithSize(InputStream in,int size) throws IOException {
    // data must already be allocated with at least size bytes. Only the bytes returned by read are
    // filled.
    in.read(data, 0, size);
  }

/* (non-Javadoc)
 * @see MPEG2PacketInterface#readPacket(java.io.InputStream, bradevia.MPEG2Parser)
 */
public void readPacket(InputStream in,MPEG2Parser parser) throws IOException {
  }

/* (non-Javadoc)
 * @see MPEG2PacketInterface#writePacket(java.io.OutputStream)
 */
public void writePacket(OutputStream out) throws IOException {
	// Writes the 00 00 01 prefix, then the type byte, then the first size bytes of data. data must
	// hold at least size bytes. Start codes from 0xBB on (system header and PES) carry a 2-byte
	// length, which readPacket does not keep in data, so it is written between type and data.
	out.write(0);
	out.write(0);
	out.write(1);
	out.write(type);
	if ((0xFF & type) >= 0xBB) {
		out.write(size >> 8);
		out.write(size);
	}
	out.write(data, 0, size);
  }

/* (non-Javadoc)
 * @see MPEG2PacketInterface#size()
 */
public int size() {
    return size;
  }

/* (non-Javadoc)
 * @see MPEG2PacketInterface#name()
 */
public String name() {
   return "MPEG2-Packet";
   }
  

  /* (non-Javadoc)
 * @see MPEG2PacketInterface#info()
 */
public String info() {
    return "MPEG2-Packet";
  }

  public String toString() {
    return name();
  }

/* (non-Javadoc)
 * @see MPEG2PacketInterface#sizePacketHeader()
 */
public int sizePacketHeader() {
  return 0;
  }

  /**
   * Liefert den Mpegtimestamp zurueck.
   * @return the timestamp
   */
  /* (non-Javadoc)
 * @see MPEG2PacketInterface#getPTS()
 */
public long getPTS() {
	  return 0;
  }

  /**
   * ermittelt ob das paket ein Metastream paket ist
   * bsp.: Videoinformationen oder Audioinformationen
   * @return boolean
   */
  /* (non-Javadoc)
 * @see MPEG2PacketInterface#isMetaStreamPacket()
 */
public boolean isMetaStreamPacket()
  {
    return false;
  }
/* (non-Javadoc)
 * @see MPEG2PacketInterface#isStructurePacket()
 */
public boolean isStructurePacket()
{
	return true;
}
/* (non-Javadoc)
 * @see MPEG2PacketInterface#isVideoPacket()
 */
public boolean isVideoPacket()
{
	return false;
}
/* (non-Javadoc)
 * @see MPEG2PacketInterface#isAudioPacket()
 */
public boolean isAudioPacket()
{
	return false;
}

/* (non-Javadoc)
 * @see MPEG2PacketInterface#hasPTS()
 */
public boolean hasPTS() {
	return false;
}

  /**
   * Timestamps count a 90 kHz clock. For example, 329490045 gives "1:1.1.45": 1 h, 1 min, 1 s and
   * 45 remaining ticks. The last field is ticks, not milliseconds, and no field is zero-padded.
   */
  public String MpegTimeStampToString(long ts) {
    long H = 90000 * 60 * 60; //hh
    long M = 90000 * 60; //mm
    long S = 90000; //ss
    long h = ts / H;
    ts = ts % H;
    long m = ts / M;
    ts = ts % M;
    long s = ts / S;
    ts = ts % S;
    return Long.toString(h) + ":" + Long.toString(m) + "." +
        Long.toString(s) + "." +
        Long.toString(ts);
  }
  
/* (non-Javadoc)
 * @see MPEG2PacketInterface#parseEncapsulatedData(bradevia.MPEG2PacketStreamListener, bradevia.MPEG2Addable)
 */
public boolean parseEncapsulatedData(MPEG2PacketStreamListener listener, MPEG2Addable collector)
{
	// Base packets carry nothing to parse, so this always reports true.
	return true;
}

}
