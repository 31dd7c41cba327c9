/*
 * Builds and runs the main Swing window for recording a radio stream: the user picks a preset
 * channel or types a channel ID, chooses a target directory, and starts or stops a recording while
 * log output is appended to a text area. Settings come from an ApplicationConfigHandler, and
 * reloadConfig loads the channel ID list for the configured box type and refills both combo boxes.
 * Selecting a channel fills the ID field, EPG type and directory from that list and the settings.
 * The stream button validates input, switches to recording mode and hands a Configuration to a
 * StreamChannel running on its own thread; a wrapper thread waits for it and switches the buttons
 * back on the event dispatch thread. Errors from the channel arrive through exceptionOccured, and
 * quitting or closing stops the channel before the window is disposed.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import ralreNia.Configuration;
import ralreNia.StreamIt;
import ralreNia.audio.ConverterFactory;
import ralreNia.audio.ConverterOption;
import ralreNia.dream.filestream.IFileStreamNameFormatter;
import ralreNia.dream.filestream.InterpretTitelFormat;
import ralreNia.dream.filestream.TitelInterpretFormat;
import ralreNia.dream.webinterface.HttpParameter;
import ralreNia.dream.webinterface.parser.EPGType;
import ralreNia.dream.webstreaming.IExceptionCallback;
import ralreNia.dream.webstreaming.StreamChannel;
import ralreNia.util.logging.Config;
import ralreNia.util.logging.ILogEntryObserver;

/**
 * Serves as the log sink through publishLogRecord and as the channel's error callback through
 * exceptionOccured; every widget is created in initComponents and must exist before any other
 * method touches it.
 */
public class MainWindow extends JFrame implements ILogEntryObserver, IExceptionCallback {
					
	private static final Logger									log				= Logger.getLogger(MainWindow.class
																						.getName());
	/**
	 * reloadConfig resets this handler before each reload; validation, streaming and channel
	 * selection all read their settings through its getConfig.
	 */
	private ApplicationConfigHandler		configHandler	= new ApplicationConfigHandler();
	/**
	 * Maps each ChannelEntry's properties key to the channel ID shown in tfSref; it is filled from
	 * a classpath resource chosen by box type.
	 */
	private Properties									channelIdList	= new Properties();
	/**
	 * Null until the first stream starts and replaced on every start, so stop and quit only reach
	 * the most recently created channel.
	 */
	private StreamChannel								chan					= null;
	/**
	 * One dialog is reused for every validation error; it is created with this frame as parent
	 * before any widget exists.
	 */
	private MessageDialog								dlgMessage		= new MessageDialog(this);	
	
	private static final int MAX_CHAR_LOG_BUFFER = 1000000; // maximale Zeichenanzahl im Log-Puffer
	private static final long serialVersionUID = 1L;
	
	public MainWindow() {
		super();
		// Widgets must be created first because the mode switch and the reload below both use
		// them.
		initComponents();
		modusKeineAufnahme();
		// Refilling the channel box here fires the selection handler for FREI, so the window opens
		// in free-choice mode.
		reloadConfig();
	}

	/**
	 * Idle state: stream button on, stop button off, the red running label hidden, and the shared
	 * bean told that no stream runs; both menu handlers read that flag.
	 */
	private void modusKeineAufnahme() {
		lblAufnahmeLaeuft.setVisible(false);
		btnStream.setEnabled(true);
		btnStopp.setEnabled(false);
		GuiManagerBean.getInstance().setStreamRunning(false);
	}

	/**
	 * Recording state, the mirror of modusKeineAufnahme; only one of the two buttons is enabled at
	 * a time, so this window cannot start a second stream while one is marked running.
	 */
	private void modusAufnahme() {
		lblAufnahmeLaeuft.setVisible(true);
		btnStream.setEnabled(false);
		btnStopp.setEnabled(true);
		GuiManagerBean.getInstance().setStreamRunning(true);
	}

