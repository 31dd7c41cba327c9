/*
 * Collects the text of one event record field by field as SAX character chunks arrive, so a value
 * split over several characters() calls is joined in arrival order. Getters return the joined
 * text. getRemaining and isCurrentRunningEvent turn that text into a number and a flag, which
 * GetCurrentParser uses to choose the running event.
 */
package ralreNia.dream.webinterface.parser;

import java.util.StringTokenizer;

public class E2Event {
  
    /**
     * Builders, not Strings, because one element's text may be delivered in several pieces, and
     * each piece is appended to the same buffer.
     */
    private StringBuilder e2eventservicereference = new StringBuilder();   
    private StringBuilder e2eventname = new StringBuilder();   
    private StringBuilder e2eventtitle = new StringBuilder(); 
    private StringBuilder e2eventstart = new StringBuilder();
    private StringBuilder e2eventduration = new StringBuilder();
    private StringBuilder e2eventremaining = new StringBuilder();
    private StringBuilder e2eventcurrenttime = new StringBuilder();
    private StringBuilder e2eventdescriptionextended = new StringBuilder();
    private StringBuilder e2eventid = new StringBuilder();
    private StringBuilder e2eventdescription = new StringBuilder();
    
    
	public String getE2eventdescription() {
		return e2eventdescription.toString();
	}
	public void addE2eventdescription(String e2eventdescription) {
		// Each piece is trimmed before it is appended, so the indentation around the element text
		// is not stored.
		this.e2eventdescription.append(e2eventdescription.trim());
	}
	public String getE2eventid() {
		return e2eventid.toString();
	}
	public void addE2eventid(String e2eventid) {
		this.e2eventid.append(e2eventid.trim());
	}
	public String getE2eventservicereference() {
		return e2eventservicereference.toString();
	}
	public void addE2eventservicereference(String e2eventservicereference) {
		this.e2eventservicereference.append(e2eventservicereference.trim());
	}
	public String getE2eventname() {
		return e2eventname.toString();
	}
	public void addE2eventname(String e2eventname) {
		this.e2eventname.append(e2eventname.trim());
	}
	public String getE2eventtitle() {
		return e2eventtitle.toString();
	}
	public void addE2eventtitle(String e2eventtitle) {
		this.e2eventtitle.append(e2eventtitle.trim());
	}
	public String getE2eventstart() {
		return e2eventstart.toString();
	}
	public void addE2eventstart(String e2eventstart) {
		this.e2eventstart.append(e2eventstart.trim());
	}
	public String getE2eventduration() {
		return e2eventduration.toString();
	}
	public void addE2eventduration(String e2eventduration) {
		this.e2eventduration.append(e2eventduration.trim());
	}
	public String getE2eventremaining() {
		return e2eventremaining.toString();
	}
	public void addE2eventremaining(String e2eventremaining) {
		this.e2eventremaining.append(e2eventremaining.trim());
	}
	public String getE2eventcurrenttime() {
		return e2eventcurrenttime.toString();
	}
	public void addE2eventcurrenttime(String e2eventcurrenttime) {
		this.e2eventcurrenttime.append(e2eventcurrenttime.trim());
	}
	
	public String getE2eventdescriptionextended() {
		return e2eventdescriptionextended.toString();
	}
	public void addE2eventdescriptionextended(String e2eventdescriptionextended) {
		// Unlike the other add methods, this one does not trim, so the extended text keeps its
		// surrounding whitespace and line breaks.
		this.e2eventdescriptionextended.append(e2eventdescriptionextended);
	}
		
	public int getRemaining() {
		// Empty or non-integer text yields 0 rather than an exception; for example "" or "12.5"
		// both give 0, while "300" gives 300.
		try {
			return Integer.parseInt(getE2eventremaining());
		} catch (Exception e) {			
			return 0;
		}
	}
	
	public boolean isCurrentRunningEvent() {
		// Compares only the whole-number parts: start "1000" with current time "1200" gives true,
		// and equal values give false; an unparsable side counts as 0, so an empty start with a
		// valid current time gives true.
		if( getLongtime(e2eventstart.toString()) < getLongtime(e2eventcurrenttime.toString())) {
			return true;
		}
		return false;
	}
	
	// integer part of the time value, 0 if it cannot be parsed
	private long getLongtime(String timeasString) {
		try {
			// "1200.75" yields the token "1200"; an empty string makes nextToken throw, and the
			// catch returns 0.
			StringTokenizer st = new StringTokenizer(timeasString, ".");
			return Long.parseLong(st.nextToken());
		}
		catch(Exception e) {
			return 0;
		}
	}

}
