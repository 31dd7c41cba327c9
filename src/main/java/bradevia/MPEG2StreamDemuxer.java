package bradevia;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * This class provides demuxer functions for the MPEG2 stream. It provides the
 * possibility to extract video/audio streams from the MPEG2 PES packet stream.
 * It can be used as a library/package or as a stand-alone application
 * (via a main method with command line args).
 */
public class MPEG2StreamDemuxer implements MPEG2PacketStreamListener
{
    /**
     * Buffer size in bytes for both output files.
     */
    private static int BufferSize = 4096;

    protected BufferedOutputStream audioOut, videoOut;
    protected ArrayList<String> infiles = new ArrayList<String>();
    /**
     * These are static and never reset. The first timestamps are therefore shared by all instances
     * and kept across every input file.
     */
    private static boolean audioPTS = false, videoPTS = false;
    private static long firstAudioPTS, firstVideoPTS;
    private int packetCounter = 0;

    /**
     * Returns the buffered output stream where the audio output is redirected to.
     * 
     * @return the buffered ouput stream to where the audio stream gets outputted
     */
    public BufferedOutputStream getAudioOut() {
        return audioOut;
    }
    
    /**
     * This method sets the output stream for the audio stream in the MPEG2 file.
     * 
     * @param out The (buffered) output stream for the extracted audio stream.
     */
    public void setAudioOut(BufferedOutputStream out) {
        audioOut = out;
    }
    
    /**
     * Returns the buffered output stream where the video output is redirected to.
     * 
     * @return the buffered ouput stream to where the video stream gets outputted
     */
    public BufferedOutputStream getVideoOut() {
        return videoOut;
    }
    
    /**
     * Sets the buffered output stream where the video output is redirected to.
     * 
     * @param out The buffered output stream for video output
     */
    public void setVideoOut(BufferedOutputStream out) {
        videoOut = out;
    }
    
    /**
     * Closes audio and video output streams
     * @throws IOException
     */
    private void closeOutputStreams() throws IOException {
        // In case 2, only one of the two streams is set, so each one is checked separately.
        if (videoOut != null)
            videoOut.close();
        if (audioOut != null)
            audioOut.close();
    }
    
    /**
     * Determines the Video/Audio delay in milliseconds
     * @return video/audio delay in milliseconds
     */
    private long videoAudioDelay() {
        // PTS values count a 90 kHz clock, so dividing by 90 gives milliseconds. For example,
        // video 180000 and audio 171000 give 9000 / 90 = 100 ms. A positive result means the video
        // starts later. A stream whose first PTS was never seen still holds its default of 0.
        return (firstVideoPTS - firstAudioPTS) / 90;
    }
    
    /**
     * Scans through a byte array for a MPEG audio header (if it (still)
     * exists)
     * 
     * @param in Byte array
     * @param start Start point for search
     * @param stop End point for search
     * @return Offset of the header relative to start, or the negated number
     *         of scanned bytes if no header was found
     */
    public int scanForMPEGAudioHeaderArray(byte[] in, int start, int stop) {
        // Only queue[0] and queue[1] are used, as a two-byte sliding window.
        int index = 0;
        int i = start;
        byte[] queue = new byte[3];   
        // An empty range (stop <= start) returns 0, the same value as a header found exactly at
        // start.
        while (i < stop) {
            queue[index] = in[i];
            index++;
            i++;
            if (index == 2) {
                if (queue[0] == (byte)0xFF && queue[1] == (byte)0xFC) {
                    // The offset is relative to start. For example, bytes 00 FF FC from start give
                    // 1.
                    return (i - start - 2);
                } else {
                    // Keep the last byte so a 0xFF that ends one pair can still begin the next
                    // match.
                    queue[0] = queue[1];
                    index = 1;
                }
            }
        }
        // The negative count tells the caller how many bytes were scanned without a match. The
        // caller only uses positive results.
        return -(i - start);
    }
    
    /**
     * It remembers the timestamps from the first audio and video packets. This
     * is useful for determining any sort of audio/video synchronization problems
     * (delay) of the MPEG2 stream.
     * 
     * @param packet  The actual packet under examination
     * @return  - Returns false if it is still in the "search" state
     *          - Returns true as soon as (both) timestamps were found
     */
    public static boolean determineAVDelay(MPEG2PacketInterface packet) {
        // Only the first PTS per stream is stored. Later packets just keep the flag set.
        if (packet.isAudioPacket() && packet.hasPTS()) {
            if (audioPTS == false) {
                firstAudioPTS = packet.getPTS();
            }
            audioPTS = true;
        }
        if (packet.isVideoPacket() && packet.hasPTS()) {
            if (videoPTS == false) {
                firstVideoPTS = packet.getPTS();
            }
            videoPTS = true;
        }
        if (videoPTS == true && audioPTS == true)
            return true;
        else
            return false;
    }
    
