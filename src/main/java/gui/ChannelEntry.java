/*
 * A fixed list of channel entries, each pairing the label the combo box shows through toString
 * with the key used to look the channel up.
 */
package gui;

/**
 * The channels of the channel combo box, each with its key in channel.properties and
 * channel_kd.properties. FREI stands for a channel ID typed in by the user; its key is in neither
 * list.
 */
public enum ChannelEntry {
	FREI("Freie Auswahl", "frei"),
	CE_60er_70er("60er/70er", "60er_70er"),
	CE_80er_90er("80er/90er", "80er_90er"),
	CE_Country("Country", "country"),
	CE_DeutscheCharts("Deutsche Charts", "deutsche_charts"),
	CE_Lovesongs("Lovesongs", "lovesongs"),
	CE_RnB_Hiphop("RnB/Hip Hop", "rnb_hiphop"),
	CE_RockHymnen("Rock Hymnen", "rock_hymnen");

	private String text = null;
	private String channelPropertiesKey = null;

	private ChannelEntry(String text, String channelPropertiesKey) {
		this.text = text;
		this.channelPropertiesKey = channelPropertiesKey;
	}

	public String getChannelPropertiesKey() {
		return channelPropertiesKey;
	}

	/**
	 * The combo box shows this text, so changing it changes the display only, not the key lookup.
	 */
	@Override
	public String toString() {
		return text;
	}
}
