/*
 * Starts the program as separate processes in a temporary folder through TestSupport, then checks
 * exit status and printed text for help, wrong options, missing folders and a box that cannot be
 * used.
 */
package ralreNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralreNia.TestSupport.Box;
import ralreNia.TestSupport.Run;

/**
 * The command line's help and its error paths (jobs 1 and 4).
 */
public class CommandLineIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Run run(String... args) throws Exception {
		return TestSupport.ralreNia(tmp.getRoot(), args);
	}

	@Test
	public void helpListsTheUsageLineOptionsFirst() throws Exception {
		Run r = run("-help");
		assertEquals(0, r.waitFor(30));
		String out = r.output();
		assertTrue(out, out.startsWith("ralreNia Version 1.1.8"));
		// Starting at -1 makes a missing option fail too, since indexOf then gives -1, which is
		// not greater.
		int last = -1;
		for (String option : new String[] { "host", "musicDir", "channel", "channelKd", "channelId", "convert",
				"convert_mp3", "epgType", "webport" }) {
			// The leading newline and space and the trailing space make "channel" match only its
			// own line, not "channelKd" or "channelId".
			int i = out.indexOf("\n -" + option + " ");
			assertTrue(option + " after the one before it:\n" + out, i > last);
			last = i;
		}
	}

	@Test
	public void missingOrWrongValuesPrintHelpAndExitWithOne() throws Exception {
		// All three are started before any is awaited, so they run side by side.
		Run noHost = run("-musicDir", tmp.getRoot().getPath(), "-channelId", "1:0:2:1:0:0:0:0:0:0:");
		Run badEpg = run("-host", "localhost", "-channelId", "1:0:2:1:0:0:0:0:0:0:", "-epgType", "xyz");
		Run badChannel = run("-host", "localhost", "-channel", "xyz", "-musicDir", tmp.getRoot().getPath());
		assertEquals(1, noHost.waitFor(30));
		assertEquals(1, badEpg.waitFor(30));
		assertEquals(1, badChannel.waitFor(30));
		assertTrue(noHost.output().contains("-host nicht gesetzt!"));
		assertTrue(badEpg.output().contains("Ungültiger epgType gesetzt : 'xyz'"));
		assertTrue(badChannel.output().contains("Channel 'xyz' ist unbekannt."));
		// Every wrong value also prints the usage.
		for (Run r : new Run[] { noHost, badEpg, badChannel }) {
			assertTrue(r.output(), r.output().contains("usage: java -jar ralreNia.jar"));
		}
	}

	@Test
	public void missingDirectoriesEndTheProgram() throws Exception {
		String missing = new File(tmp.getRoot(), "fehlt").getPath();
		// A missing -musicDir ends with status 0 and a note, while a folder that does not exist
		// ends with 1.
		Run noMusicDir = run("-host", "localhost", "-channel", "country");
		Run badMusicDir = run("-host", "localhost", "-channel", "country", "-musicDir", missing);
		Run badTmpDir = run("-host", "localhost", "-channel", "country", "-musicDir", tmp.getRoot().getPath(),
				"-tmpDir", missing);
		assertEquals(0, noMusicDir.waitFor(30));
		assertTrue(noMusicDir.output().contains("'-musicDir' Verzeichnis wurde nicht angegeben"));
		assertEquals(1, badMusicDir.waitFor(30));
		assertTrue(badMusicDir.output().contains("Zielverzeichnis '" + missing + "' existiert nicht"));
		assertEquals(1, badTmpDir.waitFor(30));
		assertTrue(badTmpDir.output().contains("tmpDir '" + missing + "' existiert nicht"));
	}

	@Test
	public void unreachableOrRefusingBoxEndsTheRecording() throws Exception {
		// The box wants a user and password that the run does not pass, so it refuses; the second
		// run uses a free port where nothing listens.
		Box box = new Box(tmp.getRoot(), "--user", "admin", "--pass", "geheim");
		try {
			Run refused = run("-host", "localhost", "-webport", "" + box.webPort, "-streamport", "" + box.streamPort,
					"-channel", "country", "-musicDir", tmp.getRoot().getPath());
			Run unreachable = run("-host", "localhost", "-webport", "" + TestSupport.freePort(), "-channel", "country",
					"-musicDir", tmp.getRoot().getPath());
			for (Run r : new Run[] { refused, unreachable }) {
				// Both failures end with status 0 after the same messages.
				assertEquals(0, r.waitFor(30));
				assertTrue(r.output(), r.output().contains("Verbindung zur Dreambox vermutlich gestört."));
				assertTrue(r.output().contains("Checken des Power-States klappt nicht"));
				assertTrue(r.output().contains("endet jetzt."));
			}
		} finally {
			box.stop();
		}
	}
}
