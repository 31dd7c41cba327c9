/*
 * The dialog of the music directories: one row for the free choice and one per fixed channel, in
 * the same order as ChannelEntry. The constructor fills each field from the reread config, and
 * speichern stores each path back trimmed when OK is pressed. Nothing here checks that a path
 * exists.
 */
package gui;

import javax.swing.JTextField;

/**
 * Dialog of the music directories: the one of the free choice and one a channel.
 */
public class Verzeichnisse extends FormularDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Forty columns set the preferred width; GridLayout makes all cells the size of the largest,
	 * so every field gets this width.
	 */
	private JTextField tfFreieAuswahl = new JTextField(40);
	private JTextField tf60er70er = new JTextField();
	private JTextField tf80er90er = new JTextField();
	private JTextField tfCountry = new JTextField();
	private JTextField tfDeutscheCharts = new JTextField();
	private JTextField tfLovesongs = new JTextField();
	private JTextField tfRnbHiphop = new JTextField();
	private JTextField tfRockHymnen = new JTextField();

	public Verzeichnisse(MainWindow owner) {
		// Owned by the main window, so FormularDialog places the dialog relative to that window.
		super(owner, "Verzeichnisse.this.title");
		addZeile("Verzeichnisse.musicFreieAuswahl.text", tfFreieAuswahl);
		addZeile("Verzeichnisse.music60er70er.text", tf60er70er);
		addZeile("Verzeichnisse.music80er90er.text", tf80er90er);
		addZeile("Verzeichnisse.musicCountry.text", tfCountry);
		addZeile("Verzeichnisse.musicDeutscheCharts.text", tfDeutscheCharts);
		addZeile("Verzeichnisse.musicLovesongs.text", tfLovesongs);
		addZeile("Verzeichnisse.musicRnbHiphop.text", tfRnbHiphop);
		addZeile("Verzeichnisse.musicRockHymnen.text", tfRockHymnen);

		// Each field starts with the saved path for its channel.
		tfFreieAuswahl.setText(config.getMusicFreieAuswahl());
		tf60er70er.setText(config.getMusic60er70er());
		tf80er90er.setText(config.getMusic80er90er());
		tfCountry.setText(config.getMusicCountry());
		tfDeutscheCharts.setText(config.getMusicDeutscheCharts());
		tfLovesongs.setText(config.getMusicLovesongs());
		tfRnbHiphop.setText(config.getMusicRnbHiphop());
		tfRockHymnen.setText(config.getMusicRockHymnen());
	}

	@Override
	protected void speichern() {
		// An empty field is stored as an empty string, since trim of "" gives "".
		config.setMusicFreieAuswahl(tfFreieAuswahl.getText().trim());
		config.setMusic60er70er(tf60er70er.getText().trim());
		config.setMusic80er90er(tf80er90er.getText().trim());
		config.setMusicCountry(tfCountry.getText().trim());
		config.setMusicDeutscheCharts(tfDeutscheCharts.getText().trim());
		config.setMusicLovesongs(tfLovesongs.getText().trim());
		config.setMusicRnbHiphop(tfRnbHiphop.getText().trim());
		config.setMusicRockHymnen(tfRockHymnen.getText().trim());
	}
}
