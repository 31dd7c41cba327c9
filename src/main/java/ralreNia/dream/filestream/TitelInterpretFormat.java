package ralreNia.dream.filestream;

/**
 * strategy for file name type titel - interpret
 * 
 */
public class TitelInterpretFormat implements IFileStreamNameFormatter
{

    /**
     * Album and jahr are ignored. Example: titel "Song", interpret "Band" gives "Song - Band".
     */
    @Override
    public String getFilename(String titel, String interpret, String album, String jahr)
    {
        // filename titel - interpret
        return String.format("%s - %s", titel, interpret);
    }

    @Override
    public String info()
    {
        return "Musikstücke werden im Format '[Destination]/[Titel] - [Interpret]' gespeichert.";
    }
}
