/*
 * Chooses the encoder by the option's type: AAC gives a FaacEncoder, MP3 a LameEncoder. Each is
 * returned unstarted.
 */
package ralreNia.audio;

import java.io.File;

/**
 * Gives the encoder for a converter option.
 */
public class ConverterFactory
{
   public enum ConverterType { AAC, MP3 }

   public static IExternalEncoder getEncoder(ConverterOption option, File mp2File, ID3 id3, File tmpDir)
   {
      switch(option.getType())
      {
         case AAC:
            return new FaacEncoder(option, mp2File, id3, tmpDir);
         case MP3:
            return new LameEncoder(option, mp2File, id3, tmpDir);
         // Reached only by a ConverterType value that has no case here.
         default:
            throw new IllegalArgumentException("Konvertierungstyp unbekannt : " + option.getType());
      }
   }
}
