/*
 * Searches a buffer of MPEG audio for the first stretch of silence, to find where one song ends.
 * run decodes frames from the buffer start with JLayer into a SilenceRecognitionBuffer and stops
 * at the first frame that buffer reports as silent; hasSilence and getLastSongEnd then give the
 * result. Each pass that finds no silence retries from the start with a higher amplitude threshold
 * and, every second pass, fewer required silent frames. StreamChannel calls run directly, so the
 * search happens in the caller's thread.
 */
package ralreNia.mp3;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;

import ralreNia.util.ByteBufferInputStream;

public class SilenceRecognitionStream extends Thread {

	private static final Logger log = Logger.getLogger(SilenceRecognitionStream.class.getName());

	// Einstellbare Schwelle in Amplitudeneinheiten, die noch Stille ergeben
	private int schwelle = 10;
	// Einstellbare Anzahl der benötigten zusammenhängenden "Stille" Frames,
	// die einen Sprung zum nachfolgenden Musikstück erlauben.
	private int samples = 11;

	/**
	 * Owned by the caller; run moves its position while reading, and the caller later compacts it
	 * from there.
	 */
	private ByteBuffer byteBuffer = null;
	/**
	 * Null until silence is found; it is a view that shares byteBuffer's content, cut at the
	 * silence position.
	 */
	private ByteBuffer lastSongEnd = null;
	private boolean hasSilence = false;

	// Anzahl von Pässen, nachdem endgültig aufgegeben wird.
	private int maxPass = 10;

	public SilenceRecognitionStream(ByteBuffer buffer) {
		this.byteBuffer = buffer;
		// flip turns a just-written buffer into read mode: limit becomes the written length and
		// position becomes 0.
		this.byteBuffer.flip();
		this.setName("SilenceRecognition Thread");
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		int pass = 0;
		if (log.isLoggable(Level.FINE)) {
			log.fine("SilenceBuffer limit  : " + this.byteBuffer.limit());
		}
		// At most 10 passes. The threshold and samples per pass run (10, 11), (20, 11), (30, 10),
		// (40, 10) up to (100, 7), so the floor of 6 is not reached with these defaults.
		while (!hasSilence && pass < maxPass) {
			// Each pass rereads from the buffer start with a fresh Bitstream, Decoder and output
			// buffer, so no decoding state carries over between passes.
			this.byteBuffer.position(0);
			Bitstream stream = new Bitstream(new ByteBufferInputStream(
					this.byteBuffer));
			Decoder decoder = new Decoder();
			SilenceRecognitionBuffer out = new SilenceRecognitionBuffer(
					schwelle, samples);

			decoder.setOutputBuffer(out);

			while (!hasSilence) {
				try {
					Header h = stream.readFrame();

					if (h != null) {
						// The decoder returns its output buffer, which reports whether enough
						// silent frames in a row have been seen.
						out = (SilenceRecognitionBuffer) decoder.decodeFrame(h, stream);
						stream.closeFrame();
						if (out.isSilence()) {
							log.finer("Silence detected");
							if (log.isLoggable(Level.FINER)) {
								log.finer(String.format("Silence-End Position : %d ", this.byteBuffer.position()));
							}
							// The cut uses byteBuffer's current position, which is how far the
							// input stream has read when the silent frame is reached.
							lastSongEnd = this.byteBuffer.duplicate();
							// Cut last Song
							lastSongEnd.position(this.byteBuffer.position())
									.limit(this.byteBuffer.position());
							if (log.isLoggable(Level.FINER)) {
								log.finer(String.format("Last Song cutPosition : %d ",
										lastSongEnd.limit()));
							}
							if (log.isLoggable(Level.FINE)) {
								log.fine(String.format(
												"Pass : %d , Schwelle : %d , Samples : %d, Position : %d ",
												pass, schwelle, samples,
																				byteBuffer.position()));
							}

							hasSilence = true;
						}
					} else {
						log.finer("Buffer bis zum Ende gelesen.");
						// Reaching the end ends only this pass; the outer loop then retries with
						// looser settings.
						break;
					}
				} catch (Exception e) {
					log.severe("Stilleerkennung: Fehler beim dekodieren des Streams. " +
								"Möglicherweise ist die SAT-Schüssel schlecht ausgerichtet oder es liegt Schnee drauf.");
					// A decoding error also ends only this pass, not the whole search.
					break;
				}

			}
			// Schwelle erhöhen
			schwelle = schwelle + 10;

			// Alle zwei "Umrunden" wird die Anzahl der zusammenhängenden Samples
			// reduziert (aber nur bis 6 Samples)
			if (pass % 2 == 1) {
				samples--;
			}

			samples = Math.max(samples, 6);

			pass++;

			if (log.isLoggable(Level.FINE)) {
				log.fine(String.format("Nächster Stille-Test mit folgenden " +
						"Parametern : Pass '%d', Schwelle '%d', Samples '%d'",
						pass, schwelle, samples));
			}
		}
		long duration = System.currentTimeMillis() - startTime;

		if (log.isLoggable(Level.FINE)) {
			log.fine(String.format("SilenceDetectionTime %d [ms]", duration));
		}
		// Over 2 s only logs a warning; the caller's read loop is blocked for that whole time.
		if (duration > 2000) {
			log.warning("Stilleerknnung läuft sehr lange : " + duration + " [ms].");
		}
	}

	/**
	 * Null when no silence was found, so check hasSilence first.
	 */
	public ByteBuffer getLastSongEnd() {
		return lastSongEnd;
	}

	public boolean hasSilence() {
		return hasSilence;
	}
}
