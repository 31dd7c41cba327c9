/*
 * The settings dialog. The constructor adds one labelled row per setting, in the order shown, and
 * fills each field from the config that FormularDialog has just reread. speichern copies the
 * fields back when OK is pressed, after which FormularDialog writes the file. Host, ports, paths
 * and the correction are trimmed on save; the user name and password are kept as typed.
 */
package gui;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog of the settings that the window reads: box, converter and file options.
 */
public class Einstellungen extends FormularDialog {

	private static final long serialVersionUID = 1L;

	private JTextField tfHost = new JTextField(20);
	private JTextField tfPort = new JTextField();
	private JTextField tfWebport = new JTextField();
	private JTextField tfUsername = new JTextField();
	private JPasswordField tfPasswort = new JPasswordField();
	/**
	 * Offers every BoxType value; the constructor then selects the saved one.
	 */
	private JComboBox<ApplicationConfigHandler.BoxType> cbBoxType = new JComboBox<ApplicationConfigHandler.BoxType>(ApplicationConfigHandler.BoxType.values());
	private JTextField tfTmpDir = new JTextField();
	private JComboBox<ApplicationConfigHandler.Converter> cbConverter = new JComboBox<ApplicationConfigHandler.Converter>(ApplicationConfigHandler.Converter.values());
	private JTextField tfFaacPath = new JTextField();
	private JTextField tfLamePath = new JTextField();
	private JCheckBox chkRemoveOriginal = new JCheckBox();
	private JCheckBox chkOverwrite = new JCheckBox();
	private JCheckBox chkSwitchFilename = new JCheckBox();
	private JTextField tfRestdauerKorrektur = new JTextField();

	public Einstellungen() {
		// The superclass constructor runs before the field initialisers above, so config is set
		// and the fields exist by the time the rows below are added.
		super(null, "Einstellungen.this.title");
		// Rows appear in call order, two grid cells each: the label from the ui_dialog bundle,
		// then the field.
		addZeile("Einstellungen.host.text", tfHost);
		addZeile("Einstellungen.port.text", tfPort);
		addZeile("Einstellungen.webport.text", tfWebport);
		addZeile("Einstellungen.username.text", tfUsername);
		addZeile("Einstellungen.passwort.text", tfPasswort);
		addZeile("Einstellungen.boxType.text", cbBoxType);
		addZeile("Einstellungen.tmpDir.text", tfTmpDir);
		addZeile("Einstellungen.converter.text", cbConverter);
		addZeile("Einstellungen.faacPath.text", tfFaacPath);
		addZeile("Einstellungen.lamePath.text", tfLamePath);
		addZeile("Einstellungen.removeOriginalAfterConvert.text", chkRemoveOriginal);
		addZeile("Einstellungen.overwrite.text", chkOverwrite);
		addZeile("Einstellungen.switchFilename.text", chkSwitchFilename);
		addZeile("Einstellungen.restdauerKorrektur.text", tfRestdauerKorrektur);

		// These fields show the values just reread from the file, not edits left over from an
		// earlier, cancelled dialog.
		tfHost.setText(config.getHost());
		tfPort.setText(config.getPort());
		tfWebport.setText(config.getWebport());
		tfUsername.setText(config.getUsername());
		tfPasswort.setText(config.getPasswort());
		cbBoxType.setSelectedItem(config.getBoxType());
		tfTmpDir.setText(config.getTmpDir());
		cbConverter.setSelectedItem(config.getConverter());
		tfFaacPath.setText(config.getFaacPath());
		tfLamePath.setText(config.getLamePath());
		chkRemoveOriginal.setSelected(config.isRemoveOriginalAfterConvert());
		chkOverwrite.setSelected(config.isOverwrite());
		chkSwitchFilename.setSelected(config.isSwitchFilename());
		tfRestdauerKorrektur.setText(config.getRestdauerKorrektur());
	}

	@Override
	protected void speichern() {
		// Trimming drops stray spaces around host, ports and paths.
		config.setHost(tfHost.getText().trim());
		config.setPort(tfPort.getText().trim());
		config.setWebport(tfWebport.getText().trim());
		// The user name and password are stored as typed, so leading or trailing spaces count.
		config.setUsername(tfUsername.getText());
		// getPassword gives a char array; it becomes a String because the config holds a String.
		config.setPasswort(new String(tfPasswort.getPassword()));
		// The combo holds only BoxType values, so the cast matches the model.
		config.setBoxType((ApplicationConfigHandler.BoxType) cbBoxType.getSelectedItem());
		config.setTmpDir(tfTmpDir.getText().trim());
		config.setConverter((ApplicationConfigHandler.Converter) cbConverter.getSelectedItem());
		config.setFaacPath(tfFaacPath.getText().trim());
		config.setLamePath(tfLamePath.getText().trim());
		// Check boxes are stored as plain booleans.
		config.setRemoveOriginalAfterConvert(chkRemoveOriginal.isSelected());
		config.setOverwrite(chkOverwrite.isSelected());
		config.setSwitchFilename(chkSwitchFilename.isSelected());
		// The remaining-time correction stays text here; it is stored trimmed, and nothing in this
		// dialog checks that it is a number.
		config.setRestdauerKorrektur(tfRestdauerKorrektur.getText().trim());
	}
}
