/*
 * A modal error dialog. setErrorText puts the text into the label, sizes the dialog to fit and
 * places it relative to its owner; the caller then shows it. OK only hides the dialog, so the same
 * instance can be shown again with another text.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.util.ResourceBundle;

/**
 * Modal dialog that shows an error text with an OK button.
 */
public class MessageDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JLabel lblText = new JLabel();

	public MessageDialog(JFrame owner) {
		// true makes it modal, so setVisible(true) blocks the caller until OK hides the dialog.
		super(owner, true);
		ResourceBundle bundle = ResourceBundle.getBundle("ui_dialog");
		setTitle(bundle.getString("MessageDialog.this.title"));
		// Margins of 15 px on top and sides and 10 px below keep the text off the edges.
		lblText.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		JButton btnOk = new JButton(bundle.getString("Dialog.btnOk.text"));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(btnOk);
		getContentPane().add(lblText, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOk);
	}

	public void setErrorText(String text) {
		lblText.setText(text);
		// Packing after each text change lets the dialog fit a longer or shorter message.
		pack();
		setLocationRelativeTo(getOwner());
	}
}
