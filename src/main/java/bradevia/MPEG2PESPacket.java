/*
 * Holds one PES packet body, which is the bytes after the start code and the 2-byte length.
 * readPacket reads it and prints info(). The type byte sorts the packet into video (0xE0 to 0xEF)
 * or audio (0xC0 to 0xDF). data[1] carries the PTS and DTS flags, and data[2] the header length.
 * getPTS and getDTS decode 33-bit timestamps at fixed offsets. info walks every optional header
 * field for a readable dump, and sizePacketHeader gives the payload offset. parseEncapsulatedData
 * runs the body through a new MPEG2Parser as a program stream.
 */
package bradevia;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class MPEG2PESPacket extends MPEG2Packet implements MPEG2PacketInterface
{
	public MPEG2PESPacket()
	{
	}
	
	/**
	 * ermittelt ob das paket ein Metastream paket ist
	 * bsp.: Videoinformationen oder Audioinformationen
	 * @return boolean
	 */
	public boolean isMetaStreamPacket()
	{
		// Mask 0xE0 selects 0xC0 to 0xDF (audio) and 0xE0 to 0xFF (video and the system streams).
		if( ((0xE0 & type)==0xE0) || ((0xE0 & type)==0xC0) )
			return true;	
		return false;
	}

	/**
	 * The 0xF0 mask matches only 0xE0 to 0xEF.
	 */
	public boolean isVideoPacket()
	{
		if( (0xF0 & type)==0xE0)
			return true;	
		return false;
	}

	/**
	 * The 0xE0 mask matches 0xC0 to 0xDF.
	 */
	public boolean isAudioPacket()
	{
		if( (0xE0 & type)==0xC0)
			return true;	
		return false;
	}

	public boolean hasPTS() {
		// Requiring size above 1 makes data[1] readable, provided data holds size bytes.
		if (data != null && size > 1) {
			if ((0x80 & data[1]) > 0)return true;
		}
		return false;

	}
	public boolean hasDTS() {
		if (data != null && size > 1) {
			if ((0x40 & data[1]) > 0)return true;
		}
		return false;
	}

	
	/**
	 * There is no bounds check, so when the PTS flag is set, data needs at least 8 bytes. Bits 3
	 * to 1 of data[3] become timestamp bits 32 to 30, and the 0xFE masks drop the marker bits. For
	 * example, bytes 21 00 05 BF 21 give 0x10000 + 0x5F80 + 0x10 = 90000.
	 */
	public long getPTS() 
	{
		if ((0x80 & data[1]) > 0)
		{//has PTS
			long PTS = ((0xEL & data[3]) << 29) |
				((0xFFL & data[4])<< 22) |
				((0xFEL & data[5]) << 14) |
				((0xFFL & data[6])<< 7) |
				((0xFE & data[7]) >>> 1);
			// The timestamp has 33 bits.
			return PTS & 0x1FFFFFFFFL;
		}
		return 0;
	}
	/**
	 * Uses the same layout at data[8] to data[12], so data needs at least 13 bytes. The offset is
	 * fixed right after a PTS, and the PTS flag is not checked.
	 */
	public long getDTS() {
		if ((0x40 & data[1]) > 0) { //has DTS
			long DTS = ((0xEL & data[8]) << 29) |
				((0xFFL & data[9])<< 22) |
				((0xFEL & data[10]) << 14) |
				((0xFFL & data[11])<< 7) |
				((0xFE & data[12]) >>> 1);
			return DTS & 0x1FFFFFFFFL;
		}
		return 0;
	}
	/**
	 * The length is big-endian: 0x01 0x2C gives 300. That many bytes become data. A length of 0
	 * gives an empty array, and info then prints only the size.
	 */
	public void readPacket(InputStream in, MPEG2Parser parser) throws IOException {
		byte[] tmp = new byte[2];
		in.read(tmp, 0, 2);
		int psize = ((0xff & tmp[0]) << 8) + (0xff & tmp[1]);
		size = psize;
		data = new byte[size];
		in.read(data, 0, size);
		// Runs for every packet. info() stops after the size when there are fewer than 3 bytes.
		System.out.println(info());
	}

	/**
	 * Appends the type in hex, so type 0xE0 gives MPEG2PESPacket(V)e0. " DTS" follows when bit
	 * 0x40 of data[1] is set.
	 */
	public String name() {
		String name = "MPEG2PESPacket";
		if ((type & 0xF0) == 0xE0) {
			name += "(V)" + Integer.toHexString(0xFF & type);
		} else if ((type & 0xE0) == 0xC0) {
			name += "(A)" + Integer.toHexString(0xFF & type);
		}
		if (size > 1) {
			if ((0x40 & data[1]) > 0) {
				name += " DTS";
			}
		}
			
		return name;		
	}
		
  /**
   * Fields are visited in flag order, and i moves past each one present. A field's offset
   * therefore depends on every flag before it. At the end, i is 3 plus the bytes consumed.
   */
  public String info() {
      StringWriter writer=new StringWriter();
      writer.write("MPEG2PESPacket:");
      if ((type & 0xF0) == 0xE0) {
          writer.write("Video:");
        
      }      else
      if ((type & 0xE0) == 0xC0) {
          writer.write("Audio:");
      }
    
      writer.write(" Size:"+Long.toHexString(size)+"\n");
      // Fewer than 3 bytes means there are no flag bytes or length byte to print.
      if (size < 3) return writer.toString();
      writer.write("Flags(1):"+Integer.toBinaryString(0xFF & data[0])+"\n");
      int flags=0xff & data[1];
      writer.write("Flags(2):"+Integer.toBinaryString(flags));
      if ( (0x80 & flags)>0)writer.write(" PTS");
      if ( (0x40 & flags)>0)writer.write(" DTS");
      if ( (0x20 & flags)>0)writer.write(" ESCR");
      if ( (0x10 & flags)>0)writer.write(" ES-rate");
      if ( (0x08 & flags)>0)writer.write(" DSM trick mode");
      if ( (0x04 & flags)>0)writer.write(" add (c) info");
      if ( (0x02 & flags)>0)writer.write(" CRC");
      if ( (0x01 & flags)>0)writer.write(" Extension");
      writer.write("\nPES Header length"+Integer.toHexString(0xFF & data[2])+"\n");      
      int i=3;
      if ( (0x80 & flags)>0) {
        // Same bit layout as getPTS. PTSf is the upper nibble of the first timestamp byte.
        long PTS=((0xEL & data[i]) << 29)|((0xFFL & data[i+1])<< 22)|((0xFEL & data[i+2]) << 14)|((0xFFL & data[i+3])<< 7)| ((0xFEL & data[i+4]) >>> 1);
        int PTSf=(0xF0 & data[i]) >>> 4;
        writer.write("PTS: "+Long.toHexString(PTS)+" "+MpegTimeStampToString(PTS)+" PTS-Flags: "+Integer.toBinaryString(PTSf));
        i+=5;
      }
      if ( (0x40 & flags)>0) {
        long DTS=((0xEL & data[i]) << 29)|((0xFFL & data[i+1])<< 22)|((0xFEL & data[i+2]) << 14)|((0xFFL & data[i+3])<< 7)| ((0xFEL & data[i+4]) >>> 1);
        int DTSf=(0xF0 & data[i]) >>> 4;
        writer.write(" DTS: "+Long.toHexString(DTS)+" "+MpegTimeStampToString(DTS)+" DTS-Flags: "+Integer.toBinaryString(DTSf));
        i+=5;
      }
      if ( (0x20 & flags)>0) {
        // The value is assembled from five bytes, but i moves by 6, the full field width this code
        // assumes.
        long ESCR=((0x38L & data[i]) << 27)|((0x3L & data[i])<< 28)|
        ((0xFFL & data[i+1])<< 20)|((0xf8L & data[i+2])<< 12)|((0x3L & data[i+2])<< 13)|
        ((0xFFL & data[i+3])<< 5)|((0xf8L & data[i+4])>>3);
        
        writer.write(" ESCR: "+Long.toHexString(ESCR));
        i+=6;
      }
      writer.write("\n");
      if ( (0x10 & flags)>0) {
        // Three bytes give the rate, which is multiplied by 50. For example, bytes 00 01 01 give
        // 128, which prints as 0x1900 (6400) b/s.
        long ESR=((0x7fL & data[i])<<15)|((0xFFL & data[i+1])<<7)|((0xfeL & data[i+2])>>>1);
        writer.write(" ES Rate: "+Long.toHexString(ESR*50)+"b/s");
        i+=3;
      }
      // These fields are skipped by the byte counts shown, without being printed.
      if ( (0x08 & flags)>0) i+=4;
      if ( (0x04 & flags)>0) i+=1;
      if ( (0x02 & flags)>0) i+=2;
      if ( (0x01 & flags)>0) {
        // Reads the second flag byte, which replaces flags for the rest of the walk.
        flags=0xff & data[i++];
      writer.write("\nFlags(3):"+Integer.toBinaryString(flags)+" ");
      if ( (0x80 & flags)>0)writer.write(" Priv.Data");
      if ( (0x40 & flags)>0)writer.write(" Pack Header");
      if ( (0x20 & flags)>0)writer.write(" Seq.Counter");
      if ( (0x10 & flags)>0)writer.write(" P-STD Buffer");
      if ( (0x01 & flags)>0)writer.write(" PES-Extension");
      writer.write("\n");
      // Private data is skipped as a fixed 16 bytes.
      if ( (0x80 & flags)>0) i+=16;
      if ( (0x40 & flags)>0) {
        int l=0xff & data[i];
        writer.write("Pack length:"+Integer.toHexString(l));
        // Skips the length byte plus that many bytes.
        i+=l+1;
      }
      if ( (0x20 & flags)>0) {
        int l=0x7F & data[i];
        writer.write("Seq.Counter:"+Integer.toHexString(l));
        l=0x7f & data[i+1];
        writer.write("Stuffing length:"+Integer.toHexString(l));
        i+=2;
      }
      if ( (0x10 & flags)>0) {
        // The size is 13 bits times 128, or times 1024 when bit 0x20 is set. For example, bytes 60
        // 02 give 2 × 1024 = 2048, printed as 800.
        int m=128;
        int l=0xff & data[i];
        if ((l & 0x20)>0) {
            m=1024;
            writer.write("Scaled");
        }    
        l=((l & 0x1F)<<8)|(0xFF & data[i+1]);
        l=l*m;
        writer.write("P-STD Buff-Size:"+Integer.toHexString(l));
        i+=2;        
      }
      if ( (0x01 & flags)>0) {
        int l=0xff & data[i];
        writer.write("Ext.Pack length:"+Integer.toHexString(l));
        // Skips the length byte plus the extension bytes.
        i+=(l+1);
      }
      }
      writer.write("\nSize of headers:"+Integer.toHexString(i));
      return writer.toString();
  }
  
	@Override
	public int sizePacketHeader() {
		// Without the flag and length bytes, no header can be measured, so the offset is 0.
		if (data == null || size < 3)
			return 0;
		// 3 covers the two flag bytes and the length byte. For example, data[2] = 5 gives 8.
		int i = 3 + (0xFF & data[2]);
		// Only video counts 0xFF stuffing after the header. With a header length of 5 and 0xFF at
		// data[8] and data[9], the result is 10.
		if ((type & 0xF0) == 0xE0) {
			// ist ein Videopaket
			if (i < size && data[i] != 0) {
				// es sind stuffing bytes
				int pad = skipStuffingBytes(data, i, size);
				if (pad > 0)
					i += pad;
			}
		}
		return i;
	}

	/**
	 * ueberspringt 0xFF byte in data ab start bis end
	 * @param start
	 * @param end
	 * @return count
	 */
	public int skipStuffingBytes(byte data[], int start, int end) {
		// Counts consecutive 0xFF bytes from start up to end, stopping at the first other byte. It
		// returns 0 when start >= end.
		int i = start;
		while (i < end) {
			// The cast is needed because byte is signed: 0xFF as a byte is -1, and a plain int
			// 0xFF would never match.
			if (data[i] != (byte) 0xFF) {
				break;
			}
			i++;
		}
		return i - start;
	}	
/* (non-Javadoc)
 * @see MPEG2PacketInterface#parseEncapsulatedData(bradevia.MPEG2PacketStreamListener, bradevia.MPEG2Addable)
 */
@Override
public boolean parseEncapsulatedData(MPEG2PacketStreamListener listener, MPEG2Addable collector)
{
	// If parsePStream throws, the method still returns true.
	boolean res = true;
	// Each call builds its own parser over the whole data array, so the body is parsed
	// independently of the outer stream.
	MPEG2Parser parser = new MPEG2Parser();
	BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(getData()));
	try {
		res = parser.parsePStream(in, listener, collector);	
	}
	catch(IOException e)
	{
		// The exception is printed and swallowed, and the caller sees res.
		System.out.println("Exception:"+e);
	}
	
	return res;
}

	
}
