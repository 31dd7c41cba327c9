package bradevia;

public class MPEG2PictureSlice extends bradevia.MPEG2Packet implements MPEG2PacketInterface
{
    public String name() { String name = "MPEG2PictureSlice";
                           // Masking with 0xff stops the byte type from sign-extending, e.g. 9a.
                           name += Integer.toHexString(0xff & type);
                           return name;
                         }
}
