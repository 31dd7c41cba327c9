/*
 * Copies the event title into the FileStream's Titel and the event description into its Interpret,
 * both unchanged; extended info is dropped.
 */
package ralreNia.dream.webinterface.parser;

import ralreNia.dream.filestream.FileStream;
import ralreNia.dream.webstreaming.IEitCallback;

/**
 * Sky Radio: the event title is the Titel, the event description the Interpret.
 */
public class SkyRadioEpgInfo implements IEitCallback {

	private FileStream fs = null;

	public SkyRadioEpgInfo(FileStream fs) {
		this.fs = fs;
	}

	@Override
	public void setTitle(String title) {
		fs.setTitel(title);
	}

	@Override
	public void setEventDescription(String eventDescription) {
		fs.setInterpret(eventDescription);
	}

	@Override
	public void setExtendedInfo(String xinfo) {
	}
}
