/*
 * Starts the recorder as a GUI when there are no arguments, and otherwise from the command line.
 * main parses the commons-cli options into static fields, turns a channel name into a channel id
 * through a bundled properties file, and exits with status 1 when the host or channel id is
 * missing. After logging is set up, stream checks the temp and music directories, packs every
 * setting into a Configuration and starts a StreamChannel with this object as its exception
 * callback. The static fields are the only state shared between parsing and streaming, so main
 * must finish parsing before stream runs.
 */
package ralreNia;

import gui.MainWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import javazoom.jl.decoder.BitstreamException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.codec.DecoderException;

import ralreNia.audio.ConverterFactory;
import ralreNia.audio.ConverterOption;
import ralreNia.dream.filestream.IFileStreamNameFormatter;
import ralreNia.dream.filestream.InterpretTitelFormat;
import ralreNia.dream.filestream.TitelInterpretFormat;
import ralreNia.dream.webinterface.HttpParameter;
import ralreNia.dream.webinterface.parser.EPGType;
import ralreNia.dream.webstreaming.IExceptionCallback;
import ralreNia.dream.webstreaming.StreamChannel;
import ralreNia.util.logging.Config;

public class StreamIt implements IExceptionCallback
{
   private final static Logger log = Logger.getLogger(StreamIt.class.getName());
   
   /**
    * Stays null unless -host is given; main exits with status 1 if it is still null after parsing.
    */
   private static String host                                  = null;
   private static int port                                     = 8001;
   /**
    * Seconds added to the song's remaining time as reported by the web interface; default 20, set
    * by -remainTimeOffset.
    */
   private static int restdauerOffset                          = 20;
   private static int webPort                                  = 80;
   /**
    * Set directly by -channelId or looked up from a channel name; main exits if it is still null
    * after parsing.
    */
   private static String channelId                             = null;
   private static String channel                               = null;
   private static String dest                                  = null;
   /**
    * Defaults to the JVM temp directory; -tmpDir given without a value sets it to null, and stream
    * then passes a null temp directory on.
    */
   private static String tmpDir                                = System.getProperty("java.io.tmpdir");
   private static String user                                  = "";
   private static String pass                                  = "";
   private static boolean verbose                              = false;
   /**
    * Null means no conversion, either because no convert option was given or because building the
    * ConverterOption threw.
    */
   private static ConverterOption converterOption              = null;
   private static EPGType epgType                              = EPGType.SKY_RADIO;
   /**
    * Set on every parse that reaches the filename-format check: the -switchFilenameFormat flag
    * picks between the two formats.
    */
   private static IFileStreamNameFormatter nameFormatter       = null;
   private static boolean overwriteFiles                       = false;
   /**
    * Shared by -channel and -channelKd; the option group lets only one of them through, so only
    * one properties file is loaded per run.
    */
   private static Properties channelIdList                     = new Properties();
   /**
    * Printed at the top of the help text and logged at startup.
    */
   public final static String version                             = "ralreNia Version 1.1.8";

   public StreamIt() 
   {
   }

