/*
 * Callback that receives an exception raised while a command runs.
 */
package ralreNia.dream.webstreaming;

public interface IExceptionCallback
{
	public void exceptionOccured(Exception e);
}
