package ralreNia.dream.filestream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import ralreNia.audio.ID3;

/**
 * Writes stream data into a temporary file and saves it as a tagged music
 * file in the destination directory
 * 
 */
public class FileStream
{
    /** total count, how many files has been skipped because of errors * */
    private static long skipCounter = 0;

    /** id3 tags */
    private ID3 id3 = new ID3();

    /** total count, how many files has been skipped because of double exist * */
    private static long skipDoubleCounter = 0;

    /** number of complette written files * */
    private static long completeCounter = 0;
    /** logger */
    private static final Logger log = Logger.getLogger(FileStream.class.getName());

    /** target stream of the temporary file */
    private FileOutputStream out = null;

    /** Kanal der zur Datei gehört */
    private FileChannel outChannel = null;

    /** temporary file, deleted when the file is closed */
    private File outFile = null;

    /** new file which is written */
    private File newFile = null;

    /** indicator if written title is skipped or not */
    private boolean saveFile = true;

    /** reason why current title will be skipped */
    private String skipReason = "";

    /** Verzeichnis in das die Lieder geschrieben werden soll */
    private File destinationDirectory = null;

    /** Overwrite vorhandene Dateien ?? */
    private boolean overwriteFiles = false;

    /**
     * format how filename will be generated. For further informatin see
     * filename strategie classes
     */
    private IFileStreamNameFormatter fileNameStrategy = null;

    /**
     * Default constructor using current dir and titel - interpret format
     * 
     */
    public FileStream() throws IOException
    {
        // A null workDir makes createTempFile use the system temp directory. A null destination
        // then puts finished files next to that temp file.
        this(null, null, new TitelInterpretFormat(), false);
    }

    /**
     * Creates FileStream for a new created MP3 file
     * 
     * @param workDir
     *            path where stream is saved. temporary
     * @param destinationDirectory
     *            dir where target MP3 is saved
     * @param filenameStrategy
     *            format of musicfile
     * @param overwriteFiles
     *            ovewrite files ?
     */
    public FileStream(File workDir, File destinationDirectory,
                      IFileStreamNameFormatter filenameStrategy, boolean overwriteFiles) throws IOException
    {
        this.destinationDirectory = destinationDirectory;
        this.fileNameStrategy = filenameStrategy;
        this.overwriteFiles = overwriteFiles;

        // If this fails, the exception goes on to the caller after a log line, so no instance
        // is left without out and outChannel.
        try
        {
            // create temporary file
            outFile = File.createTempFile("stream" + System.currentTimeMillis(), null, workDir);

            log.finer("create Temporary File : " + outFile.getAbsolutePath());
            out = new FileOutputStream(outFile);
            outChannel = out.getChannel();
        }
        catch (IOException e)
        {
            log.severe("Temporaere Datei kann nicht angelegt werden. Stoppe Aufnahme.");
            throw e;
        }

    }

    /**
     * @return target stream for writing
     */
    public OutputStream getOutputStream()
    {
        return out;
    }

