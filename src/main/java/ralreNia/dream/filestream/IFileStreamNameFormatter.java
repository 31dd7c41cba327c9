package ralreNia.dream.filestream;

/**
 * Strategy interface to generate name for saved files
 * 
 */
public interface IFileStreamNameFormatter
{
    /**
     * returns name of file created by all informations
     * 
     * @param titel
     * @param interpret
     * @param album
     * @param jahr
     * @return string
     */
    public String getFilename(String titel, String interpret, String album, String jahr);

    /**
     * create string info to be wrinted to console for example what name strategy is active
     * 
     * @return string message
     */
    public String info();
}
