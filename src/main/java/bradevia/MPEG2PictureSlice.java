/*
 * Names a picture slice packet by its slice code in hex.
 */
package bradevia;

public class MPEG2PictureSlice extends MPEG2Packet implements MPEG2PacketInterface
{
    public String name() {
        return "MPEG2PictureSlice" + Integer.toHexString(0xff & type);
    }
}
