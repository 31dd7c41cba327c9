/*
 * Callback that receives the title, description and extended info of an event.
 */
package ralreNia.dream.webstreaming;

public interface IEitCallback {
    public void setTitle(String title);
    public void setEventDescription(String eventDescription);
    public void setExtendedInfo(String xinfo);
}
