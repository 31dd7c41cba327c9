/*
 * Marks a program end code: readPacket takes no bytes and reports size zero, so the parser's
 * position counter stays put.
 */
package bradevia;

import java.io.IOException;
import java.io.InputStream;

public class MPEG2ProgramEndCode extends MPEG2Packet implements MPEG2PacketInterface
{
    public void readPacket(InputStream in, MPEG2Parser parser) throws IOException
    {
        type = MPEG2Parser.MPEG2ProgramEndCode;
        size = 0;
    }
    public String name() { return "MPEG2EndCode"; }
}