    /* (non-Javadoc)
     * @see bradevia.MPEG2PacketStreamListener#onPacketReceive(bradevia.MPEG2PacketInterface, long, bradevia.MPEG2Addable)
     */
    public boolean onPacketReceive(MPEG2PacketInterface packet, long position,
            MPEG2Addable collector) {
        
        int skip;
        int sizeHeader = packet.sizePacketHeader();
        int sizeData = packet.size() - sizeHeader;
        packetCounter++;
        try {
            if (packet.isMetaStreamPacket()) {
                // Audio packets before the first one carrying a PTS are dropped. After that, every
                // audio packet is written whether or not it has a PTS.
                if (packet.isAudioPacket() && (audioOut != null) && (packet.hasPTS() || audioPTS == true)) {
                    if (audioPTS == false) {
                        firstAudioPTS = packet.getPTS();
                        // Only the first written audio packet is scanned, so leading bytes before
                        // the first 0xFF 0xFC pair are cut. When nothing is found or the pair sits
                        // at the payload start, the whole payload is written.
                        skip = scanForMPEGAudioHeaderArray(packet.getData(), sizeHeader, packet.size());
                        if (skip > 0) {
                            sizeHeader += skip;
                            sizeData -= skip;
                        }
                   }
                    audioOut.write(packet.getData(),sizeHeader,sizeData);
                    audioPTS = true;
                }
                // Video follows the same rule as audio: nothing is written until the first packet
                // with a PTS. Unlike audio, no header scan trims the payload.
                if (packet.isVideoPacket() && (videoOut != null) && (packet.hasPTS() || videoPTS == true)) {
                    videoOut.write(packet.getData(),sizeHeader,sizeData);
                    if (videoPTS == false) {
                        firstVideoPTS = packet.getPTS();
                    }
                    videoPTS = true;
                }
            } else {
                System.out.println("This stream must be a PES stream. Demuxing aborted");
                // A non-PES packet returns false, and so does a failed write below.
                return false;
            }
        } catch (IOException e) {
            System.out.println("Exception:"+e);
            // Later packets would follow a gap, so the demuxing ends here.
            return false;
        }
        
        return true;
    }
    
    /**
     * Demux the given PES file and notifies the listener implementation when
     * the data stream gets a new packet.
     * 
     * @param inFilename        Input filename (MPEG2 PES file)
     * @param listener          Listener implementation
     * @param collector         Collector implementation
     */
    private void demuxFile(String inFilename, MPEG2PacketStreamListener listener,
            MPEG2Addable collector) {
        MPEG2Parser parser = new MPEG2Parser();
        parser.parsePESFile(inFilename,listener,collector);
    }
    
    /**
     * Show usage for command line start of this application
     */
    private void printUsage() {
        System.out.println("Usage: MPEG2StreamDemuxer -i\"file1[,file2]\" -v\"videoout\" -a\"audioout\"\n");
    }
    
