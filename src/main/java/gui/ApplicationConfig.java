/*
 * Holds the application settings as mutable fields with plain getters and setters. Each field
 * starts from a field initializer: host, credentials, paths and music entries empty, ports 8001
 * and 80, box type SAT, no conversion, remove-after-convert on, the other flags off, and the
 * Restdauer correction "20". Setters store values as given, without parsing or checks.
 * setRestdauerKorrektur is the exception: it keeps the current value when given only whitespace.
 * Ports and the correction stay strings, so number parsing is left to the code that reads them.
 */
package gui;

public class ApplicationConfig implements IApplicationConfig {

	private String host = "";
	/**
	 * This is a string, not a number, so a non-numeric value is stored as is.
	 */
	private String port = "8001";
	private String webport = "80";
	private String username = "";
	private String passwort = "";
	/**
	 * Starts as SAT, and setBoxType can replace it with null.
	 */
	private ApplicationConfigHandler.BoxType boxType = ApplicationConfigHandler.BoxType.SAT;
	private String tmpDir = "";
	/**
	 * Starts with no conversion selected.
	 */
	private ApplicationConfigHandler.Converter converter = ApplicationConfigHandler.Converter.KEINE_KONVERTIERUNG;
	/**
	 * An empty path means nothing has been set. The getter returns the empty string, not null.
	 */
	private String faacPath = "";
	private String lamePath = "";
	/**
	 * Starts as true, unlike the other boolean flags.
	 */
	private boolean removeOriginalAfterConvert = true;
	private boolean overwrite = false;
	private boolean verbose = false;
	private boolean switchFilename = false;
	/**
	 * Stored as text. It begins at "20" and only a value with non-space characters replaces it.
	 */
	private String restdauerKorrektur = "20";
	
	/**
	 * Eight music strings start empty, and each has its own getter and setter pair.
	 */
	private String musicFreieAuswahl = "";
	private String music60er70er = "";
	private String music80er90er = "";
	private String musicCountry = "";
	private String musicDeutscheCharts = "";
	private String musicLovesongs = "";
	private String musicRnbHiphop = "";
	private String musicRockHymnen = "";
	
	/**
	 * All defaults come from the field initializers, so the constructor has nothing to set.
	 */
	public ApplicationConfig() {
		
	}
	
	public String getHost() {
		return host;
	}
	/**
	 * Stored as given, and null is accepted.
	 */
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPasswort() {
		return passwort;
	}
	/**
	 * Kept as given in a string field, and getPasswort returns it unchanged.
	 */
	public void setPasswort(String passwort) {
		this.passwort = passwort;
	}
	public ApplicationConfigHandler.BoxType getBoxType() {
		return boxType;
	}
	/**
	 * Null is stored without a check.
	 */
	public void setBoxType(ApplicationConfigHandler.BoxType boxType) {
		this.boxType = boxType;
	}
	public String getTmpDir() {
		return tmpDir;
	}
	public void setTmpDir(String tmpDir) {
		this.tmpDir = tmpDir;
	}
	public ApplicationConfigHandler.Converter getConverter() {
		return converter;
	}
	public void setConverter(ApplicationConfigHandler.Converter converter) {
		this.converter = converter;
	}
	public String getFaacPath() {
		return faacPath;
	}
	public void setFaacPath(String faacPath) {
		this.faacPath = faacPath;
	}
	public String getLamePath() {
		return lamePath;
	}
	public void setLamePath(String lamePath) {
		this.lamePath = lamePath;
	}
	public boolean isOverwrite() {
		return overwrite;
	}
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
	public boolean isVerbose() {
		return verbose;
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	public boolean isSwitchFilename() {
		return switchFilename;
	}
	public void setSwitchFilename(boolean switchFilename) {
		this.switchFilename = switchFilename;
	}
	public String getMusic60er70er() {
		return music60er70er;
	}
	public void setMusic60er70er(String music60er70er) {
		this.music60er70er = music60er70er;
	}
	public String getMusic80er90er() {
		return music80er90er;
	}
	public void setMusic80er90er(String music80er90er) {
		this.music80er90er = music80er90er;
	}
	public String getMusicCountry() {
		return musicCountry;
	}
	public void setMusicCountry(String musicCountry) {
		this.musicCountry = musicCountry;
	}
	public String getMusicDeutscheCharts() {
		return musicDeutscheCharts;
	}
	public void setMusicDeutscheCharts(String musicDeutscheCharts) {
		this.musicDeutscheCharts = musicDeutscheCharts;
	}
	public String getMusicLovesongs() {
		return musicLovesongs;
	}
	public void setMusicLovesongs(String musicLovesongs) {
		this.musicLovesongs = musicLovesongs;
	}
	public String getMusicRnbHiphop() {
		return musicRnbHiphop;
	}
	public void setMusicRnbHiphop(String musicRnbHiphop) {
		this.musicRnbHiphop = musicRnbHiphop;
	}
	public String getMusicRockHymnen() {
		return musicRockHymnen;
	}
	public void setMusicRockHymnen(String musicRockHymnen) {
		this.musicRockHymnen = musicRockHymnen;
	}
	public String getMusicFreieAuswahl() {
		return musicFreieAuswahl;
	}
	public void setMusicFreieAuswahl(String musicFreieAuswahl) {
		this.musicFreieAuswahl = musicFreieAuswahl;
	}

	public boolean isRemoveOriginalAfterConvert() {
		return removeOriginalAfterConvert;
	}

	public void setRemoveOriginalAfterConvert(boolean removeOriginalAfterConvert) {
		this.removeOriginalAfterConvert = removeOriginalAfterConvert;
	}

	public String getWebport() {
		return webport;
	}

	/**
	 * Like port, any string is accepted.
	 */
	public void setWebport(String webport) {
		this.webport = webport;
	}

	public void setRestdauerKorrektur(String restdauerKorrektur) {
		// trim() throws NullPointerException on null, so unlike the other setters this one fails
		// on null. A blank value such as "  " leaves the previous one in place.
		if(!"".equals(restdauerKorrektur.trim())) {
			this.restdauerKorrektur = restdauerKorrektur;
		}
	}

	public String getRestdauerKorrektur() {
		return restdauerKorrektur;
	}

}
