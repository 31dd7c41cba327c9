/*
 * Runs the MP3 encoder with /bin/false, which exits at once with a failure, against a copy of the
 * tone sample, and then checks that the song file and the temp folder are unchanged.
 */
package ralreNia.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralreNia.TestSupport;

public class ExternalEncoderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An encoder that fails leaves the original in place, even where it was to be removed, and no
	 * WAV behind.
	 */
	@Test
	public void failingEncoderKeepsTheOriginal() throws Exception {
		File music = tmp.newFolder("music");
		File work = tmp.newFolder("tmp");
		File song = new File(music, "Titel - Interpret.mp3");
		Files.copy(TestSupport.resource("tone_silence.mp2").toPath(), song.toPath());
		byte[] original = Files.readAllBytes(song.toPath());

		ConverterOption option = new ConverterOption(ConverterFactory.ConverterType.MP3, new File("/bin/false"), true);
		// The encoder serves both as a Thread, so it can be joined, and as an IExternalEncoder;
		// startEncoding is the call that starts the work.
		Thread encoder = (Thread) ConverterFactory.getEncoder(option, song, new ID3(), work);
		((IExternalEncoder) encoder).startEncoding();
		// Waits at most 30 s; the assertions run even if the encoder is still going at that point.
		encoder.join(30000);

		assertArrayEquals(new String[] { song.getName() }, music.list());
		assertArrayEquals(original, Files.readAllBytes(song.toPath()));
		assertEquals(0, work.list().length);
	}
}