    /**
     * This method parses a user provided command line argument
     * 
     * @param argString     The argument string to parse
     * @param actionChar    The action character (i, v or a)
     * @param filenames     With this array it shall return the found filenames
     * 
     * @return              - true if successful 
     *                      - false otherwise --> provide usage for user
     */
    private boolean parseArg(String argString, char actionChar, ArrayList<String> filenames) {
        StringReader re = new StringReader(argString);
        StringWriter wr = new StringWriter();
        // mode 0 looks for "-" plus the action character. Any other mode collects comma-separated
        // names.
        int mode = 0, c, ac;
        
        try {
            // StringReader.ready() stays true until the reader is closed, so each branch ends only
            // when read() returns -1.
            while (re.ready()) {
                switch (mode) {
                    case 0 :    // We consume the action character
                        c = re.read();
                        if (c >= 0) {
                            // Characters before the "-" are skipped.
                            if (c == '-') {
                                // At end of input, -1 cast to char becomes 0xFFFF. It never
                                // matches actionChar, so the result is false.
                                ac = (char) re.read();
                                if (ac == actionChar) {
                                   mode = 1; 
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            // An argument without "-" and the action character returns false.
                            return false;
                        }
                        break;
                    default :   // Copy arguments to the filenames array
                        c = re.read();
                        if (c >= 0) {
                            if (c == ',') {
                                filenames.add(wr.toString());
                                wr = new StringWriter();
                            } else {
                                wr.write(c);
                            }
                        } else {
                            // The text after the last comma becomes the final name. For example,
                            // "-ia,b" yields ["a","b"], "-i" alone yields [""], and a trailing
                            // comma adds an empty name.
                            filenames.add(wr.toString());
                            return true;
                        }
                        break;
                }
            }
        } catch (IOException e) {
            System.out.println("Exception:"+e);
        }
        return false;
    }
    
    /**
     * Command line entry point
     * @param args
     */
    public static void main(String[] args) {
        int i;
        MPEG2StreamDemuxer demuxer = new MPEG2StreamDemuxer();
        ArrayList<String> outfilesVideo = new ArrayList<String>();
        ArrayList<String> outfilesAudio = new ArrayList<String>();
        
        System.out.println("MPEG2StreamDemuxer V1.2 - 2004-03-07 written by P.Miller");
        System.out.println("       send bugs and comments to bugs@demux.example\n");
        
        try {
            switch (args.length) {
                case 1 :    /* Try output of packets as text at the console */
                    if (demuxer.parseArg(args[0],'i',demuxer.infiles)) {
                        /* Prints sequence headers (also from encapsulated data)
                         * until both first timestamps are known */
                        MPEG2PacketStreamListener localListener =
                            new MPEG2PacketStreamListener() {
                                    MPEG2PacketStreamListener nestedListener =
                                        new MPEG2PacketStreamListener() {
                                            public boolean onPacketReceive(MPEG2PacketInterface packet, 
                                                    long position, MPEG2Addable collector) {
                                                if (packet.type() == MPEG2Parser.MPEG2SequenceHeader) {
                                                    System.out.println(packet.info());
                                                }
                                                return true;
                                            }
                                    };
                                    public boolean onPacketReceive(MPEG2PacketInterface packet, 
                                                    long position, MPEG2Addable collector) {
                                        if (packet.isMetaStreamPacket()) {
                                            packet.parseEncapsulatedData(nestedListener,null);
                                        } else if (packet.type() == MPEG2Parser.MPEG2SequenceHeader) {
                                            System.out.println(packet.info());
                                        }
                                        // Returning false once both first timestamps are known
                                        // ends the scan, as the comment above describes. Because
                                        // the flags are static, every later file in this loop is
                                        // already in that state from its first packet on.
                                        return !determineAVDelay(packet);
                                    }
                        };
                        
                        // The delay printed after each file always reflects the first timestamps
                        // found across all files.
                        for (i=0;i<demuxer.infiles.size();i++) {
                            System.out.println(demuxer.infiles.get(i)+"\n");
                            demuxer.demuxFile(demuxer.infiles.get(i),localListener,null);
                            System.out.println("Video/Audio delay (ms):"+demuxer.videoAudioDelay());
                        }
                    } else {
                        demuxer.printUsage();
                    }
                    break;
                case 2 :    /* Put either the video or the audio stream to a file */
                    if (demuxer.parseArg(args[0],'i',demuxer.infiles) == false) {
                        demuxer.printUsage();
                    } else {
                        // args[1] is tried as -v first, then as -a. Only the first name of the
                        // list is used as the output file.
                        if (demuxer.parseArg(args[1],'v',outfilesVideo)) {
                            File videoFile = new File(outfilesVideo.get(0));
                            FileOutputStream videoOutputStream = new FileOutputStream(videoFile);
                            BufferedOutputStream videoOut = new BufferedOutputStream(videoOutputStream,
                                                                                     BufferSize);
                            demuxer.setVideoOut(videoOut);
                        } else if (demuxer.parseArg(args[1],'a',outfilesAudio)) {
                            File audioFile = new File(outfilesAudio.get(0));
                            FileOutputStream audioOutputStream = new FileOutputStream(audioFile);
                            BufferedOutputStream audioOut = new BufferedOutputStream(audioOutputStream,
                                                                                     BufferSize);
                            demuxer.setAudioOut(audioOut);
                        }
                        
                        for (i=0;i<demuxer.infiles.size();i++) {
                            System.out.println(demuxer.infiles.get(i)+"\n");
                            demuxer.demuxFile(demuxer.infiles.get(i),demuxer,null);
                        }
                        // Closing flushes the BufferedOutputStream. Data still in its buffer would
                        // otherwise not reach the file.
                        demuxer.closeOutputStreams();
                    }
                    break;
                case 3 :    /* Put video AND audio streams to files */
                    if (demuxer.parseArg(args[0],'i',demuxer.infiles)) {
                        // When args[1] is not a -v argument, no outputs are opened. The input
                        // files are still parsed.
                        if (demuxer.parseArg(args[1],'v',outfilesVideo)) {
                            if (demuxer.parseArg(args[2],'a',outfilesAudio)) {
                                File videoFile = new File(outfilesVideo.get(0));
                                FileOutputStream videoOutputStream = new FileOutputStream(videoFile);
                                BufferedOutputStream videoOut = new BufferedOutputStream(videoOutputStream,
                                                                                         BufferSize);
                                demuxer.setVideoOut(videoOut);
                                File audioFile = new File(outfilesAudio.get(0));
                                FileOutputStream audioOutputStream = new FileOutputStream(audioFile);
                                BufferedOutputStream audioOut = new BufferedOutputStream(audioOutputStream,
                                                                                         BufferSize);
                                demuxer.setAudioOut(audioOut);
                            } else {
                                demuxer.printUsage();
                                break;
                            }
                        }
                        for (i=0;i<demuxer.infiles.size();i++) {
                            System.out.println(demuxer.infiles.get(i)+"\n");
                            demuxer.demuxFile(demuxer.infiles.get(i),demuxer,null);
                            // packetCounter is never reset, so this total is cumulative across
                            // files.
                            System.out.println("processed "+demuxer.packetCounter+" packets\n");
                            System.out.println("Video/Audio delay (ms):"+demuxer.videoAudioDelay());
                        }
                        demuxer.closeOutputStreams();
                    } else {
                        demuxer.printUsage();
                    }
                    break;
                default : demuxer.printUsage();
                    break;
            }
        } catch (IOException e) {
            System.out.println("Exception:"+e);
        }
    }

}
