/*
 * Reads a group header as a fixed four-byte body into data and gives it a constant name.
 */
package bradevia;

import java.io.IOException;
import java.io.InputStream;

public class MPEG2GroupHeader extends MPEG2Packet implements MPEG2PacketInterface
{
  	public void readPacket(InputStream in, MPEG2Parser parser) throws IOException 
	{
		// The type comes from the parser's constant, not from the stream.
		type=MPEG2Parser.MPEG2GroupHeader;
		data=new byte[4];
		in.read(data,0,4);		
		size=4;
	}

  public String name() {
    return "MPEG2GroupHeader";
  }

}
