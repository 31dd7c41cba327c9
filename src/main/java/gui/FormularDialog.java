/*
 * The base of the modal form dialogs. Subclasses call addZeile for each row and fill their fields
 * from config. OK runs speichern, saves through GuiManagerBean and closes; Abbrechen closes
 * without calling speichern, so neither the object in memory nor the file changes. config is the
 * object held by GuiManagerBean's handler, so speichern changes shared state before it is written.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog of labelled fields with OK and Abbrechen. OK saves the settings through
 * GuiManagerBean, Abbrechen saves nothing.
 */
public abstract class FormularDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Title, labels and button texts come from the ui_dialog bundle; a missing key throws
	 * MissingResourceException while the dialog is built.
	 */
	protected ResourceBundle bundle = ResourceBundle.getBundle("ui_dialog");

	/**
	 * Zero rows lets the grid grow by rows; two columns pair each label with its field, with gaps
	 * of 10 px horizontal and 5 px vertical.
	 */
	private JPanel panelFields = new JPanel(new GridLayout(0, 2, 10, 5));

	protected IApplicationConfig config = null;

	/**
	 * Rereads the saved settings, so fields left over from a cancelled dialog are not shown.
	 */
	public FormularDialog(Window owner, String titleKey) {
		super(owner, ModalityType.APPLICATION_MODAL);
		setTitle(bundle.getString(titleKey));
		// The reset must come before getConfig, because resetConfig replaces the held object and
		// an earlier reference would point at the old one.
		GuiManagerBean.getInstance().resetConfig();
		config = GuiManagerBean.getInstance().getConfig();

		panelFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton btnOk = new JButton(bundle.getString("Dialog.btnOk.text"));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// speichern runs first, so the written file holds the field values.
				speichern();
				GuiManagerBean.getInstance().saveConfig();
				dispose();
			}
		});
		JButton btnAbbrechen = new JButton(bundle.getString("Dialog.btnAbbrechen.text"));
		btnAbbrechen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(btnOk);
		panelButtons.add(btnAbbrechen);
		getContentPane().add(panelFields, BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		// Enter in a field acts as OK.
		getRootPane().setDefaultButton(btnOk);
	}

	/**
	 * Each call appends one label and one field; the order of calls is the order on screen.
	 */
	protected void addZeile(String labelKey, JComponent field) {
		panelFields.add(new JLabel(bundle.getString(labelKey)));
		panelFields.add(field);
	}

	/**
	 * Puts the field values into config.
	 */
	protected abstract void speichern();

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Packing at show time, not in the constructor, lets the rows added by the subclass
			// constructor, which runs after this one, count in the size.
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}
}
