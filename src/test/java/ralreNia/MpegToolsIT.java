/*
 * Runs the MPEG tools from the built jar in child JVMs, with the temporary folder as working
 * folder, on sample resources, and checks their printed text and the files they write.
 */
package ralreNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralreNia.TestSupport.Run;

/**
 * The MPEG tools (jobs 11 to 13), each on a sample file.
 */
public class MpegToolsIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String small = TestSupport.resource("small.mpg").getAbsolutePath();

	/**
	 * Puts -cp, the jar and the main class in front of the arguments; any test using this fails
	 * unless the tool exits with 0 within 30 s.
	 */
	private Run run(String mainClass, String... args) throws Exception {
		String[] all = new String[args.length + 3];
		all[0] = "-cp";
		all[1] = TestSupport.JAR;
		all[2] = mainClass;
		System.arraycopy(args, 0, all, 3, args.length);
		Run r = TestSupport.java(tmp.getRoot(), all);
		assertEquals(0, r.waitFor(30));
		return r;
	}

	private File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	@Test
	public void parserListsThePesPacketsWithTheirHeaderLength() throws Exception {
		String out = run("bradevia.MPEG2Parser", small).output();
		// With limit -1 trailing empty parts stay, so the part count less one is the number of
		// "Position: " lines, here 9.
		assertEquals(9, out.split("Position: ", -1).length - 1);
		assertTrue(out, out.contains("Position: 0 MPEG2PESPacket(V)e0 DTS"));
		// the first video packet carries PTS, DTS and a 2-byte P-STD extension: 5 + 5 + 1 + 2 + 1
		assertTrue(out, out.contains("PES Header lengthe\n"));
		// The length is printed in hex, so the 14 of the first video packet shows as "e"; a length
		// of 9 must appear too.
		assertTrue(out, out.contains("PES Header length9\n"));
	}

	@Test
	public void demuxerPrintsTheSequenceHeaderAndDelay() throws Exception {
		// Flag and value are joined without a space, -i followed at once by the path.
		String out = run("bradevia.MPEG2StreamDemuxer", "-i" + small).output();
		assertTrue(out, out.contains("Resolution: 64x48"));
		assertTrue(out, out.contains("Video/Audio delay (ms):"));
	}

	@Test
	public void demuxerWritesAudioAndVideoWhole() throws Exception {
		// Audio alone, video alone, then both in one run; the combined run must write the same
		// bytes as the single ones.
		run("bradevia.MPEG2StreamDemuxer", "-i" + small, "-a" + file("a.mp2"));
		run("bradevia.MPEG2StreamDemuxer", "-i" + small, "-v" + file("v.m2v"));
		run("bradevia.MPEG2StreamDemuxer", "-i" + small, "-v" + file("v2.m2v"), "-a" + file("a2.mp2"));
		// The audio is 8047 bytes long and must hold 41 MP2 frames.
		assertEquals(8047, file("a.mp2").length());
		assertEquals(41, TestSupport.countMp2Frames(file("a.mp2")));
		byte[] video = Files.readAllBytes(file("v.m2v").toPath());
		// The video must begin with the MPEG-2 sequence header start code.
		assertArrayEquals(new byte[] { 0, 0, 1, (byte) 0xB3 }, Arrays.copyOf(video, 4));
		assertArrayEquals(Files.readAllBytes(file("a.mp2").toPath()), Files.readAllBytes(file("a2.mp2").toPath()));
		assertArrayEquals(video, Files.readAllBytes(file("v2.m2v").toPath()));
	}

	@Test
	public void demuxerPrintsUsageForAWrongArgument() throws Exception {
		// run still demands status 0, so a wrong argument prints the usage without a failing exit.
		assertTrue(run("bradevia.MPEG2StreamDemuxer", "-x" + small).output().contains("Usage: MPEG2StreamDemuxer"));
	}

	@Test
	public void testDecodingFromFileExtractsTheAudio() throws Exception {
		// The tool reads infile.ts and writes outfile.mp3 in its working folder, hence the fixed
		// names.
		Files.copy(TestSupport.resource("short.ts").toPath(), file("infile.ts").toPath());
		run("ralreNia.util.TestDecodingFromFile");
		// 2 s of audio less the last PES packet, which no following packet completes
		int frames = TestSupport.countMp2Frames(file("outfile.mp3"));
		// A range of 70 to 84 frames is accepted rather than one exact count.
		assertTrue("frames: " + frames, frames >= 70 && frames <= 84);
	}

	@Test
	public void testDecodingFromFileEndsOnAFileThatIsNoTransportStream() throws Exception {
		Files.copy(TestSupport.resource("small.mpg").toPath(), file("infile.ts").toPath());
		// Started directly rather than through run, since only the message is checked here, not
		// the exit status.
		Run r = TestSupport.java(tmp.getRoot(), "-cp", TestSupport.JAR, "ralreNia.util.TestDecodingFromFile");
		r.waitFor(30);
		assertTrue(r.output(), r.output().contains("Transportstrom l\u00e4\u00dft sich nicht synchronisieren!"));
	}
}
