/*
 * Writes 150000 bytes through both write methods of ByteBufferOutputStream and reads them back
 * through ByteBufferInputStream.
 */
package ralreNia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteBufferOutputStreamTest {

	/**
	 * The held-back audio of a song end outgrows the first buffer.
	 */
	@Test
	public void growsKeepingContentAndPosition() throws Exception {
		byte[] data = new byte[150000];
		for (int i = 0; i < data.length; i++) {
			// Each byte depends on its index, so a block copied to the wrong offset would show up
			// in the comparison.
			data[i] = (byte) (i * 7);
		}
		ByteBufferOutputStream bos = new ByteBufferOutputStream();
		bos.write(data[0]);
		bos.write(data, 1, 99999);
		bos.write(data, 100000, 50000);
		ByteBuffer buffer = bos.getBuffer();
		assertEquals(150000, buffer.position());
		buffer.flip();
		byte[] read = new byte[buffer.remaining()];
		new ByteBufferInputStream(buffer).read(read, 0, read.length);
		assertArrayEquals(data, read);
		// Reading consumed the flipped buffer up to its limit, so the position is back at 150000.
		assertEquals(150000, buffer.position());
	}
}
