/*
 * Declares getter and setter pairs for each application setting. ApplicationConfig implements this
 * contract, and IGuiManagerBean.getConfig returns it. Ports and the Restdauer correction are typed
 * as strings, box type and converter as nested ApplicationConfigHandler types, and the flags as
 * booleans.
 */
package gui;

public interface IApplicationConfig {

	public String getHost();

	public void setHost(String host);

	/**
	 * Ports are strings here, so callers must parse them before use.
	 */
	public String getPort();

	public void setPort(String port);

	public String getUsername();

	public void setUsername(String username);

	public String getPasswort();

	public void setPasswort(String passwort);

	/**
	 * The type is nested in ApplicationConfigHandler, which ties this interface to that class.
	 */
	public ApplicationConfigHandler.BoxType getBoxType();

	public void setBoxType(ApplicationConfigHandler.BoxType boxType);

	public String getTmpDir();

	public void setTmpDir(String tmpDir);

	public ApplicationConfigHandler.Converter getConverter();

	public void setConverter(ApplicationConfigHandler.Converter converter);

	public String getFaacPath();

	public void setFaacPath(String faacPath);

	public String getLamePath();

	public void setLamePath(String lamePath);

	/**
	 * The boolean flags use is- getters rather than get-.
	 */
	public boolean isOverwrite();

	public void setOverwrite(boolean overwrite);

	public boolean isVerbose();

	public void setVerbose(boolean verbose);

	public boolean isSwitchFilename();

	public void setSwitchFilename(boolean switchFilename);

	public String getMusic60er70er();

	public void setMusic60er70er(String music60er70er);

	public String getMusic80er90er();

	public void setMusic80er90er(String music80er90er);

	public String getMusicCountry();

	public void setMusicCountry(String musicCountry);

	public String getMusicDeutscheCharts();

	public void setMusicDeutscheCharts(String musicDeutscheCharts);

	public String getMusicLovesongs();

	public void setMusicLovesongs(String musicLovesongs);

	public String getMusicRnbHiphop();

	public void setMusicRnbHiphop(String musicRnbHiphop);

	public String getMusicRockHymnen();

	public void setMusicRockHymnen(String musicRockHymnen);

	public String getMusicFreieAuswahl();

	public void setMusicFreieAuswahl(String musicFreieAuswahl);

	public boolean isRemoveOriginalAfterConvert();

	public void setRemoveOriginalAfterConvert(boolean removeOriginalAfterConvert);

	public String getWebport();

	public void setWebport(String webport);

	/**
	 * ApplicationConfig ignores blank values here and keeps the previous one, so a caller cannot
	 * clear this setting to empty.
	 */
	public void setRestdauerKorrektur(String restdauerKorrektur);

	public String getRestdauerKorrektur();

}