	/**
	 * Checks run in order and stop at the first failure, which is shown in the shared dialog;
	 * blank means empty after trimming. The temp directory is optional: an empty value skips its
	 * check, while any other value must name an existing directory.
	 */
	private boolean validateStreamData() {
		if (tfSref.getText().trim().equals("")) {
			dlgMessage.setErrorText("Bitte geben Sie eine Channel ID an.");
			dlgMessage.setVisible(true);
			return false;
		}
		if (tfMusicDir.getText().trim().equals("")) {
			dlgMessage.setErrorText("Bitte geben Sie ein Aufnahmeverzeichnis an.");
			dlgMessage.setVisible(true);
			return false;
		}
		// Uses the untrimmed field text, the same value startStreaming later turns into the target
		// directory.
		File f = new File(tfMusicDir.getText());
		if (!f.isDirectory()) {
			dlgMessage.setErrorText("Das angegebene Aufnahmeverzeichnis ist kein Verzeichnis!");
			dlgMessage.setVisible(true);
			return false;
		}
		IApplicationConfig c = configHandler.getConfig();
		if (c.getHost().trim().equals("") || c.getPort().trim().equals("")) {
			dlgMessage
					.setErrorText("Bitte gehen Sie in das Menü 'Einstellungen' und konfigurieren den Hostnamen und Port Ihrer Dreambox.");
			dlgMessage.setVisible(true);
			return false;
		}
		if (!"".equals(c.getTmpDir())) {
			f = new File(c.getTmpDir());
			if (!f.isDirectory()) {
				dlgMessage
						.setErrorText("Das angegebene Temp-Verzeichnis ist kein Verzeichnis! Tmp-Pfad in Einstellungen korrekt angeben oder Eintrag löschen.");
				dlgMessage.setVisible(true);
				return false;
			}
		}
		return true;
	}

	/**
	 * Resets the handler, loads the channel ID list for the configured box type, then refills both
	 * combo boxes. A load failure or an unknown box type is only logged, and the combo boxes are
	 * filled anyway.
	 */
	private void reloadConfig() {
		configHandler.resetConfig();
		try {
			if (configHandler.getConfig().getBoxType().equals(ApplicationConfigHandler.BoxType.SAT)) {
				// try-with-resources closes the resource stream even when load fails; load adds to
				// the existing map, so keys from an earlier load stay unless the new file
				// overwrites them.
				try (InputStream in = StreamIt.class.getResourceAsStream("/channel.properties")) {
					channelIdList.load(in);
				}
			} else if (configHandler.getConfig().getBoxType().equals(ApplicationConfigHandler.BoxType.KABEL)) {
				try (InputStream in = StreamIt.class.getResourceAsStream("/channel_kd.properties")) {
					channelIdList.load(in);
				}
			} else {
				log.severe("Boxtyp unbekannt");
			}
		} catch (Exception e) {
			log.severe("Laden der Channel-Property Liste fehlgeschlagen.");
		}
		
		// Adding FREI to the emptied box makes it the selected item, which fires
		// cbChannelItemStateChanged and resets the ID field, directory and EPG box to free-choice
		// values.
		cbChannel.removeAllItems();
		cbChannel.addItem(ChannelEntry.FREI);
		cbChannel.addItem(ChannelEntry.CE_60er_70er);
		cbChannel.addItem(ChannelEntry.CE_80er_90er);
		cbChannel.addItem(ChannelEntry.CE_Country);
		cbChannel.addItem(ChannelEntry.CE_DeutscheCharts);
		cbChannel.addItem(ChannelEntry.CE_Lovesongs);
		cbChannel.addItem(ChannelEntry.CE_RnB_Hiphop);
		cbChannel.addItem(ChannelEntry.CE_RockHymnen);
		
		// Refilled after the channel box; SKY_RADIO, added first, becomes the selected type.
		cbEpgType.removeAllItems();
		cbEpgType.addItem(EPGType.SKY_RADIO);
		cbEpgType.addItem(EPGType.KD_23_5_GRAD);
		cbEpgType.addItem(EPGType.SWISS_SATELLITE_RADIO);
	}

