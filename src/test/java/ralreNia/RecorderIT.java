/*
 * Runs seven recordings of the sample stream side by side and then checks the saved songs, their
 * tags, their audio and the recorder's log. Each recording has its own temporary folder and its
 * own box process on its own ports. recordAll starts every recorder before it waits for any, so
 * the runs overlap and the class takes about as long as the slowest one. The tests only read the
 * static Recording fields that recordAll fills, and stopBoxes kills the box processes after the
 * last test.
 */
package ralreNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralreNia.TestSupport.Box;
import ralreNia.TestSupport.Run;

/**
 * Records the 80 s sample stream from the box stand-in (jobs 2 and 3), several recordings at once,
 * each against a stand-in of its own. With -remainTimeOffset 0 each saves the 2nd and 3rd song.
 */
public class RecorderIT {

	/**
	 * A class rule, so one folder holds the music, temp and log files of all recordings and is
	 * removed only after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String LAME = "/usr/bin/lame";

	/**
	 * Ties one recorder run to its folders and its box. start must follow the constructor, and
	 * files and log only make sense once the run has ended.
	 */
	static class Recording {
		final File music;
		final File tmpDir;
		final Box box;
		Run run;
		/**
		 * Exit status from TestSupport.Run.waitFor, which is -1 when the recorder was killed at
		 * the time limit.
		 */
		int exit;

		Recording(String name, String[] boxOptions, String... prefilled) throws Exception {
			File dir = tmp.newFolder(name);
			music = new File(dir, "music");
			tmpDir = new File(dir, "tmp");
			music.mkdir();
			tmpDir.mkdir();
			// Each prefilled file holds the three bytes "alt", so a test can tell from a length of
			// 3 that the recorder left the file untouched.
			for (String f : prefilled) {
				Files.write(new File(music, f).toPath(), "alt".getBytes(StandardCharsets.UTF_8));
			}
			// The box process is already started and ready when the constructor returns.
			box = new Box(dir, boxOptions);
		}

		Recording start(String... args) throws Exception {
			List<String> all = new ArrayList<String>(box.options());
			// Box options come first, then the folders, then the run's own arguments;
			// -remainTimeOffset 0 is what makes the recorder save the 2nd and 3rd song of the 80 s
			// stream.
			all.addAll(Arrays.asList("-musicDir", music.getPath(), "-tmpDir", tmpDir.getPath(), "-remainTimeOffset", "0"));
			all.addAll(Arrays.asList(args));
			// The working directory is the recording's own folder, so the run's log file lands
			// next to music and tmp, never inside music, and files() lists only songs.
			run = TestSupport.ralreNia(music.getParentFile(), all.toArray(new String[0]));
			return this;
		}

		/**
		 * A sorted set, so comparisons with the expected names do not depend on the order in which
		 * music.list() returns them.
		 */
		TreeSet<String> files() {
			return new TreeSet<String>(Arrays.asList(music.list()));
		}

		File file(String name) {
			return new File(music, name);
		}

		String log() throws Exception {
			return run.output();
		}
	}

	/**
	 * Filled by recordAll and read by every test; a field stays null when recordAll threw before
	 * reaching it.
	 */
	private static Recording sky, kd, swiss, doubles, overwriteLame, faac, lame;

	private static final String[] NO_OPTIONS = {};

	@BeforeClass
	public static void recordAll() throws Exception {
		// The converter path does not exist, which missingConverterRecordsWithoutConversion then
		// reads from this run's log.
		sky = new Recording("sky", NO_OPTIONS).start("-channel", "country", "-epgType", "sky", "-convert", "/fehlt/faac");
		// The box keeps the last value of a repeated option, so this --tracks replaces its default
		// track list; --user and --pass make the box demand the credentials that the recorder gets
		// through -user and -pass.
		kd = new Recording("kd", new String[] { "--tracks", TestSupport.resource("tracks_kd.txt").getPath(), "--user",
				"admin", "--pass", "geheim" }).start("-channelKd", "country", "-epgType", "kd", "-switchFilenameFormat",
						"-user", "admin", "-pass", "geheim");
		swiss = new Recording("swiss", new String[] { "--tracks", TestSupport.resource("tracks_swiss.txt").getPath() })
				.start("-channelId", "1:0:2:4E2C:1:1:C00000:0:0:0:", "-epgType", "swiss", "-convert_mp3", LAME);
		// Both songs already exist under other extensions and -overwrite is not given, so nothing
		// new may be written.
		doubles = new Recording("doubles", NO_OPTIONS, "Zweiter Titel - Zweiter Interpret.mp2",
				"Dritter Titel - Dritter Interpret.m4a").start("-channel", "country");
		// The prefilled .mp3 carries the 2nd song's name; -overwrite replaces it, and -keepOrig
		// keeps the recording as .mp2 beside the lame output.
		overwriteLame = new Recording("overwrite", NO_OPTIONS, "Zweiter Titel - Zweiter Interpret.mp3")
				.start("-channel", "country", "-overwrite", "-convert_mp3", LAME, "-keepOrig");
		// The converter here is the project's faac script under stubs.
		faac = new Recording("faac", NO_OPTIONS).start("-channel", "country", "-convert",
				new File(TestSupport.PROJECT, "stubs/faac").getPath());
		lame = new Recording("lame", NO_OPTIONS).start("-channel", "country", "-convert_mp3", LAME);
		// All seven recorders are already running, so these waits overlap; each wait allows 180 s
		// from the moment it begins.
		for (Recording r : Arrays.asList(sky, kd, swiss, doubles, overwriteLame, faac, lame)) {
			r.exit = r.run.waitFor(180);
		}
	}

