/*
 * SAX handler that reads an event list and keeps the event whose start lies before its current
 * time, then passes that event's remaining time and texts to the two callbacks when the document
 * ends. startElement records which known element is open and starts a fresh E2Event at each event
 * element, characters routes text into it, and endElement keeps it if it is running. If several
 * events qualify, the last one wins. When none qualifies, only warnings are logged and neither
 * callback is called.
 */
package ralreNia.dream.webinterface.parser;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ralreNia.dream.webstreaming.IDurationCallback;
import ralreNia.dream.webstreaming.IEitCallback;

public class GetCurrentParser extends DefaultHandler {

    private final static Logger log = Logger.getLogger(GetCurrentParser.class.getName());
    
    private IDurationCallback durationCallback = null;
    private IEitCallback epgCallback = null;
	/**
	 * Set only by startElement and never reset by endElement; null while the most recently opened
	 * element is not a State name.
	 */
	private State currentState = null;
    private E2Event event = null;
    private E2Event currentEvent = null;
	
	public GetCurrentParser(IDurationCallback durationCallback, IEitCallback epgCallback) {
		this.durationCallback = durationCallback;
		this.epgCallback = epgCallback;
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Unknown tags set the state to null, so characters ignores their text.
		currentState = getEnumState(qName);
		if( currentState == null) {
			return;
		}
		switch (currentState) {
			case e2event:
				event = new E2Event();
				break;
			default:
				break;
		}
	}


	private State getEnumState(String enumName) {
		try {
			// valueOf is case-sensitive and throws for any name that is not a constant; the catch
			// turns that into null.
			return State.valueOf(enumName);
		}
		catch(Exception e) {
			return null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if( currentState == null) {
			return;
		}
		// Only these fields are captured; service reference and name are enum constants but have
		// no case here, so their text is dropped.
		switch(currentState) {
			case e2eventid:
				event.addE2eventid(new String(ch, start, length));
				break;
			case e2eventstart:
				event.addE2eventstart(new String(ch, start, length));
				break;
			case e2eventcurrenttime:
				event.addE2eventcurrenttime(new String(ch, start, length));
				break;
			case e2eventremaining:
				event.addE2eventremaining(new String(ch, start, length));
				break;
			case e2eventdescription:
				event.addE2eventdescription(new String(ch, start, length));
				break;
			case e2eventdescriptionextended:
				event.addE2eventdescriptionextended(new String(ch, start, length));
				break;
			case e2eventtitle:
				event.addE2eventtitle(new String(ch, start, length));
				break;
			default:
				break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		State endState = getEnumState(qName);
		if( endState == null) {
			return;
		}
		switch (endState) {
		case e2event:
			// The running test depends on start and current time, which must both have been read
			// before the event element closes.
			if( event.isCurrentRunningEvent() ) {
				currentEvent = event;
			}
			// A fresh object here keeps any later text from being appended to the event just
			// stored in currentEvent.
			event = new E2Event();
			break;
		default:
			break;
		}
	}
	
	
	@Override
   public void endDocument() throws SAXException
   {
      if( currentEvent != null ) {
         // Called only for a kept event; getRemaining reports 0 when the remaining field was
         // missing or non-numeric.
         durationCallback.setDuration(currentEvent.getRemaining());
         epgCallback.setTitle(currentEvent.getE2eventtitle());
         epgCallback.setEventDescription(currentEvent.getE2eventdescription());
         epgCallback.setExtendedInfo(currentEvent.getE2eventdescriptionextended());
         log.info(String.format("Aktueller Stream : %s mit Restdauer von %s Sekunden." ,currentEvent.getE2eventtitle() ,currentEvent.getRemaining()));
      }
      else 
      {
         log.warning("Keine Information über aktuellen Stream vorhanden.");
         log.warning("Falls HTTP Authentifizierung aktiv ist, muss \"-user\" und \"-pass\" gesetzt sein!");
      }
   }


	/**
	 * Constant names match the element names exactly, because getEnumState looks them up with
	 * valueOf.
	 */
	public enum State {
		e2eventlist,
		e2eventservicereference,
		e2event,
		e2eventid,
		e2eventstart,
		e2eventcurrenttime,
		e2eventremaining,
		e2eventdescription,
		e2eventdescriptionextended,
		e2eventtitle;
	}

}
