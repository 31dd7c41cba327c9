package ralreNia.mpeg.elementarystream;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler of PID 0: reads the program association table and logs each program with its PMT PID.
 */
public class PatElementaryStream extends ElementaryStream {

	private static final Logger log = Logger.getLogger(PatElementaryStream.class.getName());

	/**
	 * The table is repeated several times a second; only a changed one is logged again.
	 */
	private byte[] lastSection = null;

	public PatElementaryStream(long pid) {
		super(pid, StreamType.PSI);
	}

	@Override
	protected void handleCompletePESPacket(byte[] pesPacket) throws IOException {
		// PID 0 carries no PES packets
	}

	/**
	 * The packet starts with the pointer field. The section header is 8 bytes long, the programs
	 * follow in 4 bytes each, and the last 4 bytes of the section are its CRC.
	 */
	@Override
	protected void handleCompletePSIPacket(byte[] psiPacket) throws IOException {
		int table = 1 + (0xff & psiPacket[0]);
		int sectionLength = ((psiPacket[table + 1] & 0x0f) << 8) | (0xff & psiPacket[table + 2]);
		int end = Math.min(table + 3 + sectionLength - 4, psiPacket.length);
		byte[] section = Arrays.copyOfRange(psiPacket, table, end);
		if (Arrays.equals(section, lastSection)) {
			return;
		}
		lastSection = section;
		for (int i = table + 8; i + 4 <= end; i += 4) {
			int program = ((0xff & psiPacket[i]) << 8) | (0xff & psiPacket[i + 1]);
			int pmtPid = ((psiPacket[i + 2] & 0x1f) << 8) | (0xff & psiPacket[i + 3]);
			if (log.isLoggable(Level.FINE)) {
				log.fine(String.format("Programm %d mit PMT auf pid %d", program, pmtPid));
			}
		}
	}
}
