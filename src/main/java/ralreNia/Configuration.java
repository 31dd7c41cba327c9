/*
 * An immutable holder of one recording's settings: the constructor takes every value at once, and
 * only getters follow. Apart from tmpDir, every value is stored exactly as passed, so a null
 * converter option, name formatter or EPG type reaches the reader unchanged.
 */
package ralreNia;

import java.io.File;

import ralreNia.audio.ConverterOption;
import ralreNia.dream.filestream.IFileStreamNameFormatter;
import ralreNia.dream.webinterface.HttpParameter;
import ralreNia.dream.webinterface.parser.EPGType;

/**
 * The settings of one recording, built by the command line or the window and read by
 * StreamChannel.
 */
public class Configuration
{
   private HttpParameter httpParameter                = null;
   private String channel                             = null;
   private File tmpDir                                = null;
   private File destination                           = null;
   private ConverterOption convOpt                    = null;
   private IFileStreamNameFormatter nameFormatter     = null;
   private boolean overwriteFiles                     = false;
   private int restdauerKorrektur                     = 0;
   private EPGType epgType                            = null;

   /**
    * A null tmpDir stands for java.io.tmpdir, the command line's default.
    */
   public Configuration( HttpParameter httpParameter
                       , String channel
                       , File tmpDir
                       , File destination
                       , ConverterOption convOpt
                       , IFileStreamNameFormatter nameFormatter
                       , boolean overwriteFiles
                       , int restdauerKorrektur
                       , EPGType epgType
                       )
   {
      // None of the parameters is checked; each is kept as given.
      this.httpParameter = httpParameter;
      this.channel = channel;
      // Because of this, getTmpDir never returns null: a null argument becomes the JVM's temporary
      // directory.
      this.tmpDir = tmpDir != null ? tmpDir : new File(System.getProperty("java.io.tmpdir"));
      this.destination = destination;
      this.convOpt = convOpt;
      this.nameFormatter = nameFormatter;
      this.overwriteFiles = overwriteFiles;
      this.restdauerKorrektur = restdauerKorrektur;
      this.epgType = epgType;
   }

   public HttpParameter getHttpParameter()
   {
      return httpParameter;
   }

   public String getChannel()
   {
      return channel;
   }

   public File getTmpDir()
   {
      return tmpDir;
   }

   public File getDestination()
   {
      return destination;
   }

   public ConverterOption getConvOpt()
   {
      return convOpt;
   }

   public IFileStreamNameFormatter getNameFormatter()
   {
      return nameFormatter;
   }

   public boolean isOverwriteFiles()
   {
      return overwriteFiles;
   }

   /**
    * Returned as given to the constructor; this class applies no unit or range to it.
    */
   public int getRestdauerKorrektur()
   {
      return restdauerKorrektur;
   }

   public EPGType getEpgType()
   {
      return epgType;
   }
}