	/**
	 * Builds connection parameters, converter option, file name formatter and temp directory from
	 * the settings, combines them with the ID field, the directory field and the selected EPG type
	 * into a Configuration, and starts a StreamChannel. Any exception while building, such as a
	 * non-numeric port, goes to exceptionOccured, which restores idle mode.
	 */
	private void startStreaming() {
		// Outputkonfiguration vorbereiten
		IApplicationConfig c = configHandler.getConfig();				
		try {
			// Web port, stream port and, below, the remaining-time correction are parsed here; a
			// port of "8001x" throws NumberFormatException and no channel is created.
			HttpParameter params = new HttpParameter(c.getHost(), Integer.parseInt(c.getWebport()),
					Integer.parseInt(c.getPort()), c.getUsername(), c.getPasswort()); 
			ConverterOption convertOpt = null;			
			// A converter setting other than AAC or MP3 leaves convertOpt null, and the
			// Configuration receives null.
			switch (c.getConverter()) {
				case AAC:
					convertOpt = new ConverterOption(ConverterFactory.ConverterType.AAC, new File(c.getFaacPath()), c
						.isRemoveOriginalAfterConvert());
					break;
				case MP3:
					convertOpt = new ConverterOption(ConverterFactory.ConverterType.MP3, new File(c.getLamePath()), c
						.isRemoveOriginalAfterConvert());
					break;
				default:
					break;
			}
			IFileStreamNameFormatter nameFormat = null;
			if (c.isSwitchFilename()) {
				nameFormat = new InterpretTitelFormat(); 
			} else {
				nameFormat = new TitelInterpretFormat(); 
			}
			// A blank temp setting is passed on as null rather than as a File.
			File tmpDir = null;
			if (!c.getTmpDir().trim().equals("")) {
				tmpDir = new File(c.getTmpDir());
			}
			EPGType epgType = (EPGType) cbEpgType.getSelectedItem();
			Configuration config = new Configuration(params, tfSref.getText(), tmpDir,
				new File(tfMusicDir.getText()), convertOpt, nameFormat, c.isOverwrite(),  
				Integer.parseInt(c.getRestdauerKorrektur()), epgType);
			// The channel reports its errors back through this window's exceptionOccured.
			chan = new StreamChannel(this, config);
			
			// Starte Streamthread
			Runnable r = new Runnable() {
				// Starting and joining the channel on a separate thread keeps the event dispatch
				// thread free; however the channel ends, idle mode is then restored on the event
				// dispatch thread.
				public void run() {
					chan.start();
					try {
						chan.join();
					} catch (InterruptedException e) {
						// An interrupt only prints the trace; the reset below still runs.
						e.printStackTrace();
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							modusKeineAufnahme();
						}
					});
				}
			};
			Thread t = new Thread(r);	// Ausgelagerter Thread
			t.start();			
		} catch (Exception e) {
			exceptionOccured(e);
		}
	}

	/**
	 * Must run on the event dispatch thread, where showMainWindow schedules it. The window is
	 * registered with GuiManagerBean only after it is visible, and the startup messages are logged
	 * after that.
	 */
	private static void createAndShowGUI() {
		log.finer("starte GUI ...");
		MainWindow mw = new MainWindow();
		mw.setVisible(true);
		GuiManagerBean.getInstance().setWindow(mw);
		// Einige Statusmeldungen ausgeben
		log.info("ralreNia Version 1.1.8");
		log.info("ralreNia GUI initialisiert.");
		log.info("Für die Kommandozeilen Hilfe das Programm mit 'java -jar ralreNia.jar --help' starten.");
	}

	/**
	 * Public entry point: sets the platform look and feel before any component exists so every
	 * widget uses it, marks the GUI as running, then builds the window later on the event dispatch
	 * thread; it returns before the window appears.
	 */
	public static void showMainWindow() {
		// Setze LookAndFeel der Plattform
		try {
			// If the platform look and feel cannot be set, the trace is printed and the default
			// look and feel stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		GuiManagerBean.getInstance().setGuiRunning(true);
		// Erzeuge GUI im Event-Dispatch-Thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Konfiguriere Logging so, dass es in der GUI angezeigt werden kann
				Config.configureRuntimeLogging(true, true);
				createAndShowGUI();
			}
		});
	}

	/**
	 * Opens the settings dialog, warns when a stream runs because that stream keeps the
	 * Configuration built at its start, then reloads; the reload refills the channel box and so
	 * puts the window back into free-choice mode.
	 */
	private void menuEinstellungenActionPerformed(ActionEvent e) {
		new Einstellungen().setVisible(true);
		if (GuiManagerBean.getInstance().isStreamRunning()) {
			log.warning("Änderungen an der Konfiguration sind erst für neue Streams aktiv!");
		}
		reloadConfig();   
	}

	/**
	 * Same flow as the settings menu, with this frame passed to the directory dialog.
	 */
	private void menuVerzeichnisseActionPerformed(ActionEvent e) {
		new Verzeichnisse(this).setVisible(true);
		if (GuiManagerBean.getInstance().isStreamRunning()) {
			log.warning("Änderungen an der Konfiguration sind erst für neue Streams aktiv!");
		}
		reloadConfig();    
	}

	private void menuQuitActionPerformed(ActionEvent e) {
		quitProgram();
	}
	
	/**
	 * Shared by the menu item and the window close button; it stops the channel only if one was
	 * ever created, then hides and disposes the frame.
	 */
	private void quitProgram() {
		log.info("Anwendung wird geschlossen ...");
		// Stoppe StreamBaseThread
		if (chan != null) {
			chan.stopStreamBaseThread();
		}
		// Beende Anwendung
		setVisible(false);
		dispose();		
	}

	/**
	 * Fills the ID field from channelIdList using the entry's key and locks both the ID field and
	 * the EPG box. FREI then clears and unlocks the ID field, loads the free-choice directory and
	 * unlocks the EPG box; each preset selects SKY_RADIO and loads its own directory from the
	 * settings.
	 */
	private void cbChannelItemStateChanged(ItemEvent e) {
		ChannelEntry ce = (ChannelEntry) e.getItem();
		tfSref.setText(channelIdList.getProperty(ce.getChannelPropertiesKey()));
		tfSref.setEditable(false);
		cbEpgType.setEnabled(false);
		
		switch (ce) {
			case FREI:				
				// The lookup above also ran for FREI; its result is replaced here by an empty
				// field.
				tfSref.setText("");
				tfSref.setEditable(true);				
				tfMusicDir.setText(configHandler.getConfig().getMusicFreieAuswahl());
				cbEpgType.setEnabled(true);
				break;
			case CE_60er_70er:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				tfMusicDir.setText(configHandler.getConfig().getMusic60er70er());
				break;
			case CE_80er_90er:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				tfMusicDir.setText(configHandler.getConfig().getMusic80er90er());
				break;
			case CE_Country:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				tfMusicDir.setText(configHandler.getConfig().getMusicCountry());
				break;
			case CE_DeutscheCharts:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				tfMusicDir.setText(configHandler.getConfig().getMusicDeutscheCharts());
				break;
			case CE_Lovesongs:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				tfMusicDir.setText(configHandler.getConfig().getMusicLovesongs());
				break;
			case CE_RnB_Hiphop:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				tfMusicDir.setText(configHandler.getConfig().getMusicRnbHiphop());
				break;
			case CE_RockHymnen:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				tfMusicDir.setText(configHandler.getConfig().getMusicRockHymnen());
				break;		
			// Reached only by an entry not listed above; it keeps the locked ID field and selects
			// SKY_RADIO.
			default:
				cbEpgType.setSelectedItem(EPGType.SKY_RADIO);
				log.warning("Channeltyp unbekannt.");
				break;
		}
	}

	/**
	 * Nothing happens unless every check passes; recording mode is set before the start so the
	 * stream button is already disabled, and a failed start reverts it through exceptionOccured.
	 */
	private void btnStreamActionPerformed(ActionEvent e) {
		if (validateStreamData()) {
			modusAufnahme();  	    	
			startStreaming();
		}
	}

	/**
	 * Opens the chooser at the current directory text and writes back the absolute path only on
	 * approval; cancelling leaves the field unchanged.
	 */
	private void btnAufnahmeverzActionPerformed(ActionEvent e) {
    // Dateiauswahldialog anzeigen
		File start = new File(tfMusicDir.getText());
		JFileChooser fc = new JFileChooser(start);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			tfMusicDir.setText(file.getAbsolutePath());
		}
	}

	/**
	 * The stop button is enabled only in recording mode, which is set just before a channel is
	 * created. Idle mode is restored at once here, and the wrapper thread restores it again when
	 * the channel ends.
	 */
	private void btnStoppActionPerformed(ActionEvent e) {
		log.info("Stoppe Streaming-Thread aufgrund Anwenderwunsch ...");
		chan.stopStreamBaseThread();
		modusKeineAufnahme();
	}

	private void thisWindowClosing(WindowEvent e) {
		quitProgram();
	}

  /**
   * Creates every widget first, then wires listeners, puts the log panel in the center and the
   * selection panel at the top, sizes and centers the frame, and finally sets all texts from the
   * resource bundle.
   */
  private void initComponents() {
        menuBar = new JMenuBar();
        menu = new JMenu();
        menuEinstellungen = new JMenuItem();
        menuVerzeichnisse = new JMenuItem();
        menuQuit = new JMenuItem();
        panelLog = new JPanel();
        scrollPaneLog = new JScrollPane();
        logArea = new JTextArea();
        panelSelection = new JPanel();
        lblChannel = new JLabel();
        cbChannel = new JComboBox<ChannelEntry>();
        lblChannelId = new JLabel();
        tfSref = new JTextField();
        btnStream = new JButton();
        lblMusicDir = new JLabel();
        tfMusicDir = new JTextField();
        btnAufnahmeverz = new JButton();
        lblAufnahmeLaeuft = new JLabel();
        btnStopp = new JButton();
        lblEPGType = new JLabel();
        cbEpgType = new JComboBox<EPGType>();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setIconImage(new ImageIcon(getClass().getResource("/icon_32.gif")).getImage());
        // Window listeners run before the frame applies EXIT_ON_CLOSE, so quitProgram stops the
        // channel before the JVM exits.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== menuBar ========
        {

            //======== menu ========
            {

                //---- menuEinstellungen ----
                menuEinstellungen.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        menuEinstellungenActionPerformed(e);
                    }
                });
                menu.add(menuEinstellungen);

                //---- menuVerzeichnisse ----
                menuVerzeichnisse.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        menuVerzeichnisseActionPerformed(e);
                    }
                });
                menu.add(menuVerzeichnisse);

                //---- menuQuit ----
                menuQuit.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        menuQuitActionPerformed(e);
                    }
                });
                menu.add(menuQuit);
            }
            menuBar.add(menu);
        }
        setJMenuBar(menuBar);

        //======== panelLog ========
        {
            panelLog.setLayout(new BorderLayout());

            //======== scrollPaneLog ========
            {
                scrollPaneLog.setViewportBorder(null);

                //---- logArea ----
                logArea.setRows(25);
                // Wraps at word boundaries; the area is read-only so only publishLogRecord changes
                // it, and 25 rows by 80 columns set its preferred size.
                logArea.setWrapStyleWord(true);
                logArea.setLineWrap(true);
                logArea.setEditable(false);
                logArea.setFont(new Font("Courier", Font.PLAIN, 12));
                logArea.setColumns(80);
                scrollPaneLog.setViewportView(logArea);
            }
            panelLog.add(scrollPaneLog, BorderLayout.CENTER);
        }
        contentPane.add(panelLog, BorderLayout.CENTER);

        //======== panelSelection ========
        {

            //---- cbChannel ----
            cbChannel.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    cbChannelItemStateChanged(e);
                }
            });

            //---- btnStream ----
            btnStream.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    btnStreamActionPerformed(e);
                }
            });

            //---- btnAufnahmeverz ----
            btnAufnahmeverz.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    btnAufnahmeverzActionPerformed(e);
                }
            });

            //---- lblAufnahmeLaeuft ----
            lblAufnahmeLaeuft.setForeground(Color.red);

            //---- btnStopp ----
            btnStopp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    btnStoppActionPerformed(e);
                }
            });

            //---- cbEpgType ----
            cbEpgType.setEnabled(false);

            // Horizontally, a 19 px left margin and a 100 px right margin frame a label column and
            // a field column; the ID and directory fields are fixed at 550 px and both combo boxes
            // at 199 px.
            GroupLayout panelSelectionLayout = new GroupLayout(panelSelection);
            panelSelection.setLayout(panelSelectionLayout);
            panelSelectionLayout.setHorizontalGroup(
                panelSelectionLayout.createParallelGroup()
                    .addGroup(panelSelectionLayout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addGroup(panelSelectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(panelSelectionLayout.createSequentialGroup()
                                .addGroup(panelSelectionLayout.createParallelGroup()
                                    .addComponent(lblMusicDir)
                                    .addComponent(lblAufnahmeLaeuft))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelSelectionLayout.createParallelGroup()
                                    .addGroup(panelSelectionLayout.createSequentialGroup()
                                        .addComponent(btnStream)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(btnStopp))
                                    .addGroup(panelSelectionLayout.createSequentialGroup()
                                        .addComponent(tfMusicDir, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(btnAufnahmeverz))))
                            .addGroup(panelSelectionLayout.createSequentialGroup()
                                .addGroup(panelSelectionLayout.createParallelGroup()
                                    .addComponent(lblChannel, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblChannelId))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelSelectionLayout.createParallelGroup()
                                    .addComponent(tfSref, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(panelSelectionLayout.createSequentialGroup()
                                        .addComponent(cbChannel, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE)
                                        .addGap(36, 36, 36)
                                        .addComponent(lblEPGType, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cbEpgType, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE)))))
                        .addGap(100, 100, 100))
            );
            // Gives the channel and directory labels one width so the fields to their right line
            // up.
            panelSelectionLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {lblChannel, lblMusicDir});
            // Vertically: the channel and EPG row, the ID row, the directory row, then the running
            // label with both buttons; each row is baseline-aligned and the final container gap
            // takes up any extra height.
            panelSelectionLayout.setVerticalGroup(
                panelSelectionLayout.createParallelGroup()
                    .addGroup(panelSelectionLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(panelSelectionLayout.createParallelGroup()
                            .addGroup(panelSelectionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblChannel)
                                .addComponent(cbChannel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(panelSelectionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblEPGType)
                                .addComponent(cbEpgType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelSelectionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblChannelId)
                            .addComponent(tfSref, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelSelectionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblMusicDir)
                            .addComponent(tfMusicDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(btnAufnahmeverz))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(panelSelectionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblAufnahmeLaeuft)
                            .addComponent(btnStream)
                            .addComponent(btnStopp))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }
        contentPane.add(panelSelection, BorderLayout.NORTH);
        // 900 by 600 pixels, then centered on screen because no reference component is given.
        setSize(900, 600);
        setLocationRelativeTo(null);
        initComponentsI18n();
    }

    /**
     * Reads bundle ui_dialog for the default locale; a missing key throws
     * MissingResourceException, and since this runs from initComponents, the window is not built.
     */
    private void initComponentsI18n() {
    	ResourceBundle bundle = ResourceBundle.getBundle("ui_dialog");
    	
    	setTitle(bundle.getString("MainWindow.this.title"));    	
    	menu.setText(bundle.getString("MainWindow.menu.text"));    	
      menuEinstellungen.setText(bundle.getString("MainWindow.menuEinstellungen.text")); 
      menuVerzeichnisse.setText(bundle.getString("MainWindow.menuVerzeichnisse.text")); 
      menuQuit.setText(bundle.getString("MainWindow.menuQuit.text")); 
      lblChannel.setText(bundle.getString("MainWindow.lblChannel.text"));
      cbChannel.setToolTipText(bundle.getString("MainWindow.cbChannel.toolTipText"));
      lblChannelId.setText(bundle.getString("MainWindow.lblChannelId.text")); 
      lblChannelId.setToolTipText(bundle.getString("MainWindow.lblChannelId.toolTipText"));
      tfSref.setToolTipText(bundle.getString("MainWindow.tfSref.toolTipText"));
      btnStream.setText(bundle.getString("MainWindow.btnStream.text"));
      btnStream.setToolTipText(bundle.getString("MainWindow.btnStream.toolTipText"));
      lblMusicDir.setText(bundle.getString("MainWindow.lblMusicDir.text"));
      tfMusicDir.setToolTipText(bundle.getString("MainWindow.tfMusicDir.toolTipText"));
      btnAufnahmeverz.setText(bundle.getString("MainWindow.btnAufnahmeverz.text"));
      lblAufnahmeLaeuft.setText(bundle.getString("MainWindow.lblAufnahmeLaeuft.text"));
      btnStopp.setText(bundle.getString("MainWindow.btnStopp.text"));
      btnStopp.setToolTipText(bundle.getString("MainWindow.btnStopp.toolTipText"));
      lblEPGType.setText(bundle.getString("MainWindow.lblEPGType.text"));
      cbEpgType.setToolTipText(bundle.getString("MainWindow.cbEpgType.toolTipText"));
   }

    /**
     * Appends the record to the full text and drops the oldest characters so at most
     * MAX_CHAR_LOG_BUFFER remain: with 999,990 characters shown and a 30-character record, diff is
     * 20 and the first 20 characters go, leaving exactly 1,000,000. It then scrolls to a 1-pixel
     * rectangle near the bottom to show the newest entry.
     */
    @Override
	public void publishLogRecord(String logRecord) {
		StringBuilder sb = new StringBuilder();
		sb.append(logArea.getText());
		sb.append(logRecord);
		int diff = sb.length() - MAX_CHAR_LOG_BUFFER;
		if (diff > 0) {
			sb.delete(0, diff);
		}
		logArea.setText(sb.toString());
		logArea.scrollRectToVisible(new Rectangle(0, logArea.getHeight() - 2, 1, 1));
	}
    
    /**
     * Logs the message with a stop prefix and restores idle mode; startStreaming also calls it on
     * the event dispatch thread, where the reset simply runs a little later.
     */
    @Override
    public void exceptionOccured(Exception e) {
    	log.severe(new StringBuilder("Stoppe Streaming : ").append(e.getMessage()).toString());
    	// Also called from the stream's thread, so the buttons are reset on the event dispatch thread.
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			modusKeineAufnahme();
    		}
    	});
    }

    /**
     * All widgets below are assigned only in initComponents.
     */
    private JMenuBar menuBar;
    private JMenu menu;
    private JMenuItem menuEinstellungen;
    private JMenuItem menuVerzeichnisse;
    private JMenuItem menuQuit;
    private JPanel panelLog;
    private JScrollPane scrollPaneLog;
    private JTextArea logArea;
    private JPanel panelSelection;
    private JLabel lblChannel;
    private JComboBox<ChannelEntry> cbChannel;
    private JLabel lblChannelId;
    private JTextField tfSref;
    private JButton btnStream;
    private JLabel lblMusicDir;
    private JTextField tfMusicDir;
    private JButton btnAufnahmeverz;
    private JLabel lblAufnahmeLaeuft;
    private JButton btnStopp;
    private JLabel lblEPGType;
    private JComboBox<EPGType> cbEpgType;

}
