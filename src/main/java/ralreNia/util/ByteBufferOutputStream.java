package ralreNia.util;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Collects the written bytes in a ByteBuffer that grows as needed. The buffer stays in fill mode
 * for this stream; callers that flip it must compact or clear it before the next write.
 */
public class ByteBufferOutputStream extends OutputStream {

	/**
	 * Starts at 64 KiB and is replaced by a larger buffer whenever a write does not fit.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);

	@Override
	public void write(int b) {
		ensureRemaining(1);
		buffer.put((byte) b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		ensureRemaining(len);
		buffer.put(b, off, len);
	}

	/**
	 * Grows the buffer, keeping its content and position.
	 */
	private void ensureRemaining(int len) {
		if (buffer.remaining() < len) {
			// Doubles, or grows to just the needed size if that is more: at 65530 bytes written,
			// 10 more give 131072; a first write of 200000 bytes gives 200000.
			ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + len));
			// flip limits the copy to the bytes written so far, and the put leaves the new buffer
			// positioned right after them.
			buffer.flip();
			larger.put(buffer);
			buffer = larger;
		}
	}

	/**
	 * @return the live buffer
	 */
	public ByteBuffer getBuffer() {
		// Growing replaces this object, so a reference taken earlier no longer sees later writes.
		return buffer;
	}

	public void clear() {
		buffer.clear();
	}
}
