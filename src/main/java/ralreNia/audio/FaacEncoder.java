/*
 * Supplies the m4a extension and the faac command for ExternalEncoder: the output path after -o,
 * the four ID3 values as tag options, and the WAV input last.
 */
package ralreNia.audio;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a saved song to m4a with faac.
 */
public class FaacEncoder extends ExternalEncoder
{
   public FaacEncoder(ConverterOption option, File mp2File, ID3 id3, File tmpDir)
   {
      super(option, mp2File, id3, tmpDir);
   }

   @Override
   protected String getExtension()
   {
      return "m4a";
   }

   @Override
   protected List<String> getCommand(File wav, File target)
   {
      // Each value is its own list element, so ProcessBuilder passes it as one argument with its
      // spaces; an empty ID3 value goes as an empty argument.
      return Arrays.asList(option.getConverterPath().getAbsolutePath(), "-o", target.getAbsolutePath(),
            "--artist", id3.getInterpret(), "--title", id3.getTitel(), "--album", id3.getAlbum(),
            "--year", id3.getJahr(), wav.getAbsolutePath());
   }
}
