package bradevia;

import java.io.IOException;
import java.io.InputStream;

public class MPEG2PictureHeader extends MPEG2Packet implements
		MPEG2PacketInterface {
        @Override
	public String name() {
		return "MPEG2PictureHeader";
	}

	public int getPictureType() {
		// picture_coding_type is bits 5..3 of the second byte: 1 is I, 2 is P, 3 is B.
		return (data[1] & 0x3f) >> 3;
	}
        @Override
	public String info() {
		String name = "MPEG2PictureHeader";
		if (size>2) {
			int picture_coding_type = (data[1] & 0x3f) >> 3;
			switch (picture_coding_type) {
			case 1: name += " I-Frame";
			break;
			case 2: name += " P-Frame";
			break;
			case 3: name += " B-Frame";
			break;
			}
		}
		return name;
	}
        @Override
	public void readPacket(InputStream in, MPEG2Parser parser)
			throws IOException {
		byte[] tmp = new byte[2];
		type = MPEG2Parser.MPEG2PictureHeader;
		in.read(tmp, 0, 2); // read 2 bytes to get the picture type
		int psize = 4; // header size in bytes without the motion vector codes
		int picture_coding_type = (tmp[1] & 0x3f) >> 3;
		switch (picture_coding_type) {
		case 1 : // i frame -> bysize 4
			break;
		case 2 : // P frame -> bysize 5
			psize++;
			break;
		case 3 : psize++; // B frame -> byte size 5
			break;
		}
		data = new byte[psize];
		data[0] = tmp[0];
		data[1] = tmp[1];
		// data keeps the two bytes already read, then the rest. P and B headers are one byte
		// longer, so psize is 4 or 5.
		in.read(data, 2, psize-2);
		size = psize;
	}
}
