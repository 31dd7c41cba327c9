/*
 * Supplies the mp3 extension and the lame command: the tag options --ta, --tt, --tl and --ty with
 * the ID3 values, then the WAV input and the output file as the last two arguments.
 */
package ralreNia.audio;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a saved song to mp3 with lame.
 */
public class LameEncoder extends ExternalEncoder
{
   public LameEncoder(ConverterOption option, File mp2File, ID3 id3, File tmpDir)
   {
      super(option, mp2File, id3, tmpDir);
   }

   @Override
   protected String getExtension()
   {
      return "mp3";
   }

   @Override
   protected List<String> getCommand(File wav, File target)
   {
      // Order matters: lame takes the first plain argument as input and the second as output.
      return Arrays.asList(option.getConverterPath().getAbsolutePath(), "--ta", id3.getInterpret(),
            "--tt", id3.getTitel(), "--tl", id3.getAlbum(), "--ty", id3.getJahr(),
            wav.getAbsolutePath(), target.getAbsolutePath());
   }
}