    /**
     * Expects the buffer in fill mode. The flip limits it to the bytes put in so far, and the loop
     * repeats because one channel write may take fewer than all of them. The buffer is drained on
     * return, so the caller must clear or compact it before filling it again.
     */
    public void writeBuffer(ByteBuffer buffer)
    {
        buffer.flip();
        try
        {
            while(buffer.hasRemaining())
            {
                outChannel.write(buffer);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            skipFileError("Fehler beim Schreiben der temporaeren Datei : " + e.getMessage());
        }

    }

    /**
     * The order matters: close the stream so all data is on disk, check for existing targets
     * (which may delete one or mark this title skipped), copy, then tag. The temp file is deleted
     * unless a title to be saved could not be copied, so each instance can be closed only once.
     */
    public void closeFile()
    {
        try
        {
            out.close();
        }
        catch (IOException e)
        {
        }
        finally
        {
            // set where the title could not be saved, so its recording stays in the temp file
            boolean keepOutFile = false;
            try
            {
                // new name of file
                String mp3 = getNewFilename("mp3");

                // This works through its side effect on saveFile and skipReason; the returned flag
                // repeats that.
                checkFileExists();

                if(saveFile)
                {
                    newFile = new File(mp3);
                    log.info(String.format("Erstelle Musik-Datei : %s", mp3));

                    // The copy comes first because tagging rewrites the destination file, not the
                    // temp file.
                    copyFile(outFile, newFile);

                    if(log.isLoggable(Level.FINER))
                    {
                        log.finer("append ID3V2 Tag");
                    }
                    log.fine("Füge ID3 Tags zur Datei hinzu ...");
                    appendId3Tag(newFile);
                    // This counts even when appendId3Tag failed, because that method reports its
                    // errors only by printing them.
                    completeCounter++;
                }
                else
                {
                    log.info(String.format("Ueberspringe Lied  : %s", mp3));
                    log.info(String.format("Grund : %s (%d / %d / %d)", skipReason,
                                           completeCounter, skipDoubleCounter, skipCounter));
                }
            }
            catch (Exception e)
            {
                log.severe("Fehler beim erstellen der Musikdatei aus dem Datenstrom.");
                log.throwing("FileStream", "closeFile", e);
                if(saveFile)
                {
                    keepOutFile = true;
                    log.severe(String.format("Die Aufnahme bleibt in der temporaeren Datei '%s'.", outFile.getAbsolutePath()));
                    skipFileError("Musikdatei konnte nicht erstellt werden.");
                }
            }
            finally
            {
                if(log.isLoggable(Level.FINER))
                {
                    log.finer("deleting old file : " + outFile.getAbsoluteFile());
                }

                // This runs even if the tagging failed, so afterwards the recorded data exists only
                // in newFile.
                if(!keepOutFile)
                {
                    outFile.delete();
                }
            }
        }
    }

    /**
     * Check if a target file with extension mp2, mp3 or m4a already exists.
     * If overwriteFiles is set the existing file is deleted, otherwise the
     * file is skipped and the reason and saveFile are set
     * 
     * @return true - skip this file because it already exists
     * 
     */
    private boolean checkFileExists()
    {

        // Extensions are checked in the order mp2, mp3, m4a, and the first existing file decides.
        // With overwrite on, only that one file is deleted and the later extensions are not looked
        // at. A title already skipped through skipFileError never deletes a file; it is counted
        // again as a double.
        String filename = getNewFilename("mp2");
        File file = new File(filename);
        if(file.exists())
        {
            // Datei Existiert schon und overwriteFiles ist an ??
            if(saveFile && overwriteFiles)
            {
                // bei doppelter Datei loeschen
                log.finer("Lösche vorhandene Datei zwecks Überschreibung : " + filename);
                file.delete();
                return false;
            }
            else
            {
                skipFileExists(String.format("Musikdatei '%s' existiert schon.", filename));
                return true;
            }
        }

        filename = getNewFilename("mp3");
        file = new File(filename);

        if(file.exists())
        {
            // Datei Existiert schon und overwriteFiles ist an ??
            if(saveFile && overwriteFiles)
            {
                // bei doppelter Datei loeschen
                log.finer("Lösche vorhandene Datei zwecks Überschreibung : " + filename);
                file.delete();
                return false;
            }
            else
            {
                skipFileExists(String.format("Musikdatei '%s' existiert schon.", filename));
                return true;
            }
        }

        filename = getNewFilename("m4a");
        file = new File(filename);
        if(file.exists())
        {
            // Datei Existiert schon und overwriteFiles ist an ??
            if(saveFile && overwriteFiles)
            {
                // bei doppelter Datei loeschen
                log.finer("Lösche vorhandene Datei zwecks Überschreibung : " + filename);
                file.delete();
                return false;
            }
            else
            {
                skipFileExists(String.format("Musikdatei '%s' existiert schon.", filename));
                return true;
            }
        }

        return false;
    }

    /**
     * create new filename which is saved
     * 
     * @return mp3 filename
     */
    private String getNewFilename(String extension)
    {
        /** field of current directory */
        String dir = null;

        // Example: destination /music, titel "AC/DC?", interpret "Band" and TitelInterpretFormat
        // give "/music/AC&DC& - Band.mp3".
        if(destinationDirectory != null)
        {
            dir = destinationDirectory.getAbsolutePath();
        }
        else
        {
            // The parent of the temp file, which is workDir or the system temp directory.
            dir = outFile.getParent();

            if(dir == null)
            {
                // no parent directory, fall back to the root
                dir = "/";
            }

        }

        return String.format("%s%s%s.%s", dir, File.separator, fileNameStrategy.getFilename(getStringFilename(getTitel()),
                                                                                          getStringFilename(getInterpret()),
                                                                                          getStringFilename(getAlbum()),
                                                                                          getStringFilename(getJahr())), extension);
    }

    /**
     * replace special characters of source name to create a correct filename
     * 
     * @param source
     * @return source string with replaced special charactes [&,|,/,...] or NULL
     *         if source == null
     */
    private String getStringFilename(String source)
    {
        if(source == null)
        {
            // A missing tag value becomes the literal text NULL in the filename.
            return "NULL";
        }

        // Each of \ / : " * ? < > | becomes "&". Trimming comes after the replacement, so leading or
        // trailing spaces are removed even next to replaced characters.
        return source.replaceAll("[\\\\/:\"*?<>|]", "&").trim();
    }

    public String getInterpret()
    {
        return id3.getInterpret();
    }

    public void setInterpret(String interpret)
    {
        id3.setInterpret(interpret);
    }

    public String getTitel()
    {
        return id3.getTitel();
    }

    public void setTitel(String titel)
    {
        id3.setTitel(titel);
    }

    public String getAlbum()
    {
        return id3.getAlbum();
    }

    public void setAlbum(String album)
    {
        id3.setAlbum(album);
    }

    public String getJahr()
    {
        return id3.getJahr();
    }

    public void setJahr(String jahr)
    {
        id3.setJahr(jahr);
    }

    /**
     * appends ID3 tag to mp3 file
     * 
     * @param f
     *            target mp3 dest
     */
    private void appendId3Tag(File f)
    {
        try
        {
            AudioFile audio = AudioFileIO.read(f);
            Tag tag = audio.getTagOrCreateAndSetDefault();

            tag.setField(FieldKey.ARTIST, getInterpret());
            tag.setField(FieldKey.ALBUM, getAlbum());
            tag.setField(FieldKey.TITLE, getTitel());
            tag.setField(FieldKey.YEAR, getJahr());

            // Writes the tags into f itself. Any failure is only printed, and f then stays in
            // place without tags.
            audio.commit();
        }
        catch (CannotReadException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (TagException e)
        {
            e.printStackTrace();
        }
        catch (ReadOnlyFileException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAudioFrameException e)
        {
            e.printStackTrace();
        }
        catch (CannotWriteException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * handle skipping of target File file exists
     * 
     * @param skipReason
     *            message what has happen.
     */
    private void skipFileExists(String skipReason)
    {
        // This counter, like the other two, is static. It is shared by all instances and only
        // grows, so a title can be counted both here and in skipCounter.
        skipDoubleCounter++;
        this.saveFile = false;
        this.skipReason = skipReason;
    }

    /**
     * handle skipping of target File
     * 
     * @param skipReason
     *            message what has happen.
     */
    public void skipFileError(String skipReason)
    {
        skipCounter++;
        this.saveFile = false;
        this.skipReason = skipReason;
    }

    /**
     * @return the saveFile
     */
    public boolean isSaveFile()
    {
        return saveFile;
    }

    @Override
    public String toString()
    {
        return String.format("Titel: '%s'  Interpret : '%s'  Album : '%s'", getTitel(),
                             getInterpret(), getAlbum());
    }

    /**
     * copy source file to destination file
     * 
     * @param source
     * @param destination
     */
    public void copyFile(File source, File destination) throws IOException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel fileChannel = null;
        WritableByteChannel wc = null;

        try
        {
            fis = new FileInputStream(source);
            fileChannel = fis.getChannel();

            fos = new FileOutputStream(destination);

            // create writable channel from FileoutputStream
            wc = Channels.newChannel(fos);

            // copy bits directly from channel to channel
            fileChannel.transferTo(0, fileChannel.size(), wc);
        }
        catch (Exception e)
        {
            log.severe("Fehler beim kopieren der Musikdatei in das Zielverzeichnis. Dateirechte prüfen.");
            log.throwing(this.getClass().getName(), "copyFile", e);
            throw e;
        }
        finally
        {
            closeChannel(fileChannel);
            closeChannel(wc);
        }
    }

    /**
     * close channel
     * 
     * @param c
     */
    private void closeChannel(Channel c)
    {
        // A channel is null when opening its stream failed before the channel was made.
        if(c == null)
        {
            return;
        }
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            log.throwing("FileStream", "closeChannel", e);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof FileStream && id3.equals(((FileStream) obj).id3);
    }

    @Override
    public int hashCode()
    {
        return id3.hashCode();
    }

    /**
     * @return the id3
     */
    public ID3 getId3()
    {
        return id3;
    }

    /**
     * @return the newFile
     */
    public File getNewFile()
    {
        return newFile;
    }
}
