/*
 * Builds the main AWT window for configuring and watching an EDAS device. It has a menu bar of
 * configuration, calibration and management actions, a toolbar of per-component zoom buttons and a
 * scan-time choice, a center panel of stacked waveform plots, and a colored status bar. Menu and
 * button events reach this frame through small adapter classes that call its *_actionPerformed
 * methods. Most handlers open a modal dialog through showDialog; calibration and reset handlers
 * first ask for confirmation, then send a command through the Edas24IPIO taken from
 * Controler.edas24Client. Controls start disabled, and showWaveform must fill wavePaint before any
 * zoom or scan-time handler runs, since those handlers index it directly.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.monitor.edas.Controler;
import cn.org.ralrivel.seis.realtimeplot.awt.WavePaint;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class EdasFrame extends Frame {

	static Logger logger = Logger.getLogger(EdasFrame.class);

	BorderLayout borderLayout1 = new BorderLayout();

	MenuBar jMenuBar1 = new MenuBar();

	Menu jMenuFile = new Menu();

	MenuItem jMenuFileExit = new MenuItem();

	Menu jMenuHelp = new Menu();

	MenuItem jMenuHelpAbout = new MenuItem();

	/**
	 * One label carries all feedback, and its color marks severity: red at startup and from
	 * warnStatusBar, black from cleanStatusBar and infoStatusBar.
	 */
	Label statusBar = new Label();

	Menu jMenuConfig = new Menu();

	Menu jMenuCali = new Menu();

	Menu jMenuMgr = new Menu();

	MenuItem jMenuItemStaParam = new MenuItem();

	MenuItem jMenuItemDas = new MenuItem();

	Menu jMenu1 = new Menu();

	MenuItem jMenuItemPluse = new MenuItem();

	MenuItem jMenuItemRandom = new MenuItem();

	MenuItem jMenuItemSina = new MenuItem();

	MenuItem jMenuItemStartPulse = new MenuItem();

	MenuItem jMenuItemStartSine = new MenuItem();

	MenuItem jMenuItemStartRandom = new MenuItem();

	MenuItem jMenuItemGPSStatus = new MenuItem();

	MenuItem jMenuItemEnv = new MenuItem();

	Menu jMenu2 = new Menu();

	MenuItem jMenuItemClock = new MenuItem();

	MenuItem jMenuItemAuto = new MenuItem();

	MenuItem jMenuItemExternal = new MenuItem();

	MenuItem jMenuItemIPAddress = new MenuItem();

	MenuItem jMenuItemResetFactory = new MenuItem();

	MenuItem jMenuItemResetSystem = new MenuItem();

	MenuItem jMenuItemConnect = new MenuItem();

	/**
	 * Holds the WavePaint plots in a grid that showWaveform sets to one column with one row per
	 * channel.
	 */
	Panel waveformPanel = new Panel();

	GridLayout gridLayout1 = new GridLayout();

	/**
	 * Toolbar at the top of the frame: panel2, panel3 and panel4 hold the Ud, Ew and Ns zoom
	 * pairs, and panel5 holds the scan-time choice.
	 */
	Panel panel1 = new Panel();

	Panel panel4 = new Panel();

	Panel panel3 = new Panel();

	Panel panel2 = new Panel();

	Panel panel5 = new Panel();

	GridLayout gridLayout2 = new GridLayout();

	Button jButtonUdZoomin = new Button();

	Button jButtonUdZoomout = new Button();

	Button jButtonEwZoomin = new Button();

	Button jButtonEwZoomout = new Button();

	Button jButtonNsZoomin = new Button();

	Button jButtonNsZoomout = new Button();

	/**
	 * Offers the values 6 to 3600 as text; scantime_itemStateChanged parses the picked entry as a
	 * float and passes it to setTZoom.
	 */
	Choice jChoiceScanTime = new Choice();

	/**
	 * One plot per channel, sized by Controler.chan. Entries stay null until showWaveform creates
	 * them. The zoom and scan-time handlers address only indices 0 to 2, which needs at least
	 * three channels.
	 */
	WavePaint[] wavePaint = new WavePaint[Controler.chan];

	GridLayout gridLayout3 = new GridLayout();

	/**
	 * Window events are enabled so processWindowEvent sees the close request. An exception from
	 * jbInit is only printed, and toGUI still runs on whatever was built.
	 */
	public EdasFrame() {
		try {
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		toGUI();

	}

	/**
	 * Builds the window in three passes: labels and listeners first, then the menu tree and
	 * panels, and last enableGUI(false), so device actions stay off until enableGUI(true) is
	 * called.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.setSize(new Dimension(400, 300));
		this.setTitle("Edas Configuration");
		statusBar.setForeground(Color.red);
		statusBar.setText(" ");
		jMenuFile.setLabel("File");
		jMenuFileExit.setLabel("Exit");
		jMenuFileExit
				.addActionListener(new EdasFrame_jMenuFileExit_ActionAdapter(
						this));
		jMenuHelp.setLabel("Help");
		jMenuHelpAbout.setLabel("About");
		jMenuHelpAbout
				.addActionListener(new EdasFrame_jMenuHelpAbout_ActionAdapter(
						this));
		jMenuConfig.setLabel("Config");
		jMenuCali.setLabel("Cali");
		jMenuMgr.setLabel("Manager");
		jMenuItemStaParam.setLabel("Sta Param");
		jMenuItemStaParam
				.addActionListener(new EdasFrame_jMenuItemStaParam_actionAdapter(
						this));
		jMenuItemDas.setLabel("Das Config");
		jMenuItemDas
				.addActionListener(new EdasFrame_jMenuItemDas_actionAdapter(
						this));
		jMenu1.setLabel("Calibration Param");
		jMenuItemPluse.setLabel("Pulse");
		jMenuItemPluse
				.addActionListener(new EdasFrame_jMenuItemPluse_actionAdapter(
						this));
		jMenuItemRandom.setLabel("Random");
		jMenuItemRandom
				.addActionListener(new EdasFrame_jMenuItemRandom_actionAdapter(
						this));
		jMenuItemSina.setLabel("Sine");
		jMenuItemSina
				.addActionListener(new EdasFrame_jMenuItemSina_actionAdapter(
						this));
		jMenuItemStartPulse.setLabel("Start Pulse");
		jMenuItemStartPulse
				.addActionListener(new EdasFrame_jMenuItemStartPulse_actionAdapter(
						this));
		jMenuItemStartSine.setLabel("Start Sine");
		jMenuItemStartSine
				.addActionListener(new EdasFrame_jMenuItemStartSine_actionAdapter(
						this));
		jMenuItemStartRandom.setLabel("Start Random");
		jMenuItemStartRandom
				.addActionListener(new EdasFrame_jMenuItemStartRandom_actionAdapter(
						this));
		jMenuItemGPSStatus.setLabel("GPS Status");
		jMenuItemGPSStatus
				.addActionListener(new EdasFrame_jMenuItemGPSStatus_actionAdapter(
						this));
		jMenuItemEnv.setLabel("Enviroment");
		jMenuItemEnv
				.addActionListener(new EdasFrame_jMenuItemEnv_actionAdapter(
						this));
		jMenu2.setLabel("Trigger");
		jMenuItemClock.setLabel("Clock");
		jMenuItemClock
				.addActionListener(new EdasFrame_jMenuItemClock_actionAdapter(
						this));
		jMenuItemAuto.setLabel("Auto");
		jMenuItemAuto
				.addActionListener(new EdasFrame_jMenuItemAuto_actionAdapter(
						this));
		jMenuItemExternal.setLabel("External");
		jMenuItemExternal
				.addActionListener(new EdasFrame_jMenuItemExternal_actionAdapter(
						this));
		jMenuItemIPAddress.setLabel("Set IP Address");
		jMenuItemIPAddress
				.addActionListener(new EdasFrame_jMenuItemIPAddress_actionAdapter(
						this));
		jMenuItemResetFactory.setLabel("Reset To Factory");
		jMenuItemResetFactory
				.addActionListener(new EdasFrame_jMenuItemResetFactory_actionAdapter(
						this));
		jMenuItemResetSystem.setLabel("Restart System");
		jMenuItemResetSystem
				.addActionListener(new EdasFrame_jMenuItemResetSystem_actionAdapter(
						this));
		jMenuItemConnect.setLabel("Connect");
		jMenuItemConnect
				.addActionListener(new EdasFrame_jMenuItemConnect_actionAdapter(
						this));
		waveformPanel.setLayout(gridLayout1);
		// A GridLayout built with no arguments has one row, and a nonzero row count makes the
		// column count ignored, so the four sub-panels sit side by side in a single row.
		panel1.setLayout(gridLayout2);
		gridLayout2.setColumns(4);
		// Each V button is wired to zoomIn and each ^ button to zoomOut. The button1/2 adapters
		// drive the Ud plot, 3/4 the Ew plot, and 5/6 the Ns plot.
		jButtonUdZoomin.setLabel("V");
		jButtonUdZoomin
				.addActionListener(new EdasFrame_button1_actionAdapter(this));
		jButtonUdZoomout.setLabel("^");
		jButtonUdZoomout
				.addActionListener(new EdasFrame_button2_actionAdapter(this));
		jButtonEwZoomin.setLabel("V");
		jButtonEwZoomin
				.addActionListener(new EdasFrame_button3_actionAdapter(this));
		jButtonEwZoomout.setLabel("^");
		jButtonEwZoomout
				.addActionListener(new EdasFrame_button4_actionAdapter(this));
		jButtonNsZoomin.setLabel("V");
		jButtonNsZoomin
				.addActionListener(new EdasFrame_button5_actionAdapter(this));
		jButtonNsZoomout.setLabel("^");
		jButtonNsZoomout
				.addActionListener(new EdasFrame_button6_actionAdapter(this));
		gridLayout3.setColumns(2);
		// File holds Connect and Exit, which enableGUI never touches, so they stay usable while
		// the other device menus are disabled.
		jMenuBar1.add(jMenuFile);
		jMenuBar1.add(jMenuConfig);
		jMenuFile.add(jMenuItemConnect);
		jMenuFile.add(jMenuFileExit);
		jMenuBar1.add(jMenuCali);
		jMenuBar1.add(jMenuHelp);
		jMenuHelp.add(jMenuHelpAbout);
		this.setMenuBar(jMenuBar1);
		this.add(statusBar, BorderLayout.SOUTH);
		jMenuConfig.add(jMenuItemStaParam);
		jMenuConfig.add(jMenuItemDas);
		jMenuConfig.add(jMenu1);
		jMenuConfig.add(jMenuItemGPSStatus);
		jMenuConfig.add(jMenuItemEnv);
		jMenuConfig.add(jMenu2);
		jMenuConfig.add(jMenuMgr);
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
		this.add(waveformPanel, BorderLayout.CENTER);
		this.add(panel1, BorderLayout.NORTH);
		panel1.add(panel2);
		panel2.add(jButtonUdZoomout);
		panel2.add(jButtonUdZoomin);
		panel1.add(panel3);
		panel3.add(jButtonEwZoomout);
		panel3.add(jButtonEwZoomin);
		panel1.add(panel4);
		panel4.add(jButtonNsZoomout);
		panel4.add(jButtonNsZoomin);
		panel1.add(panel5);
		panel5.add(jChoiceScanTime);
		jChoiceScanTime.add("6");
		jChoiceScanTime.add("12");
		jChoiceScanTime.add("30");
		jChoiceScanTime.add("60");
		jChoiceScanTime.add("120");
		jChoiceScanTime.add("300");
		jChoiceScanTime.add("600");
		jChoiceScanTime.add("1200");
		jChoiceScanTime.add("2400");
		jChoiceScanTime.add("3600");
		// The listener is added after the entries are filled. Choice.select called from code does
		// not raise item events, so neither the filling nor toGUI's preselection reaches the
		// handler.
		jChoiceScanTime
				.addItemListener(new EdasFrame_scantime_itemAdapter(this));
		enableGUI(false);

	}

	// Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) {
		// Other window events are not passed to super.processWindowEvent, so a WindowListener
		// added to this frame receives none of them.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}

	/**
	 * Picks 120 as the default scan-time entry; it runs after jbInit has filled the choice.
	 */
	private void toGUI() {
		jChoiceScanTime.select("120");
	}

	/**
	 * Rebuilds every plot. Each new WavePaint takes the channel parsed from Controler.chanDis[i],
	 * so chanDis needs at least Controler.chan entries, and setDisChn tells each plot the total
	 * channel count.
	 */
	public void showWaveform() {
		for (int i = 0; i < wavePaint.length; i++) {
			wavePaint[i] = new WavePaint();
			wavePaint[i]
					.setWaveData(ChannelLocator.parse(Controler.chanDis[i]));
			wavePaint[i].setDisChn(wavePaint.length);
		}
		// Clears earlier plots before adding the new ones, so a repeated call does not stack extra
		// rows in the grid.
		waveformPanel.removeAll();

		for (int i = 0; i < wavePaint.length; i++) {
			waveformPanel.add(wavePaint[i]);
			// 增加到数采端口监听列表中
			Controler.wrapper.addMiniSeedPortEventListener(wavePaint[i]);
		}
		// One column with Controler.chan rows stacks the plots vertically; for example, three
		// channels give three equal-height rows.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(Controler.chan);

		// validate lays out the newly added children now, and invalidate then marks the frame for
		// another layout pass.
		this.validate();
		this.invalidate();
	}

	/**
	 * Blanks the bar with a single space and resets the color to black. Menu handlers call this
	 * first, so any text they later set directly on statusBar appears in black.
	 */
	public void cleanStatusBar() {
		statusBar.setForeground(Color.black);
		statusBar.setText(" ");
	}

	public void infoStatusBar(String info) {
		statusBar.setForeground(Color.black);
		statusBar.setText(info);
	}

	public void warnStatusBar(String info) {
		statusBar.setForeground(Color.red);
		statusBar.setText(info);
	}

	/**
	 * 设置GUI为可用或不可用
	 * 
	 * @param enable
	 *            true为可用,false为不可用
	 */
	public void enableGUI(boolean enable) {
		// Toggles only the device-facing controls; File and Help stay enabled. The Start items sit
		// inside jMenuCali, so disabling that menu covers them as well.
		jMenuConfig.setEnabled(enable);
		jMenuMgr.setEnabled(enable);
		jMenuCali.setEnabled(enable);
		jMenuItemStartPulse.setEnabled(enable);
		jMenuItemStartSine.setEnabled(enable);
		jMenuItemStartRandom.setEnabled(enable);
		jButtonUdZoomout.setEnabled(enable);
		jButtonUdZoomin.setEnabled(enable);
		jButtonEwZoomout.setEnabled(enable);
		jButtonEwZoomin.setEnabled(enable);
		jButtonNsZoomout.setEnabled(enable);
		jButtonNsZoomin.setEnabled(enable);
		jChoiceScanTime.setEnabled(enable);
	}

	/**
	 * 显示对话框
	 * 
	 * @param dlg
	 */
	public void showDialog(Dialog dlg) {
		// Centers the dialog over the frame in screen coordinates, using the dialog's size before
		// pack. For example, a 400x300 frame at (100, 50) and a 200x100 dialog give (200, 150).
		// getLocationOnScreen needs the frame to be showing.
		Dimension dlgSize = dlg.getSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocationOnScreen();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		// A modal dialog makes setVisible block until the dialog closes, so callers can read
		// results such as ConfirmDialog.isokay right after showDialog returns.
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	void jMenuFileExit_actionPerformed(ActionEvent e) {
		System.exit(0);
	}

	/**
	 * Centers using the box's preferred size and getLocation, rather than the current size and
	 * on-screen location that showDialog uses.
	 */
	void jMenuHelpAbout_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		EdasFrame_AboutBox dlg = new EdasFrame_AboutBox(this, "About", true);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Each configuration item follows the same pattern: clear the status bar, build a modal dialog
	 * owned by this frame, then show it centered.
	 */
	public void jMenuItemStaParam_actionPerformed(ActionEvent e) {
		cleanStatusBar();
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
	 * Acts only after the user confirms. It sends START_SINE through calibrate with 0 as the first
	 * argument and reports the outcome on the status bar.
	 */
	public void jMenuItemStartSine_actionPerformed(ActionEvent e) {
		ConfirmDialog dialog = new ConfirmDialog(this, "Start Sine?",
				"Are you sure start Sine calibration?");
		showDialog(dialog);
		if (dialog.isokay) {
			cleanStatusBar();
			// This call sits outside the try block, so an exception from getEdas24IPIO is not
			// caught by the handlers below.
			Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
			try {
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
	}

	/**
	 * Same flow as the sine handler, using START_RANDOM as the calibration header.
	 */
	public void jMenuItemStartRandom_actionPerformed(ActionEvent e) {
		ConfirmDialog dialog = new ConfirmDialog(this, "Start Random?",
				"Are you sure start Random Calibration?");
		showDialog(dialog);
		if (dialog.isokay) {
			cleanStatusBar();
			Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
			try {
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
	}

	/**
	 * Same flow as the sine handler, using START_PULSE as the calibration header.
	 */
	public void jMenuItemStartPulse_actionPerformed(ActionEvent e) {
		ConfirmDialog dialog = new ConfirmDialog(this, "Start pulse?",
				"Are you sure start pulse calibration?");
		showDialog(dialog);
		if (dialog.isokay) {
			cleanStatusBar();
			Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
			try {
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
		TriggerAutoDialog dlg = new TriggerAutoDialog(this, "Auto Trigger",
				true);
		showDialog(dlg);
	}

	public void jMenuItemIPAddress_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		IPConfigDialog dlg = new IPConfigDialog(this, "Config IP", true);
		showDialog(dlg);
	}

	/**
	 * Unlike the calibration handlers, this uses config and passes the RESET_FACTORY header
	 * together with a new RESET_FACTORY body object.
	 */
	public void jMenuItemResetFactory_actionPerformed(ActionEvent e) {
		ConfirmDialog dialog = new ConfirmDialog(this, "Set to Factory?",
				"Are you sure set to factory?");
		showDialog(dialog);
		if (dialog.isokay) {
			cleanStatusBar();
			Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
			try {
				edasIO.config(0, Edas24IPIO.Header.RESET_FACTORY,
						new Edas24IPIO.RESET_FACTORY());
				statusBar
						.setText("System will restart to factory after 3 minutes");
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
				statusBar.setText(ioEx.getMessage());
			} catch (Exception ex) {
				logger.warn(ex.getMessage(), ex);
				statusBar.setText(ex.getMessage());
			}
		}
	}

	/**
	 * Same flow as the factory reset, with the RESET header and a new RESET body.
	 */
	public void jMenuItemResetSystem_actionPerformed(ActionEvent e) {
		ConfirmDialog dialog = new ConfirmDialog(this, "Restart System?",
				"Are you sure restart System?");
		showDialog(dialog);
		if (dialog.isokay) {
			cleanStatusBar();
			Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
			try {
				edasIO.config(0, Edas24IPIO.Header.RESET, new Edas24IPIO.RESET());
				statusBar.setText("System will restart after 3 minutes");
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
				statusBar.setText(ioEx.getMessage());
			} catch (Exception ex) {
				logger.warn(ex.getMessage(), ex);
				statusBar.setText(ex.getMessage());
			}
		}
	}

	/**
	 * Besides Exit and About, Connect is the only menu action that enableGUI(false) leaves
	 * enabled, so it can be used before any device action.
	 */
	public void jMenuItemConnect_actionPerformed(ActionEvent e) {
		cleanStatusBar();
		ConnectDialog dlg = new ConnectDialog(this, "Connect...", true);
		showDialog(dlg);
	}

	/**
	 * The Ud ^ button zooms the first plot out and repaints it at once. wavePaint[0] must already
	 * exist from showWaveform.
	 */
	public void button2_actionPerformed(ActionEvent e) {
		wavePaint[0].zoomOut();
		wavePaint[0].repaint();
	}

	/**
	 * The Ud V button zooms wavePaint[0] in and repaints it.
	 */
	public void button1_actionPerformed(ActionEvent e) {
		wavePaint[0].zoomIn();
		wavePaint[0].repaint();
	}

	/**
	 * The Ew buttons act on the second plot, wavePaint[1].
	 */
	public void button4_actionPerformed(ActionEvent e) {
		wavePaint[1].zoomOut();
		wavePaint[1].repaint();
	}

	public void button3_actionPerformed(ActionEvent e) {
		wavePaint[1].zoomIn();
		wavePaint[1].repaint();
	}

	/**
	 * The Ns buttons act on the third plot, wavePaint[2].
	 */
	public void button6_actionPerformed(ActionEvent e) {
		wavePaint[2].zoomOut();
		wavePaint[2].repaint();

	}

	public void button5_actionPerformed(ActionEvent e) {
		wavePaint[2].zoomIn();
		wavePaint[2].repaint();

	}

	/**
	 * Parses the selected entry, so "120" becomes 120.0f, and applies it to the first three plots
	 * only; plots past index 2 are not updated.
	 */
	public void scantime_itemStateChanged(ItemEvent ie) {
		wavePaint[0]
				.setTZoom(Float.parseFloat(jChoiceScanTime.getSelectedItem()));
		wavePaint[1]
				.setTZoom(Float.parseFloat(jChoiceScanTime.getSelectedItem()));
		wavePaint[2]
				.setTZoom(Float.parseFloat(jChoiceScanTime.getSelectedItem()));
		wavePaint[0].repaint();
		wavePaint[1].repaint();
		wavePaint[2].repaint();
	}

}
