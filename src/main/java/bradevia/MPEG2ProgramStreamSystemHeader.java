/*
 * Reads a program stream system header from the stream's current position: a two-byte big-endian
 * length, then that many bytes into data, with type and size set on the packet.
 */
package bradevia;

import java.io.IOException;
import java.io.InputStream;

public class MPEG2ProgramStreamSystemHeader extends MPEG2Packet implements MPEG2PacketInterface
{
    public void readPacket(InputStream in, MPEG2Parser parser)
        throws IOException
    {
        byte[] tmp = new byte[2];
        type = MPEG2Parser.MPEG2ProgramStreamSystemHeader;
        in.read(tmp, 0, 2);
        // The 16-bit header length counts the bytes that follow it.
        size = ((0xff & tmp[0]) << 8) + (0xff & tmp[1]);
        data = new byte[size];
        in.read(data, 0, size);
    }
    public String name() { return "MPEG2ProgramStreamSystemHeader"; }
}
