/*
 * Starts the built jar and the box program as child processes and sends each one's output, errors
 * included, to a log file, so tests read logs instead of streams. Run wraps one process, and java
 * and ralreNia build its command line. Box picks two free ports, launches DreamboxStub.java from
 * source and blocks until the box reports that it is listening. countMp2Frames and resource help
 * check the output and find test files.
 */
package ralreNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * Starts the built jar and the box stand-in as their users do, each in a process of its own.
 */
public class TestSupport {

	/**
	 * Taken from user.dir, so the tests must be started from the project root, where target, stubs
	 * and src/test/resources lie.
	 */
	public static final File PROJECT = new File(System.getProperty("user.dir"));
	public static final String JAR = new File(PROJECT, "target/ralreNia.jar").getAbsolutePath();
	public static final String JAVA = System.getProperty("java.home") + "/bin/java";

	/**
	 * A started process whose output goes to a file.
	 */
	public static class Run {
		public final Process process;
		public final File log;

		public Run(File dir, List<String> command) throws IOException {
			// The log file is created in the working directory, next to whatever the process
			// writes there.
			log = File.createTempFile("run", ".log", dir);
			// Because stderr is merged into stdout, output() holds error messages and stack traces
			// in the order they were written.
			process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
					.redirectOutput(log).start();
		}

		/**
		 * @return the exit status; a process still running after the given time is killed and
		 *         gives -1
		 */
		public int waitFor(long seconds) throws InterruptedException {
			if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
				// Waits until the kill has taken effect before returning -1.
				process.destroyForcibly().waitFor();
				return -1;
			}
			return process.exitValue();
		}

		public String output() throws IOException {
			// Reads the whole log anew on each call, so it also works while the process is still
			// running, as the startup loop in Box needs.
			return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		}
	}

	public static Run java(File dir, String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(JAVA);
		command.addAll(Arrays.asList(args));
		return new Run(dir, command);
	}

	/**
	 * Runs java -jar target/ralreNia.jar with the arguments.
	 */
	public static Run ralreNia(File dir, String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList("-jar", JAR));
		command.addAll(Arrays.asList(args));
		return java(dir, command.toArray(new String[0]));
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port, and the socket is closed at once so that the
		// box process can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * The box stand-in of stubs/dreambox on two free ports, started and ready.
	 */
	public static class Box {
		public final int webPort;
		public final int streamPort;
		private final Run run;

		public Box(File dir, String... options) throws Exception {
			webPort = freePort();
			streamPort = freePort();
			// The java launcher compiles and runs a single .java source file, so the box needs no
			// build step.
			List<String> args = new ArrayList<String>(Arrays.asList(
					new File(PROJECT, "stubs/dreambox/DreamboxStub.java").getAbsolutePath(),
					"--webport", "" + webPort, "--streamport", "" + streamPort,
					"--ts", new File(PROJECT, "stubs/dreambox/sample.ts").getAbsolutePath(),
					"--tracks", new File(PROJECT, "stubs/dreambox/tracks.txt").getAbsolutePath()));
			// These options follow the defaults, and the box keeps the last value of a repeated
			// option, so a --tracks given here replaces the default track list.
			args.addAll(Arrays.asList(options));
			run = java(dir, args.toArray(new String[0]));
			// Polls the log every 200 ms, for up to 60 s, for the line the box prints once both
			// servers run; a box that died or never printed that line fails at once with its
			// output.
			long end = System.currentTimeMillis() + 60000;
			while (!run.output().contains("DreamboxStub: web")) {
				if (System.currentTimeMillis() > end || !run.process.isAlive()) {
					throw new IllegalStateException("box stand-in did not start: " + run.output());
				}
				Thread.sleep(200);
			}
		}

		/**
		 * @return the recorder's options that point it at this box
		 */
		public List<String> options() {
			return Arrays.asList("-host", "localhost", "-webport", "" + webPort, "-streamport", "" + streamPort);
		}

		public void stop() {
			// Kills the process without waiting for it to end.
			run.process.destroyForcibly();
		}
	}

	/**
	 * @return the number of MP2 (MPEG audio layer II) frames in the file
	 */
	public static int countMp2Frames(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			Bitstream stream = new Bitstream(in);
			int frames = 0;
			// readFrame gives null at the end of the file, and closeFrame must follow each frame
			// before the next can be read; frames of other layers are read but not counted.
			for (Header h = stream.readFrame(); h != null; h = stream.readFrame()) {
				frames += h.layer() == 2 ? 1 : 0;
				stream.closeFrame();
			}
			return frames;
		}
	}

	public static File resource(String name) {
		return new File(PROJECT, "src/test/resources/" + name);
	}
}
