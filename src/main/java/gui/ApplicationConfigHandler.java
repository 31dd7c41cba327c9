/*
 * Keeps the window's settings in one ApplicationConfig object and moves it to and from the XML
 * file with java.beans XML encoding. resetConfig replaces the held object, so a reference taken
 * from getConfig before it still points to the old settings. saveConfig writes whatever object is
 * held at that moment.
 */
package gui;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Logger;

/**
 * Reads and writes the settings of the window, as one XML file in the user's home folder.
 */
public class ApplicationConfigHandler {

	private static final Logger log = Logger.getLogger(ApplicationConfigHandler.class.getName());

	/**
	 * Values offered by the box type combo box of the settings dialog.
	 */
	public enum BoxType {SAT, KABEL};

	/**
	 * Values offered by the converter combo box of the settings dialog.
	 */
	public enum Converter {KEINE_KONVERTIERUNG, AAC, MP3};

	private ApplicationConfig config = new ApplicationConfig();

	public ApplicationConfig getConfig() {
		return config;
	}

	private File getConfigFile() {
		return new File(System.getProperty("user.home"), ".ralreNia.xml");
	}

	/**
	 * Rereads the saved settings; without a saved file, or when it cannot be read, the defaults
	 * apply.
	 */
	public void resetConfig() {
		// The defaults are set first, so a failed read leaves defaults rather than the earlier
		// object.
		config = new ApplicationConfig();
		File f = getConfigFile();
		if (f.isFile()) {
			try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)))) {
				// A file holding another type fails this cast, and the catch turns that into a
				// warning like any other read error.
				config = (ApplicationConfig) decoder.readObject();
			} catch (Exception e) {
				log.warning(String.format("Einstellungen in '%s' können nicht gelesen werden : %s", f, e.getMessage()));
			}
		}
	}

	public void saveConfig() {
		File f = getConfigFile();
		// FileOutputStream creates or truncates the file; on any failure the error is logged and
		// the settings stay only in memory.
		try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)))) {
			encoder.writeObject(config);
		} catch (Exception e) {
			log.severe(String.format("Einstellungen können nicht in '%s' gespeichert werden : %s", f, e.getMessage()));
		}
	}
}