   public static void main(String[] args) throws Exception
   {
      // With no arguments none of the command-line state is read or changed; the GUI takes over
      // and main returns.
      if(args.length == 0)
      {
         log.info("Starte ralreNia GUI ...");

         MainWindow.showMainWindow();
         
         return;
      }

      // Built outside the try so the catch block can still print help with the same options.
      Options opt = createCliOptions();
      
      try
      {
         // create the command line parser
         CommandLineParser parser = new GnuParser();
         
         // parse the command line arguments
         CommandLine line = parser.parse(opt, args);
         
         // check if help should be printed and exit
         if (line.hasOption("help")) 
         {
             printHelp(opt);
             return;
         }
         
         // routine doesn't know if not getted value exist
         // for all values we must check if they are setted
         if(line.hasOption("host"))
            host = line.getOptionValue("host");
         
         // For -streamport given without a value, getOptionValue returns the supplied default, so
         // port stays 8001; a non-numeric value makes parseInt throw into the catch.
         if(line.hasOption("streamport"))
            port = Integer.parseInt(line.getOptionValue("streamport", Integer.toString(port)));
         
         if(line.hasOption("remainTimeOffset"))
            restdauerOffset = Integer.parseInt(line.getOptionValue("remainTimeOffset", Integer.toString(restdauerOffset)));
         
         if(line.hasOption("webport"))
            webPort = Integer.parseInt(line.getOptionValue("webport", Integer.toString(webPort)));
         
         if(line.hasOption("channelId"))
            channelId = line.getOptionValue("channelId");
         
         
         if(line.hasOption("channel"))
         {
            channel = line.getOptionValue("channel");
            
            // The resource is read from the classpath root; for example -channel country sets
            // channelId to the value stored under the key country, or to null if that key is
            // absent.
            try(InputStream in = StreamIt.class.getResourceAsStream("/channel.properties"))
            {
               channelIdList.load(in);
            }
            
            channelId = channelIdList.getProperty(channel);
            
            // Only logged here; the null check on channelId after parsing is what ends the
            // program.
            if(channelId == null)
               log.severe(String.format("Channel '%s' ist unbekannt.", channel));
         }
         
         if(line.hasOption("channelKd"))
         {
            channel = line.getOptionValue("channelKd");
         
            try(InputStream in = StreamIt.class.getResourceAsStream("/channel_kd.properties"))
            {
               channelIdList.load(in);
            }
            channelId = channelIdList.getProperty(channel);
            
            if(channelId == null)
               log.severe(String.format("Channel '%s' ist unbekannt.", channel));
         
         }
            
         if(line.hasOption("musicDir"))
            dest = line.getOptionValue("musicDir");
         
         if(line.hasOption("user"))
            user = line.getOptionValue("user");
         
         if(line.hasOption("pass"))
            pass = line.getOptionValue("pass");
         
         if(line.hasOption("tmpDir"))
            tmpDir = line.getOptionValue("tmpDir");
         
         if(line.hasOption("verbose"))
         {
            verbose = true;
         }
         
         if(line.hasOption("convert"))
         {
            // -keepOrig only has an effect together with -convert or -convert_mp3; without it the
            // original file is deleted after conversion.
            boolean delOrig = true;
            if(line.hasOption("keepOrig"))
               delOrig = false;
            
            try
            {
               // If the ConverterOption cannot be built, the run goes on without conversion
               // instead of stopping.
               converterOption = new ConverterOption(ConverterFactory.ConverterType.AAC, new File(line.getOptionValue("convert")), delOrig);
            }
            catch(Exception ex)
            {
               log.warning(ex.getMessage());
               converterOption = null;
            }
         }
         
         // The convert group means this branch and the -convert branch never both run in one
         // parse.
         if(line.hasOption("convert_mp3"))
         {
            boolean delOrig = true;
            if(line.hasOption("keepOrig"))
               delOrig = false;
            
            try
            {
               converterOption = new ConverterOption(ConverterFactory.ConverterType.MP3, new File(line.getOptionValue("convert_mp3")), delOrig);
            }
            catch(Exception ex)
            {
               log.warning(ex.getMessage());
               converterOption = null;
            }
         }
         
         if(line.hasOption("overwrite"))
         {
            overwriteFiles = true;
         }
         
         // Checked after all options are read, so a missing host is reported before a missing
         // channel.
         if(host == null)
         {
            log.severe("-host nicht gesetzt!");
            printHelp(opt);
            System.exit(1);
         }
         
         if(channelId == null)
         {
            log.severe("-channel, channelKd oder -channelId ist nicht gesetzt");
            printHelp(opt);
            System.exit(1);
         }
         
         // Without the flag, file names use TitelInterpretFormat; the flag switches to
         // InterpretTitelFormat.
         if(line.hasOption("switchFilenameFormat"))
         {
            nameFormatter = new InterpretTitelFormat();
         }
         else
         {
            nameFormatter = new TitelInterpretFormat();
         }
         
         // Matching ignores case, so "SKY" selects SKY_RADIO and "Swiss" selects
         // SWISS_SATELLITE_RADIO; -epgType with no value gives null, which matches no branch and
         // exits with status 1. Without the option the sky default stays.
         if(line.hasOption("epgType"))
         {
            String epgTypeStr = line.getOptionValue("epgType");
            
            if("sky".equalsIgnoreCase(epgTypeStr))
            {
               epgType = EPGType.SKY_RADIO;
            }
            else if("swiss".equalsIgnoreCase(epgTypeStr))
            {
               epgType = EPGType.SWISS_SATELLITE_RADIO;
            }
            else if("kd".equalsIgnoreCase(epgTypeStr))
            {
               epgType = EPGType.KD_23_5_GRAD;
            }
            else
            {
               log.severe(new StringBuilder("Ungültiger epgType gesetzt : '")
                     .append(epgTypeStr)
                     .append("'")
                     .toString());
               
               printHelp(opt);
               System.exit(1);
            }
         }
         
      } 
      catch( Exception exp ) 
      {
          // oops, something went wrong
          // let's try to show some usefull help
         exp.printStackTrace();
         // After the help is printed, execution goes on below with whatever values were set before
         // the exception.
         printHelp(opt);
      }

      // configuring logging-subsystem
      Config.configureRuntimeLogging(verbose, false);
      
      // Logging is configured just above, so these and later messages follow the verbose setting.
      log.info("Starte ralreNia ... ");
      log.info(version);
      
      // musicDir is checked only here, after logging setup, and ends main by returning rather than
      // exiting with an error status.
      if(dest == null)
      {
         log.severe("'-musicDir' Verzeichnis wurde nicht angegeben oder existiert nicht. Programm endet jetzt");
         return;
      }

      log.info(String.format("Verbose : %s", Boolean.toString(verbose)));
      
      // stream runs on the calling thread; main returns once stream returns.
      StreamIt si = new StreamIt();
      si.stream();
   }
   
   
   /**
    * Prints the version line before the usage text and orders the options with
    * CliOptionComparator.
    */
   private static void printHelp(Options options)
   {
      System.out.println(version);
      HelpFormatter formatter = new HelpFormatter();
      formatter.setOptionComparator(new CliOptionComparator());
      formatter.printHelp("java -jar ralreNia.jar -host <host> -musicDir <dir> [-channel <chan> | -channelKd <chan> | -channelId <id>] [options]", options);  
   }
   
