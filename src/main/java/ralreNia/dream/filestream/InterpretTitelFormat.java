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
        return String.format("%s - %s", interpret, titel);
    }

    @Override
    public String info()
    {
        return "Musikstücke werden im Format [Destination]/[Interpret] - [Titel] gespeichert.";
    }
}
