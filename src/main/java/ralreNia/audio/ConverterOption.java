/*
 * Holds the encoder type, the path of its program and whether the original song is deleted after
 * conversion. The constructor refuses a path that is not an existing file, so every instance
 * points at a file that existed when it was built.
 */
package ralreNia.audio;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Which encoder converts the saved songs, where it is, and whether the original goes afterwards.
 */
public class ConverterOption
{
   private ConverterFactory.ConverterType type = null;
   private File converterPath = null;
   private boolean removeOriginalFile = true;

   /**
    * @throws FileNotFoundException if converterPath is not an existing file
    */
   public ConverterOption(ConverterFactory.ConverterType type, File converterPath, boolean removeOriginalFile) throws FileNotFoundException
   {
      // A directory fails this check too; a null path throws NullPointerException here instead.
      if(!converterPath.isFile())
         throw new FileNotFoundException(String.format("Konverter '%s' existiert nicht. Aufnahme ohne Konvertierung.", converterPath.getAbsolutePath()));
      
      this.type = type;
      this.converterPath = converterPath;
      this.removeOriginalFile = removeOriginalFile;
   }

   public ConverterFactory.ConverterType getType()
   {
      return type;
   }

   public File getConverterPath()
   {
      return converterPath;
   }

   public boolean isRemoveOriginalFile()
   {
      return removeOriginalFile;
   }
}