   /**
    * Checks both directories, then hands every parsed setting to a StreamChannel; any failure
    * while building or starting it ends the JVM with status 1.
    */
   private void stream() throws IOException, BitstreamException, DecoderException         
   {
      File tempDir = null;
      File destDir = null;
      
      // A null tmpDir, from -tmpDir given without a value, skips the existence check and passes a
      // null temp directory into the Configuration.
      if(tmpDir != null)
         tempDir = new File(tmpDir);
      
      if(dest != null)
         destDir = new File(dest);

      
      // exists() is also true for a plain file, so only a missing or unreadable path ends the
      // program here.
      if(tempDir != null && tempDir.exists() == false)
      {
         log.severe(String.format("tmpDir '%s' existiert nicht, oder keine Berechtigung zum Zugriff.", tempDir.getAbsoluteFile()));
         System.exit(1);
      }
      
      if(destDir != null && destDir.exists() == false)
      {
         log.severe(String.format("'musicDir' Parameter fehlerhaft. Zielverzeichnis '%s' existiert nicht, oder keine Berechtigung zum Zugriff.", destDir.getAbsoluteFile()));
         System.exit(1);
      }
      
      // The order is host, web port, stream port, user, password; the two ports are both ints, so
      // swapping them still compiles.
      HttpParameter params = new HttpParameter(host, webPort, port, user, pass);
      
      try
      {
         Configuration conf = new Configuration ( params
                                                , channelId
                                                , tempDir
                                                , destDir
                                                , converterOption
                                                , nameFormatter
                                                , overwriteFiles
                                                , restdauerOffset
                                                , epgType
                                                );
         
         // this is passed as the IExceptionCallback, so errors the streaming code reports through
         // it arrive in exceptionOccured.
         StreamChannel chan = new StreamChannel(this, conf);
         chan.start();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         System.exit(1);
      }
   }