	@AfterClass
	public static void stopBoxes() {
		for (Recording r : Arrays.asList(sky, kd, swiss, doubles, overwriteLame, faac, lame)) {
			// Guards against recordings that were never built because recordAll threw partway.
			if (r != null) {
				r.box.stop();
			}
		}
	}

	private static void assertSong(File f, String artist, String title) throws Exception {
		AudioFile audio = AudioFileIO.read(f);
		assertEquals(artist, audio.getTag().getFirst(FieldKey.ARTIST));
		assertEquals(title, audio.getTag().getFirst(FieldKey.TITLE));
	}

	/**
	 * The saved song lasts from silence to silence, about 27 s of MP2 frames of 24 ms.
	 */
	private static void assertMp2OfOneSong(File f) throws Exception {
		// MP2 frames last 24 ms, so 1125 frames make 27 s; the accepted range of 25.5 to 29 s
		// allows roughly 1063 to 1208 frames.
		double seconds = TestSupport.countMp2Frames(f) * 0.024;
		assertTrue(f + " lasts " + seconds + " s", seconds > 25.5 && seconds < 29);
	}

	private static void assertLameMp3(File f) throws Exception {
		// For an MP3 file jaudiotagger returns an MP3AudioHeader, which is what makes the cast
		// hold.
		MP3AudioHeader header = (MP3AudioHeader) AudioFileIO.read(f).getAudioHeader();
		assertEquals("Layer 3", header.getMpegLayer());
		// The encoder name in the header must start with LAME, which shows that the file went
		// through lame and is not a renamed MP2.
		assertTrue(header.getEncoder(), header.getEncoder().startsWith("LAME"));
	}

	@Test
	public void recordsOneTaggedFileASong() throws Exception {
		// Even with a converter that does not exist, the recorder must end with 0 and save both
		// songs.
		assertEquals(0, sky.exit);
		assertEquals(new TreeSet<String>(Arrays.asList("Dritter Titel - Dritter Interpret.mp3",
				"Zweiter Titel - Zweiter Interpret.mp3")), sky.files());
		assertSong(sky.file("Zweiter Titel - Zweiter Interpret.mp3"), "Zweiter Interpret", "Zweiter Titel");
		assertSong(sky.file("Dritter Titel - Dritter Interpret.mp3"), "Dritter Interpret", "Dritter Titel");
		// These .mp3 files must still hold MP2 frames, because the missing converter left each
		// recording unconverted.
		assertMp2OfOneSong(sky.file("Zweiter Titel - Zweiter Interpret.mp3"));
		assertMp2OfOneSong(sky.file("Dritter Titel - Dritter Interpret.mp3"));
		String log = sky.log();
		// The box starts in standby, so the log must show the recorder waking it before it zaps.
		assertTrue(log, log.contains("Dreambox ist im Standby. Aufwachen ..."));
		assertTrue(log, log.contains("Aktueller Stream : Zweiter Titel mit Restdauer von"));
		// The song that is already running when the stream starts is skipped.
		assertTrue(log, log.contains("Ueberspringe Lied"));
		// the temp file of the song that the end of the stream broke off is deleted too
		assertEquals(Arrays.toString(sky.tmpDir.list()), 0, sky.tmpDir.list().length);
	}

	@Test
	public void missingConverterRecordsWithoutConversion() throws Exception {
		assertTrue(sky.log().contains("Konverter '/fehlt/faac' existiert nicht."));
		assertTrue(sky.log().contains("Konvertierung zu m4a oder mp3 : Nein"));
	}

