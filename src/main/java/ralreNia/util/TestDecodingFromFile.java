package ralreNia.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.ConnectionClosedException;

import ralreNia.mpeg.MPEG2TransportStreamDemultiplexer;
import ralreNia.mpeg.MPEG2TransportStreamReader;

public class TestDecodingFromFile {
	private static final Logger log = Logger.getLogger(TestDecodingFromFile.class.getName());

	/**
	 * extrahiert direkt in eine elementaryFile
	 * das kann z.B. eine mp3 sein, die nachher ohne Probleme abspielbar ist.
	 */
	public static void main(String[] args) throws IOException {
		// Both file names are fixed and relative to the working directory.
		TestDecodingFromFile stream = new TestDecodingFromFile();
		String inFileName = "infile.ts";
		String outFileName = "outfile.mp3";
		stream.fromFile(inFileName,outFileName);
	}
		    
	private void fromFile (String inFileName,String outFileName) throws IOException
	{

	    // The demultiplexer writes the extracted stream to outFileName, and the reader feeds it
	    // frames from inFileName.
	    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream (new File(outFileName)));
	    MPEG2TransportStreamDemultiplexer demultiplexer = new MPEG2TransportStreamDemultiplexer(out);
	    MPEG2TransportStreamReader reader = new MPEG2TransportStreamReader(
	      new FileInputStream (new File(inFileName)),demultiplexer
	      );
	    // The loop body is empty because each decodeNextFrame call does the work. The reader ends
	    // every stream with ConnectionClosedException, so the end of the input file ends the loop.
	    try {
	    	while (reader.decodeNextFrame()) {
	    	}
	    } catch (ConnectionClosedException e) {
	    	out.close();
	    }
	    log.fine("Extraktion beendet.");
	}
	
	
	
	
}
