/*
 * Records one receiver channel's stream into one file per song. run switches the receiver to the
 * channel, reads the MPEG-2 transport stream from the HTTP entity and lets the demultiplexer write
 * its output into the shared buffer bos. Each song gets a FileStream. Data is written straight
 * through until the time window set by setDuration opens, then held back until the window closes
 * and cut at the first silence found by SilenceRecognitionStream. The two volatile window times
 * are the state shared by run and setDuration, and each new file resets them to Long.MAX_VALUE, so
 * nothing is held back until a new duration arrives.
 */
package ralreNia.dream.webstreaming;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;

import ralreNia.Configuration;
import ralreNia.audio.ConverterFactory;
import ralreNia.audio.IExternalEncoder;
import ralreNia.dream.filestream.FileStream;
import ralreNia.dream.webinterface.CheckStandbyCommand;
import ralreNia.dream.webinterface.HttpParameter;
import ralreNia.dream.webinterface.StreamInfo;
import ralreNia.dream.webinterface.WebCommand;
import ralreNia.dream.webinterface.ZapCommand;
import ralreNia.mp3.SilenceRecognitionStream;
import ralreNia.mpeg.MPEG2TransportStreamDemultiplexer;
import ralreNia.mpeg.MPEG2TransportStreamReader;
import ralreNia.util.ByteBufferOutputStream;

/**
 * Acts as its own duration and exception callback, passing this to the standby, zap and
 * stream-info commands.
 */