   /**
    * OptionBuilder keeps its settings in static state that each create call uses and then resets,
    * so every option's withArgName, hasArg and withDescription calls must sit directly before its
    * own create.
    */
   @SuppressWarnings("static-access")
   private static Options createCliOptions()
   {
      Options options = new Options();

      OptionBuilder.withArgName("host/ip");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Dreambox Hostname oder IP Adresse");
      Option host = OptionBuilder.create("host");
      
      OptionBuilder.withArgName("portnumber");
      // The argument is optional. If the option is given without a value, main keeps the
      // default.
      OptionBuilder.hasOptionalArg();
      OptionBuilder.withDescription("Dreambox Streaming-Portnummer. Default ist 8001.");
      Option port = OptionBuilder.create("streamport");
      
      OptionBuilder.withArgName("portnumber");
      // Same optional-argument handling as -streamport: without a value, main keeps the default of
      // 80.
      OptionBuilder.hasOptionalArg();
      OptionBuilder.withDescription("Dreambox Webinterface-Portnummer. Default ist 80.");
      Option webport_opt = OptionBuilder.create("webport");
      
      OptionBuilder.withArgName("username");
      // With no value, main's getOptionValue call returns null, so user becomes null instead of
      // keeping its empty default; -pass below behaves the same way.
      OptionBuilder.hasOptionalArg();
      OptionBuilder.withDescription("Falls HTTP Authentifizierung aktiv ist : Username");
      Option user = OptionBuilder.create("user");
      
      OptionBuilder.withArgName("passwort");
      OptionBuilder.hasOptionalArg();
      OptionBuilder.withDescription("Falls HTTP Authentifizierung aktiv ist : Passwort");
      Option pass = OptionBuilder.create("pass");
      
      OptionBuilder.withArgName("name");
      OptionBuilder.hasArg();
      // The names are help text only; main accepts whatever keys the channel properties file
      // holds.
      OptionBuilder.withDescription("SAT Musikkanal der Aufgezeichnet werden soll. Derzeit sind sind folgende SKY Kanaele vorkonfiguriert und werden als <name> Parameter akzeptiert:\r\n"
                                       + "- 60er_70er\r\n"
                                       + "- 80er_90er\r\n"
                                       + "- country\r\n"
                                       + "- deutsche_charts\r\n"
                                       + "- lovesongs\r\n"
                                       + "- rnb_hiphop\r\n"
                                       + "- rock_hymnen");
      Option channel = OptionBuilder.create("channel");
      
      OptionBuilder.withArgName("name");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("KD Musikkanal der Aufgezeichnet werden soll. Vorkonfiguriert wie SAT.");
      Option optChannelKd = OptionBuilder.create("channelKd");
      
      OptionBuilder.withArgName("sRef");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Hier kann direkt die 'sRef' Referenz des Musikkanals angegeben werden. Die Parameter '-channelId' und '-channel' schliessen sich gegenseitig aus.");
      Option channelSref = OptionBuilder.create("channelId");
      
      OptionBuilder.withArgName("dir");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Verzeichnis in dem gerippte Musikstuecke abgelegt werden.");
      Option ziel = OptionBuilder.create("musicDir");
      
      OptionBuilder.withArgName("dir");
      OptionBuilder.hasOptionalArg();
      OptionBuilder.withDescription("Verzeichnis in dem temporaere Streams gespeichert werden.");
      Option tmpDir = OptionBuilder.create("tmpDir");
      
      // Options built without hasArg are plain flags that main tests only with hasOption.
      OptionBuilder.withDescription("Ausführliches Logging aktivieren");
      Option verbose = OptionBuilder.create("verbose");
      
      OptionBuilder.withArgName("Sekunden");
      // Without a value main keeps the default offset of 20 seconds.
      OptionBuilder.hasOptionalArg();
      OptionBuilder.withDescription("Offset für gemeldete Restdauer des Liedende vom Web-Interface in Sekunden. Default ist +20 Sekunden.");
      Option remainOffset = OptionBuilder.create("remainTimeOffset");
      
      OptionBuilder.withArgName("sky|swiss|kd");
      OptionBuilder.hasOptionalArg();
      OptionBuilder.withDescription("EPG Typ. Unterstützt derzeit : Sky Radio ('sky'), Swiss Satellite Radio ('swiss') und KD 23,5° ('kd'). Default ist 'sky'.");
      Option epgTypeOpt = OptionBuilder.create("epgType");
      
      OptionBuilder.withArgName("faacFile");
      // The argument becomes the File given to ConverterOption together with the AAC converter
      // type.
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Konvertierung MP2 Dateien nach m4a.");
      Option convert = OptionBuilder.create("convert");
      
      OptionBuilder.withArgName("lameFile");
      // The argument becomes the File given to ConverterOption together with the MP3 converter
      // type.
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Konvertierung MP2 Dateien nach mp3.");
      Option convert_mp3 = OptionBuilder.create("convert_mp3");
      
      OptionBuilder.withDescription("Vorhandenen Titel überschreiben. Default : False");
      Option overwrite = OptionBuilder.create("overwrite");
      
      OptionBuilder.withDescription("Dieser Hilfetext");
      Option help = OptionBuilder.create("help");
      
      OptionBuilder.withDescription("Bei Konvertierung : Originale MP2-Datei behalten. Per Default werden diese gelöscht.");
      Option keepOrig = OptionBuilder.create("keepOrig");
      
      OptionBuilder.withDescription("Musik-Dateiname im Format \"[Interpret] - [Titel]\" speichern.");
      Option filenameOption = OptionBuilder.create("switchFilenameFormat");
      
      // Only ungrouped options are added here; the convert and channel options are added through
      // their OptionGroups below.
      options.addOption(host);
      options.addOption(port);
      options.addOption(webport_opt);
      options.addOption(ziel);
      options.addOption(tmpDir);
      options.addOption(user);
      options.addOption(pass);
      options.addOption(verbose);
      options.addOption(overwrite);
      options.addOption(keepOrig);
      options.addOption(filenameOption);
      options.addOption(help);
      options.addOption(remainOffset);
      options.addOption(epgTypeOpt);
      
      // At most one of -convert and -convert_mp3 may appear; a second one makes parsing throw.
      OptionGroup convertGroup = new OptionGroup();
      convertGroup.addOption(convert);
      convertGroup.addOption(convert_mp3);
      
      options.addOptionGroup(convertGroup);
      
      // The channel group is what allows main to read -channel, -channelKd and -channelId one
      // after another without one overwriting another.
      OptionGroup chanGroup = new OptionGroup();
      chanGroup.addOption(channel);
      chanGroup.addOption(optChannelKd);
      chanGroup.addOption(channelSref);
      
      options.addOptionGroup(chanGroup);
      
      return options;
   }

   /**
    * Does nothing but log the exception message; it neither stops streaming nor exits the program.
    */
   @Override
   public void exceptionOccured(Exception e)
   {
      log.severe(new StringBuilder("Das Streaming meldet einen Fehler : ")
            .append(e.getMessage())
            .toString());
   }
}
