/*
 * Builds the main Swing window for the device: a menu bar (File, Config, Cali, Manager, Help), an
 * icon toolbar, a central waveform panel and a status bar. The Config, Cali and Manager menus
 * start disabled and stay that way until enableGUI(true) is called, so only File (with Connect)
 * and Help work at first. Each menu item gets a listener object built from this frame that routes
 * its click to a matching *_actionPerformed handler. Each handler clears the status bar first. It
 * then either opens a modal dialog centred by showDialog, or sends a command through the shared
 * Edas24IPIO from Controler.edas24Client and writes the outcome to the status bar. showWaveform
 * reads the static Controler.chan, chanDis and wrapper, so those must be set before it runs.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.monitor.edas.Controler;
import cn.org.ralrivel.seis.realtimeplot.gui.WavePaint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

public class EdasFrame extends JFrame {
	/**
	 * Shared by the calibration and reset handlers to log, at warn level, any exception raised
	 * while sending a command.
	 */
	static Logger logger = Logger.getLogger(EdasFrame.class);
	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();
	JMenuBar jMenuBar1 = new JMenuBar();
	JMenu jMenuFile = new JMenu();
	JMenuItem jMenuFileExit = new JMenuItem();
	JMenu jMenuHelp = new JMenu();
	JMenuItem jMenuHelpAbout = new JMenuItem();
	JToolBar jToolBar = new JToolBar();
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	JButton jButton3 = new JButton();
	/**
	 * Resolved relative to this class on the classpath during field initialisation, before the
	 * constructor's try block, so the three icon files must sit beside this class.
	 */
	ImageIcon image1 = new ImageIcon(EdasFrame.class.getResource("openFile.png"));
	ImageIcon image2 = new ImageIcon(EdasFrame.class.getResource("closeFile.png"));
	ImageIcon image3 = new ImageIcon(EdasFrame.class.getResource("help.png"));
	JLabel statusBar = new JLabel();
	JMenu jMenuConfig = new JMenu();
	JMenu jMenuCali = new JMenu();
	JMenu jMenuMgr = new JMenu();
	JMenuItem jMenuItemStaParam = new JMenuItem();
	JMenuItem jMenuItemDas = new JMenuItem();
	JMenu jMenu1 = new JMenu();
	JMenuItem jMenuItemPluse = new JMenuItem();
	JMenuItem jMenuItemRandom = new JMenuItem();
	JMenuItem jMenuItemSina = new JMenuItem();
	JMenuItem jMenuItemStartPulse = new JMenuItem();
	JMenuItem jMenuItemStartSine = new JMenuItem();
	JMenuItem jMenuItemStartRandom = new JMenuItem();
	JMenuItem jMenuItemGPSStatus = new JMenuItem();
	JMenuItem jMenuItemEnv = new JMenuItem();
	JMenu jMenu2 = new JMenu();
	JMenuItem jMenuItemClock = new JMenuItem();
	JMenuItem jMenuItemAuto = new JMenuItem();
	JMenuItem jMenuItemExternal = new JMenuItem();
	JMenuItem jMenuItemIPAddress = new JMenuItem();
	JMenuItem jMenuItemResetFactory = new JMenuItem();
	JMenuItem jMenuItemResetSystem = new JMenuItem();
	JMenuItem jMenuItemConnect = new JMenuItem();
	Border border1 = BorderFactory.createEtchedBorder(0, Color.white, new Color(166, 166, 166));
	/**
	 * Receives one WavePaint per channel from showWaveform, laid out by gridLayout1 as a single
	 * column.
	 */
	JPanel waveformPanel = new JPanel();
	GridLayout gridLayout1 = new GridLayout();

	// Construct the frame
	public EdasFrame() {
		// Exceptions from jbInit are only printed, so the constructor still returns a frame that
		// may be only partly built.
		try {
			// Closing the window ends the JVM, the same result as File > Exit.
			setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// Component initialization
	private void jbInit() throws Exception {
		border1 = BorderFactory.createEtchedBorder(0, Color.white, new Color(166, 166, 166));
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(400, 300));
		this.setTitle("Edas Configuration");
		statusBar.setBorder(border1);
		statusBar.setForeground(Color.red);
		// A single space rather than an empty string keeps the label one text line high, so the
		// bottom row does not collapse; cleanStatusBar uses the same value.
		statusBar.setText(" ");
		jMenuFile.setText("File");
		jMenuFileExit.setText("Exit");
		jMenuFileExit.addActionListener(new EdasFrame_jMenuFileExit_ActionAdapter(this));
		jMenuHelp.setText("Help");
		jMenuHelpAbout.setText("About");
		jMenuHelpAbout.addActionListener(new EdasFrame_jMenuHelpAbout_ActionAdapter(this));
		jMenuConfig.setText("Config");
		jMenuCali.setText("Cali");
		jMenuMgr.setText("Manager");
		jMenuItemStaParam.setText("Sta Param");
		jMenuItemStaParam.addActionListener(new EdasFrame_jMenuItemStaParam_actionAdapter(this));
		jMenuItemDas.setText("Das Config");
		jMenuItemDas.addActionListener(new EdasFrame_jMenuItemDas_actionAdapter(this));
		jMenu1.setText("Calibration Param");
		jMenuItemPluse.setText("Pulse");
		jMenuItemPluse.addActionListener(new EdasFrame_jMenuItemPluse_actionAdapter(this));
		jMenuItemRandom.setText("Random");
		jMenuItemRandom.addActionListener(new EdasFrame_jMenuItemRandom_actionAdapter(this));
		jMenuItemSina.setText("Sine");
		jMenuItemSina.addActionListener(new EdasFrame_jMenuItemSina_actionAdapter(this));
		jMenuItemStartPulse.setText("Start Pulse");
		jMenuItemStartPulse.addActionListener(new EdasFrame_jMenuItemStartPulse_actionAdapter(this));
		jMenuItemStartSine.setText("Start Sine");
		jMenuItemStartSine.addActionListener(new EdasFrame_jMenuItemStartSine_actionAdapter(this));
		jMenuItemStartRandom.setText("Start Random");
		jMenuItemStartRandom.addActionListener(new EdasFrame_jMenuItemStartRandom_actionAdapter(this));
		jMenuItemGPSStatus.setText("GPS Status");
		jMenuItemGPSStatus.addActionListener(new EdasFrame_jMenuItemGPSStatus_actionAdapter(this));
		jMenuItemEnv.setText("Enviroment");
		jMenuItemEnv.addActionListener(new EdasFrame_jMenuItemEnv_actionAdapter(this));
		jMenu2.setText("Trigger");
		jMenuItemClock.setText("Clock");
		jMenuItemClock.addActionListener(new EdasFrame_jMenuItemClock_actionAdapter(this));
		jMenuItemAuto.setText("Auto");
		jMenuItemAuto.addActionListener(new EdasFrame_jMenuItemAuto_actionAdapter(this));
		jMenuItemExternal.setText("External");
		jMenuItemExternal.addActionListener(new EdasFrame_jMenuItemExternal_actionAdapter(this));
		jMenuItemIPAddress.setText("Set IP Address");
		jMenuItemIPAddress.addActionListener(new EdasFrame_jMenuItemIPAddress_actionAdapter(this));
		jMenuItemResetFactory.setText("Reset To Factory");
		jMenuItemResetFactory.addActionListener(new EdasFrame_jMenuItemResetFactory_actionAdapter(this));
		jMenuItemResetSystem.setText("Reset System");
		jMenuItemResetSystem.addActionListener(new EdasFrame_jMenuItemResetSystem_actionAdapter(this));
		jMenuItemConnect.setText("Connect");
		jMenuItemConnect.addActionListener(new EdasFrame_jMenuItemConnect_actionAdapter(this));
		waveformPanel.setLayout(gridLayout1);
		jMenuBar1.add(jMenuFile);
		jMenuBar1.add(jMenuConfig);
		jMenuFile.add(jMenuItemConnect);
		jMenuFile.add(jMenuFileExit);
		jMenuBar1.add(jMenuCali);
		jMenuBar1.add(jMenuMgr);
		jMenuBar1.add(jMenuHelp);
		jMenuHelp.add(jMenuHelpAbout);
		this.setJMenuBar(jMenuBar1);
		jButton1.setIcon(image1);
		jButton1.setToolTipText("Open File");
		jButton2.setIcon(image2);
		jButton2.setToolTipText("Close File");
		jButton3.setIcon(image3);
		jButton3.setToolTipText("Help");
		jToolBar.add(jButton1);
		jToolBar.add(jButton2);
		jToolBar.add(jButton3);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		jMenuConfig.add(jMenuItemStaParam);
		jMenuConfig.add(jMenuItemDas);
		jMenuConfig.add(jMenu1);
		jMenuConfig.add(jMenuItemGPSStatus);
		jMenuConfig.add(jMenuItemEnv);
		jMenuConfig.add(jMenu2);
		jMenu1.add(jMenuItemPluse);
		jMenu1.add(jMenuItemSina);
		jMenu1.add(jMenuItemRandom);
		jMenuCali.add(jMenuItemStartPulse);
		jMenuCali.add(jMenuItemStartSine);
		jMenuCali.add(jMenuItemStartRandom);
		jMenu2.add(jMenuItemClock);
		jMenu2.add(jMenuItemExternal);
		jMenu2.add(jMenuItemAuto);
		jMenuMgr.add(jMenuItemIPAddress);
		jMenuMgr.add(jMenuItemResetSystem);
		jMenuMgr.add(jMenuItemResetFactory);
		contentPane.add(waveformPanel, BorderLayout.CENTER);

		// Only File and Help stay usable until a caller passes true to enableGUI.
		enableGUI(false);
	}

	/**
	 * Creates Controler.chan WavePaint views, each fed a ChannelLocator parsed from
	 * Controler.chanDis[i], so chanDis must hold at least chan entries. Each view is then added to
	 * the panel and registered as a listener on Controler.wrapper. Every call adds a fresh set of
	 * views and listeners without removing earlier ones.
	 */
	public void showWaveform() {
		WavePaint[] wavePaint = new WavePaint[Controler.chan];
		for (int i = 0; i < wavePaint.length; i++) {
			wavePaint[i] = new WavePaint();
			wavePaint[i].setWaveData(ChannelLocator.parse(Controler.chanDis[i]));
			// Every view is given the same total channel count, not its own index.
			wavePaint[i].setDisChn(wavePaint.length);
		}
		// The second loop runs only after every view is fully set up, so no listener is registered
		// on a half-built view.
		for (int i = 0; i < wavePaint.length; i++) {
			waveformPanel.add(wavePaint[i]);
			Controler.wrapper.addMiniSeedPortEventListener(wavePaint[i]);
		}
		// With rows set to a nonzero value, GridLayout ignores the column count and derives
		// columns from the component count. For chan = 3 and three views this gives three stacked
		// rows, each a third of the panel height.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(Controler.chan);
		// Lays out the views that were just added to the already-built content pane.
		validate();
		invalidate();
	}

	/**
	 * Resets the colour to black and the text to the single-space placeholder. Every handler below
	 * calls this first, so any earlier message is cleared before a new action.
	 */
	public void cleanStatusBar() {
		statusBar.setForeground(Color.black);
		statusBar.setText(" ");
	}

	public void infoStatusBar(String info) {
		statusBar.setForeground(Color.black);
		statusBar.setText(info);
	}

	/**
	 * Same as infoStatusBar but in red. The handlers in this class write their errors with setText
	 * directly, so those errors keep the black colour set by cleanStatusBar.
	 */
	public void warnStatusBar(String info) {
		statusBar.setForeground(Color.red);
		statusBar.setText(info);
	}

	/**
	 * Toggles only the three device menus. File (with Connect) and Help are never disabled here.
	 */
	public void enableGUI(boolean enable) {
		jMenuConfig.setEnabled(enable);
		jMenuMgr.setEnabled(enable);
		jMenuCali.setEnabled(enable);
	}

	/**
	 * Centres the dialog over the frame in screen coordinates, makes it modal, packs it and shows
	 * it; setVisible blocks until the dialog closes. For example, a 400x300 frame at (100,50) and
	 * a 200x100 dialog give the position (200,150). The offset uses the size before pack(), so a
	 * dialog with no size yet gets its top-left corner at the frame centre. getLocationOnScreen
	 * requires the frame to be showing.
	 */
	public void showDialog(Dialog dlg) {
		Dimension dlgSize = dlg.getSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocationOnScreen();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	void jMenuFileExit_actionPerformed(ActionEvent actionEvent) {
		System.exit(0);
	}

	/**
	 * Centres like showDialog but uses the dialog's preferred size and the frame's getLocation
	 * rather than its on-screen location.
	 */
	void jMenuHelpAbout_actionPerformed(ActionEvent actionEvent) {
		cleanStatusBar();
		EdasFrame_AboutBox dlg = new EdasFrame_AboutBox(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	public void jMenuItemStaParam_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		// The modal flag passed here is set again inside showDialog before the dialog is shown.
		StationParamDialog dlg = new StationParamDialog(this, "Station Param",
				true);
		showDialog(dlg);
	}

	public void jMenuItemDas_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		DasDialog dlg = new DasDialog(this, "DAS config", true);
		showDialog(dlg);
	}

	public void jMenuItemPluse_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		PulseParamDialog dlg = new PulseParamDialog(this, "Pluse", true);
		showDialog(dlg);
	}

	public void jMenuItemRandom_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		RandomParamDialog dlg = new RandomParamDialog(this, "Random", true);
		showDialog(dlg);
	}

	public void jMenuItemSina_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		SineParamDialog dlg = new SineParamDialog(this, "Sine", true);
		showDialog(dlg);
	}

	/**
	 * Sends the sine-start calibration command with first argument 0 and writes a confirmation on
	 * success. The IO object is fetched outside the try, so a failure in getEdas24IPIO itself is
	 * not caught here.
	 */
	public void jMenuItemStartSine_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			// action code for sine calibration
			edasIO.calibrate(0, Edas24IPIO.Header.START_SINE);
			statusBar.setText("Start sine calibration successed ");
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			statusBar.setText(ioEx.getMessage());
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			statusBar.setText(ex.getMessage());
		}

	}

	/**
	 * Same flow as the sine handler, but sends START_RANDOM.
	 */
	public void jMenuItemStartRandom_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			// action code for random calibration
			edasIO.calibrate(0, Edas24IPIO.Header.START_RANDOM);
			statusBar.setText("Start random calibration successed ");
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			statusBar.setText(ioEx.getMessage());
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			statusBar.setText(ex.getMessage());
		}
	}

	/**
	 * Same flow as the sine handler, but sends START_PULSE.
	 */
	public void jMenuItemStartPulse_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			// action code for pulse calibration
			edasIO.calibrate(0, Edas24IPIO.Header.START_PULSE);
			statusBar.setText("Start pulse calibration successed ");
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			statusBar.setText(ioEx.getMessage());
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			statusBar.setText(ex.getMessage());
		}

	}

	public void jMenuItemGPSStatus_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		GPSStatusDialog dlg = new GPSStatusDialog(this, "GPS Status", true);
		showDialog(dlg);
	}

	public void jMenuItemEnv_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		EnvParamDialog dlg = new EnvParamDialog(this, "Environment", true);
		showDialog(dlg);
	}

	public void jMenuItemClock_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		TriggerClockDialog dlg = new TriggerClockDialog(this, "Clock Trigger",
				true);
		showDialog(dlg);
	}

	public void jMenuItemExternal_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		TriggerExternalDialog dlg = new TriggerExternalDialog(this,
				"External Trigger", true);
		showDialog(dlg);
	}

	public void jMenuItemAuto_actionPerformed(ActionEvent e) {
		cleanStatusBar();
	}

	public void jMenuItemIPAddress_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		IPConfigDialog dlg = new IPConfigDialog(this, "Config IP", true);
		showDialog(dlg);
	}

	/**
	 * Sends a config request, not a calibrate call, with the RESET_FACTORY header and a new
	 * RESET_FACTORY payload. On success it shows the restart notice; failures are logged and shown
	 * in the same way as for calibration.
	 */
	public void jMenuItemResetFactory_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			// config code for factory reset
			edasIO.config(0, Edas24IPIO.Header.RESET_FACTORY,
					new Edas24IPIO.RESET_FACTORY());
			statusBar.setText("System will restart to factory after 3 minutes");
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			statusBar.setText(ioEx.getMessage());
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			statusBar.setText(ex.getMessage());
		}
	}

	/**
	 * Same flow as the factory reset, but with the RESET header and a RESET payload.
	 */
	public void jMenuItemResetSystem_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			// config code for system reset
			edasIO.config(0, Edas24IPIO.Header.RESET,
					new Edas24IPIO.RESET());
			statusBar.setText("System will restart after 3 minutes");
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			statusBar.setText(ioEx.getMessage());
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			statusBar.setText(ex.getMessage());
		}
	}

	/**
	 * Reachable even while enableGUI(false) is in force, because it lives in the File menu.
	 */
	public void jMenuItemConnect_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		ConnectDialog dlg = new ConnectDialog(this, "Connect...", true);
		showDialog(dlg);
	}
}
