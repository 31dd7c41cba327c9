/*
 * Drives a FileStream by hand through title, write and close, with a music folder that was never
 * created, and checks what stays in the temp folder.
 */
package ralreNia.dream.filestream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The music folder is gone when the song is saved: the song is not counted as saved, and its
	 * recording stays in the temp folder.
	 */
	@Test
	public void aSongThatCannotBeCopiedKeepsItsRecording() throws Exception {
		File work = tmp.newFolder("tmp");
		// "fehlt" is never created under the root, so saving into the music folder at closeFile
		// has to fail.
		FileStream fs = new FileStream(work, new File(tmp.getRoot(), "fehlt"), new TitelInterpretFormat(), false);
		fs.setTitel("Titel");
		ByteBuffer buffer = ByteBuffer.allocate(8);
		// Three bytes go into an 8-byte buffer, and the file must end up holding exactly these
		// three.
		buffer.put(new byte[] { 1, 2, 3 });
		fs.writeBuffer(buffer);
		fs.closeFile();
		assertFalse(fs.isSaveFile());
		assertEquals(1, work.list().length);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(work.listFiles()[0].toPath()));
	}
}
