package ralreNia.audio;

import java.util.Objects;

/**
 * The tag values of one song. They start empty, not null, because the tagging library refuses a
 * null value.
 */
public class ID3
{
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
      this.interpret = interpret;
   }

   public String getTitel()
   {
      return titel;
   }

   public void setTitel(String titel)
   {
      this.titel = titel;
   }

   public String getAlbum()
   {
      return album;
   }

   public void setAlbum(String album)
   {
      this.album = album;
   }

   public String getJahr()
   {
      return jahr;
   }

   public void setJahr(String jahr)
   {
      this.jahr = jahr;
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
         return true;
      if(!(obj instanceof ID3))
         return false;
      ID3 other = (ID3) obj;
      return Objects.equals(interpret, other.interpret) && Objects.equals(titel, other.titel)
            && Objects.equals(album, other.album) && Objects.equals(jahr, other.jahr);
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(interpret, titel, album, jahr);
   }
}
