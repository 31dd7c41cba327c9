/*
 * Reads a pack header of ten fixed bytes plus a trailing run whose length sits in the tenth byte.
 */
package bradevia;

import java.io.IOException;
import java.io.InputStream;

public class MPEG2ProgramPack extends MPEG2Packet implements MPEG2PacketInterface
{
    public void readPacket(InputStream in, MPEG2Parser parser)
        throws IOException
    {
        byte[] tmp = new byte[18];
        type = MPEG2Parser.MPEG2ProgramPack;
        in.read(tmp, 0, 10);
        // Masking with 0x07 bounds the run to 0..7, so a tenth byte 0xFD gives size 15.
        int stuff = tmp[9] & 0x07;
        data = new byte[10 + stuff];
        size = 10 + stuff;
        System.arraycopy(tmp, 0, data, 0, 10);
        if (stuff > 0) in.read(data, 10, stuff);
    }
    public String name() { return "MPEG2ProgramPack"; }
}
