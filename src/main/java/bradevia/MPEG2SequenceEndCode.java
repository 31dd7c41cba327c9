/*
 * Marks a sequence end code; readPacket takes no bytes from the stream and sets size zero, so no
 * payload follows.
 */
package bradevia;

import java.io.IOException;
import java.io.InputStream;

public class MPEG2SequenceEndCode extends MPEG2Packet implements MPEG2PacketInterface
{
    public void readPacket(InputStream in, MPEG2Parser parser) throws IOException
    {
        type = MPEG2Parser.MPEG2SequenceEndCode;
        size = 0;
    }

    public String name() { return "MPEG2SequenceEndCode"; }
}
