/*
 * Takes decoded samples from the javazoom decoder only to judge loudness: append marks the current
 * frame loud when any sample passes the threshold, clear_buffer and write_buffer bound each frame,
 * and isSilence reports whether enough silent frames came in a row.
 */
package ralreNia.mp3;

import javazoom.jl.decoder.Obuffer;

/**
 * Decoder output that keeps no samples: it counts the consecutive frames whose samples all stay
 * within the threshold.
 */
public class SilenceRecognitionBuffer extends Obuffer {

	private int schwelle = 0;
	private int samples = 0;
	private int stilleFrames = 0;
	private boolean lautesFrame = false;

	/**
	 * @param schwelle highest amplitude that still counts as silence
	 * @param samples number of consecutive silent frames needed
	 */
	public SilenceRecognitionBuffer(int schwelle, int samples) {
		this.schwelle = schwelle;
		this.samples = samples;
	}

	@Override
	public void append(int channel, short value) {
		// Math.abs works on the int the short widens to, so -32768 gives 32768 and counts as loud
		// for any lower threshold.
		if (Math.abs(value) > schwelle) {
			lautesFrame = true;
		}
	}

	/**
	 * Called by the decoder at the end of each frame.
	 */
	@Override
	public void write_buffer(int val) {
		// Example with samples 3: silent, silent, loud, silent, silent, silent gives counts 1, 2,
		// 0, 1, 2, 3, and isSilence turns true only after the last.
		stilleFrames = lautesFrame ? 0 : stilleFrames + 1;
	}

	/**
	 * Called by the decoder at the start of each frame.
	 */
	@Override
	public void clear_buffer() {
		lautesFrame = false;
	}

	@Override
	public void close() {
	}

	@Override
	public void set_stop_flag() {
	}

	public boolean isSilence() {
		return stilleFrames >= samples;
	}
}
