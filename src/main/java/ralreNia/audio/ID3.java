/*
 * A mutable holder of four tag texts that the encoders put into their command lines. Every setter
 * maps null to "", so the getters never return null.
 */
package ralreNia.audio;

/**
 * The tag values of one song. They start empty and hold "" where they are handed null, because the
 * tagging library refuses a null value.
 */
public class ID3
{
   /**
    * The encoders put these values into a ProcessBuilder argument list, and ProcessBuilder.start
    * throws NullPointerException on a null element, so the "" defaults matter there too.
    */
   private String interpret = "";
   private String titel = "";
   private String album = "";
   private String jahr = "";

   public String getInterpret()
   {
      return interpret;
   }

   public void setInterpret(String interpret)
   {
      this.interpret = interpret == null ? "" : interpret;
   }

   public String getTitel()
   {
      return titel;
   }

   public void setTitel(String titel)
   {
      this.titel = titel == null ? "" : titel;
   }

   public String getAlbum()
   {
      return album;
   }

   public void setAlbum(String album)
   {
      this.album = album == null ? "" : album;
   }

   public String getJahr()
   {
      return jahr;
   }

   public void setJahr(String jahr)
   {
      this.jahr = jahr == null ? "" : jahr;
   }
}
