/*
 * Callback that receives a duration in seconds; StreamChannel implements it.
 */
package ralreNia.dream.webstreaming;

public interface IDurationCallback
{
	public void setDuration(int secs);
}
