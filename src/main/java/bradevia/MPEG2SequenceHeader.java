/*
 * Reads a sequence header and formats its fields for display. readPacket fills data with eight
 * fixed bytes and, when flag bits ask for them, up to two 64-byte tables, so size ends as 8, 72 or
 * 136; info then decodes size, aspect ratio, frame rate, bitrate and buffer size from the first
 * eight bytes, so it needs readPacket to have run first.
 */
package bradevia;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class MPEG2SequenceHeader extends MPEG2Packet implements MPEG2PacketInterface
{
    public void readPacket(InputStream in, MPEG2Parser parser)
        throws IOException
    {
        byte[] tmp = new byte[8];
        byte[] tmp2 = new byte[64];
        type = MPEG2Parser.MPEG2SequenceHeader;
        in.read(tmp, 0, 8);
        size = 8;
        // Bit 1 asks for the first 64-byte table; bit 0 asks for the second, which the last byte
        // of the first table can also request.
        byte flags = (byte) (tmp[7] & 0x03);
        if ((flags & 2) > 0) {
                in.read(tmp2, 0, 64);
                size = size + 64;
                flags |= tmp2[63] & 1;
        }
        if ((flags&1) >0) size = size + 64;
        data = new byte[size];
        System.arraycopy(tmp, 0, data, 0, 8);
        int offset = 8;
        if ((flags & 2) > 0) {
            System.arraycopy(tmp2, 0, data, offset, 64);
            offset = offset + 64;
        }
        if ((flags & 1) > 0) {
            in.read(data,offset,64);
        }
    }
    public String name() { return "MPEG2 SequenceHeader"; }
    public String info() {
        String[] aspectRatios = { "inv!", "1:1", "3:4", "9:16", "1:2,21"};
        String[] frameRates = { "inv!", "23,976", "24", "25",
                                "29,97","30","50", "59,94", "60" };
        StringWriter writer = new StringWriter();
        writer.write("MPEG2 SequenceHeader:\n");
        int i = 0;
        // Width and height are 12 bits each, so bytes 2D 02 40 give 720x576.
        int width = ((0xff & data[i]) << 4) + ((0xf0 & data[i + 1]) >>> 4);
        int height = (((0xf & data[i + 1]) << 8) + (0xff & data[i + 2]));
        writer.write("Resolution: " + width + "x" + height + " ");
        int aspectRatio = (0xf0 & data[i + 3]) >>> 4;
        writer.write("AspectRatio: " + aspectRatios[aspectRatio] + " ");
        int frameRate = 0xf & data[i + 3];
        writer.write("Frame rate: " + frameRates[frameRate] + "\n");
        // The rate is 18 bits, counted in units of 400 bit/s by the write below.
        int bitrate = ((0xff&data[i + 4])<<10) | ((0xff&data[i + 5])<<2) | ((0xc0&data[i + 6])>>>6);
        writer.write("Bitrate: " + bitrate*400 + "Bits/s ");
        // A marker bit follows the rate. The buffer size is in units of 16 kbit.
        int vbvBufferSize = ((0x1f & data[i + 6]) << 5) | ((0xf8 & data[i + 7]) >>> 3);
        writer.write("VBV-Buffer-Size: " + vbvBufferSize + "\n");
        return writer.toString();
    }
}
