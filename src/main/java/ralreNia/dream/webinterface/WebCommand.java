/*
 * The base of the web interface commands. A subclass gives the path after /web/ and the SAX
 * handler; run fetches the URL through StreamBase's getEntity, parses the body with a new SAX
 * parser and marks the command completed.
 */
package ralreNia.dream.webinterface;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.xml.sax.helpers.DefaultHandler;

import ralreNia.dream.webstreaming.IExceptionCallback;
import ralreNia.dream.webstreaming.StreamBase;

/**
 * A request to the box's web interface (http://host:webPort/web/...) in a thread of its own. Its
 * caller starts it, waits on its monitor and then asks isCommandCompleted().
 */
public abstract class WebCommand extends StreamBase {

	/**
	 * volatile, so the caller sees the value set on the command's thread once its wait returns.
	 */
	private volatile boolean commandCompleted = false;

	public WebCommand(HttpParameter httpParameter, IExceptionCallback exceptionCallback) {
		super(httpParameter, exceptionCallback);
	}

	/**
	 * @return the command after /web/, with its query
	 */
	protected abstract String getCommand();

	/**
	 * @return the SAX handler that reads the answer
	 */
	protected abstract DefaultHandler getParser();

	@Override
	protected String getUrl() {
		return String.format("http://%s:%d/web/%s", getHttpParameter().getHost(),
				getHttpParameter().getWebPort(), getCommand());
	}

	/**
	 * Completed only when the request and the parse both worked; any failure goes to the
	 * IExceptionCallback. At its end it wakes the waiting caller.
	 */
	@Override
	public void run() {
		try {
			HttpEntity entity = getEntity();
			// A null entity leaves the command not completed and reports nothing to the callback.
			if (entity != null) {
				SAXParserFactory.newInstance().newSAXParser().parse(entity.getContent(), getParser());
				commandCompleted = true;
			}
		} catch (Exception e) {
			getExceptionCallback().exceptionOccured(e);
		} finally {
			// notifyAll needs the monitor; it sits in finally, so a waiting caller wakes on
			// success and on failure alike.
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public boolean isCommandCompleted() {
		return commandCompleted;
	}
}
