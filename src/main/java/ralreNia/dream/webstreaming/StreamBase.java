/*
 * Base for threads that fetch from the box: a subclass gives the address through getUrl, and
 * getEntity sends one GET there, adding Basic credentials only when a user is set. Any status but
 * 200 goes to the IExceptionCallback and yields null rather than an exception, so callers must
 * test the result. The stop flag is set from outside by stopStreamBaseThread and read by the
 * thread through isThreadStopping.
 */
package ralreNia.dream.webstreaming;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

import ralreNia.dream.webinterface.CommandException;
import ralreNia.dream.webinterface.HttpParameter;

/**
 * A thread that GETs a URL of the box, with HTTP Basic credentials where a user is set.
 */
public abstract class StreamBase extends Thread {

	private HttpParameter httpParameter = null;

	private IExceptionCallback exceptionCallback = null;

	/**
	 * Volatile so that a set from another thread is seen by this one without locking; setting it
	 * does not break off a request already under way.
	 */
	private volatile boolean threadStopping = false;

	public StreamBase(HttpParameter httpParameter, IExceptionCallback exceptionCallback) {
		this.httpParameter = httpParameter;
		this.exceptionCallback = exceptionCallback;
	}

	protected abstract String getUrl();

	/**
	 * @return the entity of a 200 answer, or null after telling the IExceptionCallback of any
	 *         other answer
	 * @throws IOException if the box cannot be reached
	 */
	protected HttpEntity getEntity() throws IOException {
		HttpGet get = new HttpGet(getUrl());
		String user = httpParameter.getUser();
		if (user != null && !user.isEmpty()) {
			String credentials = user + ":" + httpParameter.getPass();
			// Example: user "u" and password "p" give "u:p", sent as "Basic dTpw".
			get.setHeader(HttpHeaders.AUTHORIZATION, "Basic "
					+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		HttpResponse response = HttpClients.createDefault().execute(get);
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			// The message names the URL and the status, for example 401 when the box turns the
			// credentials down.
			exceptionCallback.exceptionOccured(new CommandException(String.format(
					"Die Dreambox antwortet auf '%s' mit HTTP-Status %d.", getUrl(), status)));
			return null;
		}
		return response.getEntity();
	}

	public HttpParameter getHttpParameter() {
		return httpParameter;
	}

	protected IExceptionCallback getExceptionCallback() {
		return exceptionCallback;
	}

	public boolean isThreadStopping() {
		return threadStopping;
	}

	public void stopStreamBaseThread() {
		threadStopping = true;
	}
}