public class StreamChannel extends StreamBase implements IDurationCallback,
                                                         IExceptionCallback {

	private static final Logger log = Logger.getLogger(StreamChannel.class
			.getName());

	/**
	 * Set once the demultiplexer reports an audio elementary stream; until then the loop only
	 * reads frames and writes no file.
	 */
	private boolean audioStreamExists = false;

	private Configuration config = null;

	private String url = null;

	/**
	 * The file of the song being recorded; it is replaced at each song boundary and closed with a
	 * skip in run's finally block.
	 */
	private FileStream fs = null;

	// EPG-Endzeit minus Offset
	private volatile long startSilenceDetectionTime = Long.MAX_VALUE;
	// EPG-Endzeit plus Offset
	private volatile long endSilenceDetectionTime = Long.MAX_VALUE;
	private boolean debugBuffer = false;

	/**
	 * Collects the demultiplexer output between loop steps; run writes its ByteBuffer to fs, hands
	 * it to silence detection, compacts it or clears it.
	 */
	private ByteBufferOutputStream bos = new ByteBufferOutputStream();

	/**
	 * When true, the next new file is marked to be skipped because its start cannot be trusted: at
	 * the first file and after a silence was missed.
	 */
	private boolean firstSample = true;

	// Samplingdauer in Millisekunden, bevor/nachdem eine Stillephase erkannt
	// werden soll.
	private long silenceRecognitionOffset = 10 * 1000;

	@Override
	public void run() {
		setName("StreamChannel : " + config.getChannel());
		// Starting as true makes the first iteration that has audio open the first file.
		boolean startNewStream = true;
		boolean aquireStreamInfoStarted = false;
		// Wartezeit in [ms], bevor die Stream-Informationen abgefragt werden
		long startAquireStreamInfoOffset =  10 * 1000;
		
		try {
			// Must finish before the stream is requested; each step blocks, and a failed command
			// throws a RuntimeException that reaches the generic catch.
			zapToChannel();

			// A null entity means no connection and is turned into a ConnectionClosedException
			// below.
			HttpEntity entity = getEntity();
			if (entity != null) {

				// Der MPEG2-Demuxer benutzt einen BufferedOutputStream:
				MPEG2TransportStreamDemultiplexer demultiplexer = new MPEG2TransportStreamDemultiplexer(
						new BufferedOutputStream(bos));

				// Each decodeNextFrame call at the loop's end pushes one more frame of the HTTP
				// content through the demultiplexer into bos.
				MPEG2TransportStreamReader reader = new MPEG2TransportStreamReader(
						entity.getContent(), demultiplexer);

				// Time after which stream info is requested for the current file.
				long startGetInfo = 0;

				// TODO : Extract main loop into separate class !
				do {
					if (this.audioStreamExists) {
						if (startNewStream) {
							// Conversion needs the closed file and runs only when a converter
							// option is set and the file is marked to be saved, so skipped songs
							// are not encoded.
							if (fs != null) {
								fs.closeFile();
								if (config.getConvOpt() != null && 
										fs.isSaveFile()) {
									convertMp2();
								}								
							}
							// Create a new file; fs is null until it is made, so the finally below
							// never closes the previous file twice.
							fs = null;
							fs = new FileStream(config.getTmpDir(),
									config.getDestination(),
									config.getNameFormatter(),
									config.isOverwriteFiles());
							// A file opened after a missed silence also gets skipped, because
							// firstSample was set again in the else branch below; its start lies
							// somewhere inside a song.
							if (firstSample) {
								firstSample = false;
								// Das erste Sample kann bei der Erkennung des
								// Stilleendes Probleme geben,
								// da es sowohl ein Problem bei Programmstart
								// als auch bei fehlerhafter Erkennung geben
								// kann.
								fs.skipFileError("Fehlerhafte Stilleerkennung oder erstes Musikstück nach Programmstart.");
							}
							startNewStream = false;
							aquireStreamInfoStarted = false;
							// Sollte an dieser Stelle sein, damit es auch bei
							// korrupten Aufnahmen
							// zurückgesetzt wird (Stilleerkennung zurückgesetzt
							// wird)
							this.startSilenceDetectionTime = Long.MAX_VALUE;
							this.endSilenceDetectionTime = Long.MAX_VALUE;
							
							// Example: a file opened at t = 0 requests stream info once t exceeds
							// 10 000 ms.
							startGetInfo = System.currentTimeMillis() + startAquireStreamInfoOffset ;
						}

						// Runs once per file, since aquireStreamInfoStarted blocks repeats; the
						// started StreamInfo runs beside this loop.
						if (!aquireStreamInfoStarted && System.currentTimeMillis() > startGetInfo) {
							log.finer("Getting Stream information : "
									+ this.config.getEpgType());
							aquireStreamInfoStarted = true;
							HttpParameter epgParam = getHttpParameter();
							// This channel is handed over twice and the EPG parser is bound to the
							// new fs; setDuration is the only shown code that moves the window off
							// Long.MAX_VALUE.
							StreamInfo si = new StreamInfo(epgParam, this,
									this, config.getEpgType().getEpgParser(fs));
							si.start();
						}

						// Before the window opens, data goes to disk at once; between the two
						// window times nothing is written, so bos holds about 20 s of audio around
						// the expected song end.
						if (System.currentTimeMillis() < this.startSilenceDetectionTime) {
							// Write collected data to disk
							fs.writeBuffer(bos.getBuffer());
							bos.clear();
						}

						// Once the window has closed, the held-back data is searched; with 180 s
						// left and a correction of 0, the search starts about 190 s after
						// setDuration.
						if (System.currentTimeMillis() > this.endSilenceDetectionTime) {
							// The constructor flips bos's buffer into read mode before the search.
							SilenceRecognitionStream srs = new SilenceRecognitionStream(bos.getBuffer());

							// Synchron im aktuellen Thread ausfuehren.
							srs.run();
							if (srs.hasSilence()) {
								fs.writeBuffer(srs.getLastSongEnd());
								// compact keeps the unread bytes from the buffer's position onward
								// and moves them to the start, so they go into the next song's
								// file once it is open.
								bos.getBuffer().compact();
								if (log.isLoggable(Level.FINER)) {
	                                log.finer(String.format("current position in byteBuffer : %d ",
																bos.getBuffer()
																		.position()));
								}
							} else {
								if (debugBuffer) {
									// Debug Infos : Wie stellen die Daten des ByteBuffers dar :
									bos.getBuffer().position(0);
									
									FileChannel fileChannel = new FileOutputStream(
											File.createTempFile("tmpBuf"
													+ System.currentTimeMillis(),
													null)).getChannel();
									fileChannel.write(bos.getBuffer());
									fileChannel.close();
								}
								// Without a silence, the held-back audio is dropped and both the
								// current file and, through firstSample, the next one are marked
								// to be skipped.
								bos.getBuffer().clear();
								log
										.finer("Ruhe in Musikstück nicht erkannt.");
								this.firstSample = true;
								fs.skipFileError("Stille zwischen dem aufgenommenen und "
												+ "dem darauf folgendem Musikstueck wurde nicht erkannt.");
							}
							// Either way, the next iteration closes this file and opens a new one.
							startNewStream = true;
						}
					} else {
						// Frames are read without recording until the demultiplexer has found an
						// audio stream.
						if (demultiplexer.getAudioElementaryStream() != null) {
							this.audioStreamExists = true;
							log.finer("AudioChannel innerhalb Transportstrom vorhanden ...");
						}
					}
				} while (reader.decodeNextFrame() && !isThreadStopping());

				log.fine("Streaming bricht ab ...");
			} else {
				log.warning("Verbindungsaufbau nicht möglich ...");
				// Thrown here so that the matching catch below reports the lost connection.
				throw new ConnectionClosedException(
						"Verbindungsaufbau nicht möglich.");
			}
		} catch (UnknownHostException uhe) {
			log.severe(String.format("Der Host '%s:%d' bietet keinen Musik-Stream an.",
					getHttpParameter().getHost(), getHttpParameter().getPort()));
		} catch (ConnectionClosedException ce) {
			System.out.println("Verbindung zum Server verloren.");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The song still being recorded has no end, so it is not saved; this frees its temp file.
			if (fs != null) {
				fs.skipFileError("Aufnahme endet vor dem Ende des Musikstuecks.");
				fs.closeFile();
			}
			log.info(String.format(
					"Streaming der ChannelID %s endet jetzt.", config.getChannel()));
		}
	}

	/**
	 * Uses the just-closed file's new path and ID3 data, so it must run after fs.closeFile and
	 * before fs is replaced.
	 */
	private void convertMp2() throws IOException {
		IExternalEncoder encoder =
			 ConverterFactory.getEncoder(config.getConvOpt(),
					fs.getNewFile(),
					fs.getId3(),
					config.getTmpDir());
		encoder.startEncoding();
	}
	
	/**
	 * Blocks on the command's own monitor until its thread has ended. If the command reports that it did
	 * not complete, a RuntimeException is thrown, and run's generic catch ends the recording. On
	 * interruption, the interrupt status is set again and the method returns without checking
	 * completion.
	 */
	private void waitForCompletion(WebCommand wc, String errorText) {
		try {
			// TODO : Sinnvolle separate Lock bzw. Thread - Kommunikation
			// verwenden.
			synchronized (wc) {
				// The loop guards against wake-ups before the thread has ended; a Thread object's
				// monitor is notified when that thread terminates.
				while (wc.isAlive()) {
					wc.wait();
				}
				if (!wc.isCommandCompleted()) {
					throw new RuntimeException(errorText);
				}
			}
		} catch (InterruptedException e) {
			this.interrupt();
			e.printStackTrace();
		}
	}

	/**
	 * Runs three blocking commands in order: a power-state check, a wake-up only when in standby,
	 * then the channel switch, so the zap starts only after the receiver is awake.
	 */
	private void zapToChannel() {
		CheckStandbyCommand standby = new CheckStandbyCommand(
				getHttpParameter(), this);
		log.finer("checke PowerState der Dreambox ...");
		standby.start();
		waitForCompletion(standby, "Checken des Power-States klappt nicht ...");

		if (standby.getInStandby()) {
			log.info("Dreambox ist im Standby. Aufwachen ...");
			standby = new CheckStandbyCommand(getHttpParameter(), this, true);
			standby.start();
			waitForCompletion(standby, "Aufwachen der Dreambox klappt nicht ...");
		}
		ZapCommand zap = new ZapCommand(getHttpParameter(), this,
				config.getChannel());
		zap.start();
		waitForCompletion(zap,
				"Umschalten auf den aufzunehmenden Kanal klappt nicht ...");
	}

	/**
	 * Only builds the stream URL and logs the settings; no connection is made until run.
	 */
	public StreamChannel(IExceptionCallback exceptionCallback,
			Configuration config) throws FileNotFoundException {
		super(config.getHttpParameter(), exceptionCallback);

		this.config = config;

		url = String.format("http://%s:%d/%s", config.getHttpParameter()
				.getHost(), config.getHttpParameter().getPort(), config
				.getChannel());
		printInfo();
	}

	/**
	 * Only logs; a converter type other than AAC or MP3 is reported as severe, but nothing is
	 * thrown.
	 */
	private void printInfo() {

		log.info(String.format("Stream wird geholt von : http://%s:%d", config.getHttpParameter()
				.getHost(), config.getHttpParameter().getPort()));
		log.info(String.format("ChannelId des Streams : %s", config.getChannel()));
		log.info(String.format("EPG Type des Streams : %s", config.getEpgType()));
		log.info(String
				.format("Vollstaendig gestreamte MP2-Dateien werden in das Verzeichnis '%s' kopiert.",
						config.getDestination().getAbsolutePath()));
				
		if (config.getConvOpt() != null) {
			// Konverter-Information
			if (config.getConvOpt().getType()
					.equals(ConverterFactory.ConverterType.AAC)) {
				log.info("Konvertierung zu m4a : Ja.");
				log.info(String.format("Pfad auf faac-encoder : '%s'", 
						config.getConvOpt().getConverterPath().getAbsolutePath()));
				log.info(String.format("Loeschen orginaler MP2-Dateien : %s", 
						config.getConvOpt().isRemoveOriginalFile()));
			} else if (config.getConvOpt().getType().equals(
					ConverterFactory.ConverterType.MP3)) {
				log.info("Konvertierung zu MP3-Datei : Ja.");
				log.info(String.format("Pfad auf lame-encoder : '%s'",
								config.getConvOpt().getConverterPath().getAbsolutePath()));
				log.info(String.format("Loeschen orginaler MP2-Dateien : %s",
						config.getConvOpt().isRemoveOriginalFile()));
			} else {
				log.severe("Konvertierungstyp unbekannt : "
						+ config.getConvOpt().getType().toString());
			}
		} else {
			log.info("Konvertierung zu m4a oder mp3 : Nein");
		}
		log.info(String.format("Restdauerkorrektur für Musikende in Sekunden : %s", config.getRestdauerKorrektur()));
		log.info("Überschreibe existierende Dateien : "
				+ Boolean.toString(config.isOverwriteFiles()));

		log.info(String.format(
					"Temporaere Dateien werden im Verzeichnis '%s' abgelegt", 
					config.getTmpDir().getAbsolutePath()));
		
		// Dateinamenformatierung
		log.info(config.getNameFormatter().info());

		log
				.info("Falls eine Datei nicht erstellt wird, werden Statusinformation ueber " +
						"die Anzahl der (gerippten/doppelten/beschaedigten) Dateien seit Programmstart angegeben.");
	}

	@Override
	protected String getUrl() {
		return this.url;
	}

	/**
	 * Places the silence window 10 s on each side of the expected song end. Example: sec = 180 and
	 * a correction of 2 give an end 182 000 ms from now, so the window runs from now + 172 000 ms
	 * to now + 192 000 ms. Until this is called, both times stay at Long.MAX_VALUE and no search
	 * happens.
	 */
	@Override
	public void setDuration(int sec) {
		if (log.isLoggable(Level.FINER)) {
			log.finer("Restlauzeit des aktuellen Musikstücks in Sekunden : " + sec);
		}
		long endeNachEpg = System.currentTimeMillis() + (sec + config.getRestdauerKorrektur()) * 1000;
		this.startSilenceDetectionTime = endeNachEpg - this.silenceRecognitionOffset;
		this.endSilenceDetectionTime = endeNachEpg + this.silenceRecognitionOffset;
	}
	
	/**
	 * Any exception reported here, whatever its kind, stops the streaming thread through
	 * stopStreamBaseThread.
	 */
	@Override
	public void exceptionOccured(Exception e) {
		log.severe("Verbindung zur Dreambox vermutlich gestört.");
		this.stopStreamBaseThread();
	}
}