	@Test
	public void cableChannelWithCredentialsReadsInterpretTitelEpg() throws Exception {
		assertTrue(kd.log().contains("ChannelId des Streams : 1:0:2:2F22:2F:A1:FFFF0000:0:0:0:"));
		// the backslash of the third title is replaced like a slash
		assertEquals(new TreeSet<String>(Arrays.asList("Dritter Interpret - Dritter&Titel.mp3",
				"Zweiter Interpret - Zweiter Titel.mp3")), kd.files());
		// The tags keep artist and title apart even though -switchFilenameFormat puts the artist
		// first in the file name.
		assertSong(kd.file("Zweiter Interpret - Zweiter Titel.mp3"), "Zweiter Interpret", "Zweiter Titel");
	}

	@Test
	public void swissEpgGivesInterpretAndAlbumAndATitleWithoutAlbumIsConverted() throws Exception {
		// In both names the part before " - " is empty, and the part after it is the artist, as
		// the tag checks below show.
		assertEquals(new TreeSet<String>(Arrays.asList(" - Ohne Album.mp3", " - Zweiter Interpret.mp3")),
				swiss.files());
		AudioFile audio = AudioFileIO.read(swiss.file(" - Zweiter Interpret.mp3"));
		assertEquals("Zweiter Interpret", audio.getTag().getFirst(FieldKey.ARTIST));
		assertEquals("Album Zwei", audio.getTag().getFirst(FieldKey.ALBUM));
		// The song without an album is the one that lame converted, and it still gets its artist
		// tag.
		assertLameMp3(swiss.file(" - Ohne Album.mp3"));
		assertEquals("Ohne Album", AudioFileIO.read(swiss.file(" - Ohne Album.mp3")).getTag().getFirst(FieldKey.ARTIST));
	}

	@Test
	public void existingSongsAreSkippedAsDoubles() throws Exception {
		assertEquals(new TreeSet<String>(Arrays.asList("Dritter Titel - Dritter Interpret.m4a",
				"Zweiter Titel - Zweiter Interpret.mp2")), doubles.files());
		// Still the three bytes written by the constructor, so the existing file was not
		// overwritten.
		assertEquals(3, doubles.file("Zweiter Titel - Zweiter Interpret.mp2").length());
		// The double check goes by the name without its extension: an existing .m4a counts as the
		// 3rd song although this run converts nothing.
		assertTrue(doubles.log().contains("Musikdatei '" + doubles.file("Dritter Titel - Dritter Interpret.m4a")
				+ "' existiert schon."));
	}

	@Test
	public void overwriteReplacesTheSongAndLameKeepsTheOriginalAsMp2() throws Exception {
		// Each song now exists as .mp2 and as .mp3, and the prefilled 3-byte .mp3 has been
		// replaced by the lame output.
		assertEquals(new TreeSet<String>(Arrays.asList("Dritter Titel - Dritter Interpret.mp2",
				"Dritter Titel - Dritter Interpret.mp3", "Zweiter Titel - Zweiter Interpret.mp2",
				"Zweiter Titel - Zweiter Interpret.mp3")), overwriteLame.files());
		assertLameMp3(overwriteLame.file("Zweiter Titel - Zweiter Interpret.mp3"));
		assertSong(overwriteLame.file("Zweiter Titel - Zweiter Interpret.mp3"), "Zweiter Interpret", "Zweiter Titel");
		// The kept original holds one song's worth of MP2 frames, the same as an unconverted
		// recording.
		assertMp2OfOneSong(overwriteLame.file("Zweiter Titel - Zweiter Interpret.mp2"));
	}

	@Test
	public void lameReplacesTheOriginalAndLeavesNoWav() throws Exception {
		assertEquals(new TreeSet<String>(Arrays.asList("Dritter Titel - Dritter Interpret.mp3",
				"Zweiter Titel - Zweiter Interpret.mp3")), lame.files());
		assertLameMp3(lame.file("Dritter Titel - Dritter Interpret.mp3"));
		// Only WAV files are ruled out here; other leftovers in tmp are not checked.
		for (String f : lame.tmpDir.list()) {
			assertFalse(f, f.endsWith(".wav"));
		}
	}

	@Test
	public void faacWritesM4aWithItsTitle() throws Exception {
		// With a converter that exists, both songs are saved as .m4a, and jaudiotagger reads their
		// tags from the MP4 container.
		assertEquals(new TreeSet<String>(Arrays.asList("Dritter Titel - Dritter Interpret.m4a",
				"Zweiter Titel - Zweiter Interpret.m4a")), faac.files());
		assertSong(faac.file("Zweiter Titel - Zweiter Interpret.m4a"), "Zweiter Interpret", "Zweiter Titel");
	}
}
