package ralreNia.mpeg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.http.ConnectionClosedException;
import org.junit.Test;

import ralreNia.TestSupport;
import ralreNia.mpeg.elementarystream.PatElementaryStream;

public class MPEG2TransportStreamDemultiplexerTest {

	/**
	 * The program table is repeated in the stream; its program is logged once.
	 */
	@Test
	public void logsTheProgramTableOnce() throws Exception {
		List<String> messages = new ArrayList<String>();
		Logger patLog = Logger.getLogger(PatElementaryStream.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		patLog.setLevel(Level.FINE);
		patLog.addHandler(handler);
		try (FileInputStream in = new FileInputStream(TestSupport.resource("short.ts"))) {
			MPEG2TransportStreamReader reader = new MPEG2TransportStreamReader(in,
					new MPEG2TransportStreamDemultiplexer(new ByteArrayOutputStream()));
			while (reader.decodeNextFrame()) {
			}
		} catch (ConnectionClosedException end) {
			// the end of the file
		} finally {
			patLog.removeHandler(handler);
		}
		assertEquals(List.of("Programm 1 mit PMT auf pid 4096"), messages);
	}
}
