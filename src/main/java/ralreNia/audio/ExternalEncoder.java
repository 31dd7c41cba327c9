/*
 * Subclasses give only the extension and the encoder command. run, on the thread that
 * startEncoding starts, creates two temporary files, decodes the song with JLayer's Converter,
 * runs the program and moves its output. Every failure is logged, never thrown to the caller, and
 * the finally block removes the temporary files in every case.
 */
package ralreNia.audio;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Logger;

import javazoom.jl.converter.Converter;

/**
 * Converts a saved song in a thread of its own: it decodes the song into a WAV file in tmpDir,
 * lets the encoder program write the new file there, and then puts it next to the song. The WAV
 * is deleted; the original is deleted when the option says so, and keeps its MP2 data as .mp2
 * where the new file takes its name.
 */
public abstract class ExternalEncoder extends Thread implements IExternalEncoder
{
   private static final Logger log = Logger.getLogger(ExternalEncoder.class.getName());

   protected ConverterOption option = null;
   protected File mp2File = null;
   protected ID3 id3 = null;
   protected File tmpDir = null;

   public ExternalEncoder(ConverterOption option, File mp2File, ID3 id3, File tmpDir)
   {
      this.option = option;
      this.mp2File = mp2File;
      this.id3 = id3;
      this.tmpDir = tmpDir;
      // The thread name carries the song's file name, so a thread dump shows which song is being
      // converted.
      setName("Encoder : " + mp2File.getName());
   }

   /**
    * @return the extension of the encoded file, without the dot
    */
   protected abstract String getExtension();

   /**
    * @return the encoder's command line that encodes wav into target
    */
   protected abstract List<String> getCommand(File wav, File target);

   @Override
   public void startEncoding()
   {
      // start runs run on a new thread; a second call throws IllegalThreadStateException.
      start();
   }

   @Override
   public void run()
   {
      File wav = null;
      File encoded = null;
      try
      {
         // Both temporary files are created first, so each has a unique name in tmpDir and the
         // encoder writes into an existing empty file.
         wav = File.createTempFile("ralreNia", ".wav", tmpDir);
         encoded = File.createTempFile("ralreNia", "." + getExtension(), tmpDir);
         new Converter().convert(mp2File.getAbsolutePath(), wav.getAbsolutePath());

         // The program's output, with stderr merged in, is discarded, so the process cannot block
         // on a full pipe; only the exit code is checked.
         Process p = new ProcessBuilder(getCommand(wav, encoded)).redirectErrorStream(true)
               .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
         // waitFor blocks this thread until the program ends; a nonzero status returns before the
         // song is touched.
         int exitCode = p.waitFor();
         if(exitCode != 0)
         {
            log.severe(String.format("Konvertierung von '%s' fehlgeschlagen (Exit-Status %d).", mp2File.getName(), exitCode));
            return;
         }

         // Strips the last extension: "Song.mp2" gives "Song", and "a.b.mp3" gives "a.b"; a name
         // without a dot stays whole.
         String name = mp2File.getName().replaceFirst("\\.[^.]*$", "");
         File target = new File(mp2File.getParentFile(), name + "." + getExtension());
         // Example: for an MP3 target and the song "Song.mp3", target equals the song, so when the
         // original is kept it is first renamed to "Song.mp2" and the move does not overwrite it.
         if(option.isRemoveOriginalFile())
            mp2File.delete();
         else if(target.equals(mp2File))
            mp2File.renameTo(new File(mp2File.getParentFile(), name + ".mp2"));

         // REPLACE_EXISTING overwrites any file of the target name; across file systems the move
         // copies and then deletes.
         Files.move(encoded.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
         log.info(String.format("Konvertierte Datei : %s", target.getAbsolutePath()));
      }
      catch(Exception e)
      {
         log.severe(String.format("Konvertierung von '%s' fehlgeschlagen : %s", mp2File.getName(), e.getMessage()));
      }
      finally
      {
         if(wav != null)
            wav.delete();
         // After a successful move, encoded no longer exists, so this delete simply returns false.
         if(encoded != null)
            encoded.delete();
      }
   }
}
