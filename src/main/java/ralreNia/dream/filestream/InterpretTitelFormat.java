package ralreNia.dream.filestream;

/**
 * strategy for file name type interpret - titel
 * 
 */
public class InterpretTitelFormat implements IFileStreamNameFormatter
{

    /**
     * Album and jahr are ignored. Example: titel "Song", interpret "Band" gives "Band - Song".
     */
    @Override
    public String getFilename(String titel, String interpret, String album, String jahr)
    {
        // filename interpret - titel
        String mp3 = String.format("%s - %s", interpret, titel);
        return mp3;
    }

    @Override
    public String info()
    {
        return "Musikstücke werden im Format [Destination]/[Interpret] - [Titel] gespeichert.";
    }
}
