/*
 * Pairs each EPG layout with its display text and builds the IEitCallback that copies that
 * layout's EIT fields into a given FileStream.
 */
package ralreNia.dream.webinterface.parser;

import ralreNia.dream.filestream.FileStream;
import ralreNia.dream.webstreaming.IEitCallback;

/**
 * The EPG layouts of the supported channels.
 */
public enum EPGType {
	SKY_RADIO("Sky Radio"),
	KD_23_5_GRAD("KD 23,5°"),
	SWISS_SATELLITE_RADIO("Swiss Satellite Radio");

	private String text = null;

	private EPGType(String text) {
		this.text = text;
	}

	/**
	 * @return the IEitCallback that puts this EPG's fields into fs
	 */
	public IEitCallback getEpgParser(FileStream fs) {
		// SKY_RADIO and any constant without its own case fall to the default, so a new layout
		// gets SkyRadioEpgInfo until a case is added for it.
		switch (this) {
			case KD_23_5_GRAD:
				return new Kd235GradEpgInfo(fs);
			case SWISS_SATELLITE_RADIO:
				return new SwissSatelliteRadioEpgInfo(fs);
			default:
				return new SkyRadioEpgInfo(fs);
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
