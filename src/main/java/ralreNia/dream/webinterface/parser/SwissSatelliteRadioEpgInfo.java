/*
 * Receives EPG callbacks and uses only the title, splitting it into a performer and an album for
 * the FileStream; extended info and description are ignored. Failures are logged as warnings and
 * are never rethrown.
 */
package ralreNia.dream.webinterface.parser;

import java.util.logging.Level;
import java.util.logging.Logger;

import ralreNia.dream.filestream.FileStream;
import ralreNia.dream.webstreaming.IEitCallback;

public class SwissSatelliteRadioEpgInfo implements IEitCallback {
	
	private final static Logger log = Logger.getLogger(SwissSatelliteRadioEpgInfo.class.getName());
	
	private FileStream fs = null;

	public SwissSatelliteRadioEpgInfo(FileStream fs)
	{
		this.fs = fs;
	}

	@Override
	public void setExtendedInfo(String extendedInfo) {
	}

	@Override
	public void setTitle(String title) {
		// EPG title has the form "<interpret> - <album>"
		String[] epg = title.split("\\s-\\s");
		String interpret = epg[0];
		// No separator means no album, so the album is passed to the stream as null here.
		String album = epg.length > 1 ? epg[1] : null;
		if( interpret != null && interpret.length() > 0 ) {
			try {
				if(log.isLoggable(Level.FINER)) {
					log.finer(new StringBuilder().append("Interpret : '").append(interpret).append("'").toString());
				}
				fs.setInterpret(interpret);
				if(log.isLoggable(Level.FINER)) {
					log.finer(new StringBuilder().append("setting Album : '").append(album).append("'").toString());
				}
				fs.setAlbum(album);
			} catch (Exception e) {
				log.warning(String.format("Exception - Kann Titel nicht setzen. EPG Data : %s", title));
			}
		} else {
			log.warning(String.format("Kann Titel nicht setzen. EPG Data : '%s'", title));
		}
		// When the album is non-empty, it is set again in its own try, so it is applied even if
		// setting the performer threw.
		if( album != null && album.length() > 0 ) {
			try {
				if(log.isLoggable(Level.FINER)) {
					log.finer(new StringBuilder().append("setting Album : '").append(album).append("'").toString());
				}
				fs.setAlbum(album);
			} catch (Exception e) {
				log.warning(String.format("Exception - Kann Album nicht setzen. EPG Data : %s", title));
			}
		} else {
			log.warning(String.format("Kann Album nicht setzen. EPG Data : '%s'", title));
		}
	}

	@Override
	public void setEventDescription(String eventDescription) {
	}

}
