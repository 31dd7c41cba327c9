/*
 * Hands a prefix of the tone-then-silence sample to SilenceRecognitionStream and checks whether it
 * reports a silence and where it cuts. The whole sample must give a cut, and the 4032 bytes of
 * tone alone must give none.
 */
package ralreNia.mp3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

import ralreNia.TestSupport;
import ralreNia.util.ByteBufferOutputStream;

/**
 * The silence search that cuts the recording, on 1 s of tone followed by 1 s of digital silence
 * (42 MP2 frames of 96 bytes each).
 */
public class SilenceRecognitionStreamTest {

	private static final int TONE_BYTES = 42 * 96;

	/**
	 * Collects the audio as the recorder does while it holds it back.
	 */
	private SilenceRecognitionStream search(int bytes) throws Exception {
		// The whole sample is read, but only its first bytes are written into the
		// ByteBufferOutputStream whose buffer the search gets.
		byte[] audio = Files.readAllBytes(TestSupport.resource("tone_silence.mp2").toPath());
		ByteBufferOutputStream bos = new ByteBufferOutputStream();
		bos.write(audio, 0, bytes);
		SilenceRecognitionStream srs = new SilenceRecognitionStream(bos.getBuffer());
		srs.run();
		return srs;
	}

	@Test
	public void cutsBehindElevenSilentFrames() throws Exception {
		// 8064 bytes are twice TONE_BYTES: the tone plus the full second of silence.
		SilenceRecognitionStream srs = search(8064);
		assertTrue(srs.hasSilence());
		int cut = srs.getLastSongEnd().limit();
		// The cut must lie at least eleven silent frames past the tone: 4032 + 11 × 96 = 5088
		// bytes.
		assertTrue("cut at " + cut, cut >= TONE_BYTES + 11 * 96);
	}

	@Test
	public void findsNoSilenceInTheTone() throws Exception {
		assertFalse(search(TONE_BYTES).hasSilence());
	}
}
