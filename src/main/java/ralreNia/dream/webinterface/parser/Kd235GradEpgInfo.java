/*
 * Splits each event title into Interpret and Titel on the FileStream it was built with, and drops
 * the event description and extended info.
 */
package ralreNia.dream.webinterface.parser;

import java.util.logging.Logger;

import ralreNia.dream.filestream.FileStream;
import ralreNia.dream.webstreaming.IEitCallback;

/**
 * KD 23,5°: the event title has the form "<Interpret> - <Titel>".
 */
public class Kd235GradEpgInfo implements IEitCallback {

	private final static Logger log = Logger.getLogger(Kd235GradEpgInfo.class.getName());

	private FileStream fs = null;

	public Kd235GradEpgInfo(FileStream fs) {
		this.fs = fs;
	}

	@Override
	public void setTitle(String title) {
		// The limit 2 splits only at the first space, hyphen, space: "A - B - C" gives Interpret
		// "A" and Titel "B - C", while a hyphen without spaces round it does not split.
		String[] epg = title.split("\\s-\\s", 2);
		if (epg.length > 1) {
			fs.setInterpret(epg[0]);
			fs.setTitel(epg[1]);
		} else {
			log.warning(String.format("Kann Interpret und Titel nicht setzen. EPG Data : '%s'", title));
		}
	}

	@Override
	public void setEventDescription(String eventDescription) {
	}

	@Override
	public void setExtendedInfo(String xinfo) {
	}
}
