/*
 * Shows and edits automatic trigger settings in an AWT dialog with three cards chosen by
 * cardChoice: a trigger list, the method, level, filter and channel choices, and eight window and
 * threshold fields. The constructor builds the controls, queries Controler.edas24Client once for
 * the TRIGGER_AUTO frame, fills the cards from trigger 0 and lists every trigger. Picking a list
 * entry refills the cards from that record. Picking a method changes which controls are enabled
 * and how four rows are labelled, and picking a detect level writes preset values into the fields.
 * Add, Modify and Delete pass toMode a code built from the list selection and then close the
 * dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TriggerAutoDialog extends Dialog {
	private static final long serialVersionUID = 7808461019538162204L;
	/**
	 * Reply to the TRIGGER_AUTO inquiry, whose body is read as Edas24IPIO.TRIGGER_AUTO; it stays
	 * null when the inquiry returns nothing or throws, and toGUI and toListGUI then return at
	 * once.
	 */
	private Edas24IPIO.Frame frm;
	static Logger logger = Logger.getLogger(TriggerAutoDialog.class);
	/**
	 * Local presets, with arguments in the order toGUI passes a record's fields: long, short and
	 * validation windows, trigger value, end window, validation value, maximum length, end value.
	 * Windows are in tenths of a second, so 60 * 10 shows as 60 s and 15 shows as 1.5 s, while
	 * maximum length is shown unscaled (600).
	 */
	TriggerSensitivity localVeryHigh = new TriggerSensitivity(60 * 10, 15,
			5 * 10, 3, 15 * 10, 2, 60 * 10, 1);
	TriggerSensitivity localHigh = new TriggerSensitivity(60 * 10, 15,
			5 * 10, 6, 15 * 10, 4, 60 * 10, 3);
	TriggerSensitivity localNormal = new TriggerSensitivity(60 * 10, 15,
			5 * 10, 9, 15 * 10, 6, 60 * 10, 4);
	TriggerSensitivity localLow = new TriggerSensitivity(60 * 10, 15,
			5 * 10, 12, 15 * 10, 8, 60 * 10, 6);
	TriggerSensitivity localVeryLow = new TriggerSensitivity(60 * 10, 15,
			5 * 10, 15, 15 * 10, 10, 60 * 10, 5);

	/**
	 * Far presets use longer windows: 120 s long, 5 s short, 15 s validation and 60 s end, with
	 * maximum length 90 * 60 = 5400; detectLevel_itemStateChanged writes the same figures for
	 * indexes 5 to 9.
	 */
	TriggerSensitivity farVeryHigh = new TriggerSensitivity(120 * 10, 5 * 10,
			15 * 10, 3, 60 * 10, 2, 90 * 60 * 1, 1);
	TriggerSensitivity farHigh = new TriggerSensitivity(120 * 10, 5 * 10,
			15 * 10, 6, 60 * 10, 4, 90 * 60 * 1, 2);
	TriggerSensitivity farNormal = new TriggerSensitivity(120 * 10, 5 * 10,
			15 * 10, 9, 60 * 10, 6, 90 * 60 * 1, 3);
	TriggerSensitivity farLow = new TriggerSensitivity(120 * 10, 5 * 10,
			15 * 10, 12, 60 * 10, 9, 90 * 60 * 1, 6);
	TriggerSensitivity farVeryLow = new TriggerSensitivity(120 * 10, 5 * 10,
			15 * 10, 15, 60 * 10, 12, 90 * 60 * 1, 9);
	/**
	 * The shown trigger's settings, filled from the device frame in toGUI and compared against the
	 * presets to pick the detect level.
	 */
	TriggerSensitivity trigSensitivity = new TriggerSensitivity();

	Panel panel1 = new Panel();
	BorderLayout borderLayout1 = new BorderLayout();
	Panel vbox1 = new Panel();
	BorderLayout borderLayout2 = new BorderLayout();
	Panel vbox2 = new Panel();
	Panel panelButton = new Panel();
	Panel panelChoiceSensor = new Panel();
	Label labelSensor = new Label("Sen:");

	Label labelTrigger = new Label("Trigger:");

	Choice choiceSensor = new Choice();
	Button jbuttonAdd = new Button();
	Button jbuttonModify = new Button();
	Button jbuttonDelete = new Button();
	Button jbuttonCancel = new Button();
	GridLayout gridLayout1 = new GridLayout();
	List listTrigger = new List();
	BorderLayout borderLayout3 = new BorderLayout();

	Panel panelTriggerParam1 = new Panel();

	Label labelTrigMeth = new Label("Trigger Method:");
	Label labelDetectLevel = new Label("Detect Level:");
	Label labelFilter = new Label("Filter:");
	Label labelDetectCh = new Label("Detect Channel:");
	GridLayout gridLayout2 = new GridLayout();
	GridLayout gridLayout3 = new GridLayout();
	Choice choiceTrigMeth = new Choice();
	Choice choiceDetectLevel = new Choice();
	Choice choiceFilter = new Choice();
	Choice choiceDetectCh = new Choice();
	Label labelLonWinLen = new Label();
	TextField txtFieLonWin = new TextField();
	Label labelShWinLen = new Label();
	TextField txtFieShoWin = new TextField();
	Label labelValWinLen = new Label();
	TextField txtFieValWin = new TextField();
	Label labelTrigVal = new Label();
	TextField txtFieTrigValu = new TextField();
	Label labelEndWinLen = new Label();
	TextField txtFieEndWin = new TextField();
	Label labelValiValue = new Label();
	TextField txtFieValiValu = new TextField();
	Label labelMaxLen = new Label();
	TextField txtFieMaxLen = new TextField();
	Label labelEndValue = new Label();
	TextField txtFieEndValu = new TextField();
	Panel panelChoice = new Panel();
	/**
	 * Its item strings double as card names, because TriggerAutoParam_itemStateChanged shows the
	 * card named by the selected item.
	 */
	Choice cardChoice = new Choice();

	public TriggerAutoDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			// Lets processWindowEvent receive the close request without a registered
			// WindowListener, so the close box disposes the dialog.
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after jbInit so the controls exist for toGUI and toListGUI; if the inquiry fails,
		// frm stays null and both calls leave the cards empty.
		inquireInfo();

		// display information
		// init GUI
		toGUI(0);
		toListGUI();
	}

	public TriggerAutoDialog() {
		this(new Frame(), "TriggerAutoDialog", false);
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);

		this.add(panelChoice, BorderLayout.NORTH);
		panelChoice.add(cardChoice);
		cardChoice.addItem("TriggerList");
		cardChoice.addItem("TriggerInfo");
		cardChoice.addItem("TriggerParam");
		cardChoice
				.addItemListener(new TriggerAuto_itemAdapter(this));

		this.add(panel1, BorderLayout.CENTER);
		// Each card is added under the same string as its cardChoice item, and renaming only one
		// side breaks switching.
		panel1.setLayout(new CardLayout());
		panel1.add(vbox1, "TriggerList");
		vbox1.setLayout(borderLayout2);
		vbox1.add(panelChoiceSensor, BorderLayout.NORTH);
		panelChoiceSensor.setLayout(gridLayout1);
		gridLayout1.setColumns(2);
		gridLayout1.setRows(2);
		panelChoiceSensor.add(labelSensor);
		panelChoiceSensor.add(choiceSensor);
		choiceSensor.addItem("A");
		panelChoiceSensor.add(labelTrigger);
		vbox1.add(listTrigger, BorderLayout.CENTER);
		listTrigger
				.addItemListener(new TriggerAutoDialog_listTrigger_itemAdapter(this));

		panel1.add(panelTriggerParam1, "TriggerInfo");
		panelTriggerParam1.setLayout(gridLayout2);
		gridLayout2.setColumns(2);
		gridLayout2.setRows(4);
		panelTriggerParam1.add(labelTrigMeth);
		panelTriggerParam1.add(choiceTrigMeth);
		// Index 0 is Voltage and 1 is STA/LTA. toGUI selects 1 for a trigstyle of 1 and 0 for any
		// other value, and trigMeth_itemStateChanged switches on these indexes.
		choiceTrigMeth.addItem("Voltage");
		choiceTrigMeth.addItem("STA/LTA");
		choiceTrigMeth
				.addItemListener(new TriggerAutoDialog_trigMeth_itemAdapter(this));
		panelTriggerParam1.add(labelDetectLevel);
		panelTriggerParam1.add(choiceDetectLevel);
		choiceDetectLevel
				.addItemListener(new TriggerAutoDialog_detectLevel_itemAdapter(this));
		panelTriggerParam1.add(labelFilter);
		panelTriggerParam1.add(choiceFilter);
		panelTriggerParam1.add(labelDetectCh);
		panelTriggerParam1.add(choiceDetectCh);

		// This item order is relied on by toGUI and detectLevel_itemStateChanged: 0 to 4 are local
		// presets, 5 to 9 are far presets and 10 is User-Defined.
		choiceDetectLevel.addItem("Local-VeryHighSen");
		choiceDetectLevel.addItem("Local-HigSensitive");
		choiceDetectLevel.addItem("Local-Sensitive");
		choiceDetectLevel.addItem("Local-LowSensitive");
		choiceDetectLevel.addItem("Local-VeryLowSen");
		choiceDetectLevel.addItem("Far-VeryHighSen");
		choiceDetectLevel.addItem("Far-HigSensitive");
		choiceDetectLevel.addItem("Far-Sensitive");
		choiceDetectLevel.addItem("Far-LowSensitive");
		choiceDetectLevel.addItem("Far-VeryLowSen");
		choiceDetectLevel.addItem("User-Defined");

		// toGUI selects the record's filter value directly as an index, so a stored value outside
		// 0 to 3 makes Choice.select throw IllegalArgumentException.
		choiceFilter.addItem("HighFilter-2Hz");
		choiceFilter.addItem("HighFilter-1Hz");
		choiceFilter.addItem("HighFilter-12Sec");
		choiceFilter.addItem("HighFilter-15Sec");

		choiceDetectCh.addItem("UD");
		choiceDetectCh.addItem("EW");
		choiceDetectCh.addItem("NS");

		panel1.add(vbox2, "TriggerParam");
		vbox2.setLayout(gridLayout3);
		gridLayout3.setColumns(2);
		gridLayout3.setRows(8);
		vbox2.add(labelLonWinLen);
		vbox2.add(txtFieLonWin);
		vbox2.add(labelShWinLen);
		vbox2.add(txtFieShoWin);
		vbox2.add(labelValWinLen);
		vbox2.add(txtFieValWin);
		vbox2.add(labelTrigVal);
		vbox2.add(txtFieTrigValu);
		vbox2.add(labelEndWinLen);
		vbox2.add(txtFieEndWin);
		vbox2.add(labelValiValue);
		vbox2.add(txtFieValiValu);
		vbox2.add(labelMaxLen);
		vbox2.add(txtFieMaxLen);
		vbox2.add(labelEndValue);
		vbox2.add(txtFieEndValu);

		labelLonWinLen.setText("LonWin(Sec)");
		labelShWinLen.setText("ShoWin(Sec)");
		labelValWinLen.setText("ValWin(Sec)");
		labelTrigVal.setText("TrigValu(db)");
		labelEndWinLen.setText("EndWin(Sec)");
		labelValiValue.setText("ValiValu(db)");
		labelMaxLen.setText("MaxLen(Sec)");
		labelEndValue.setText("EndValu(db)");

		this.add(panelButton, BorderLayout.SOUTH);
		panelButton.add(jbuttonAdd);
		panelButton.add(jbuttonModify);
		panelButton.add(jbuttonDelete);
		panelButton.add(jbuttonCancel);
		jbuttonAdd.setLabel("Add");
		jbuttonAdd
				.addActionListener(new TriggerAutoDialog_jButtonAdd_actionAdapter(this));
		jbuttonModify.setLabel("Modify");
		jbuttonModify
				.addActionListener(new TriggerAutoDialog_jButtonModify_actionAdapter(this));
		jbuttonDelete.setLabel("Delete");
		jbuttonDelete
				.addActionListener(new TriggerAutoDialog_jButtonDelete_actionAdapter(this));
		jbuttonCancel.setLabel("Cancel");
		jbuttonCancel
				.addActionListener(new TriggerAutoDialog_jButtonCancel_actionAdapter(this));
	}

	/**
	 * Reports any failure on the owner's status bar, so the owner must be an EdasFrame; exceptions
	 * other than IOException also disable the owner's GUI through enableGUI(false).
	 */
	private void inquireInfo() {
		Edas24IPIO edasIO = (Controler.edas24Client.getEdas24IPIO());
		try {
			frm = edasIO.inquire(0, Edas24IPIO.Header.TRIGGER_AUTO);
			if (frm == null) {
				EdasFrame frame = (EdasFrame) this.getOwner();
				frame.warnStatusBar("Get Auto Trigger info failt!");
			}

		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	/**
	 * Loads record trigger, a 0-based index that must be within info.trig, into trigSensitivity
	 * and both parameter cards. A trigstyle of 1 takes the STA trigger and end values, and any
	 * other style takes the VOL ones; the validation value always comes from STAvalivalue.
	 */
	private void toGUI(int trigger) {
		// nothing to show when the inquiry failed
		if (this.frm == null) {
			return;
		}
		Edas24IPIO.TRIGGER_AUTO info = (Edas24IPIO.TRIGGER_AUTO) this.frm.body;

		// Edas24IPIO has read one TRIGGER_INFO per 36-byte record of the body.
		if (info.trig.length > 0) {
			Edas24IPIO.TRIGGER_INFO t = info.trig[trigger];
			boolean staLta = t.trigstyle.get() == 1;
			trigSensitivity = new TriggerSensitivity(t.lonwinvalue.get(), t.showinvalue.get(),
					t.valwinvalue.get(), staLta ? t.STAtrigvalue.get() : t.VOLtrigvalue.get(),
					t.endwinvalue.get(), t.STAvalivalue.get(), t.maxlen.get(),
					staLta ? t.STAendvalue.get() : t.VOLendvalue.get());
			// Each Enable/Disable pair sets all eleven level, filter, channel and field controls,
			// and the two halves of a pair never overlap. For STA/LTA only the detect level stays
			// enabled. For Voltage the channel choice and six fields are enabled, while detect
			// level, filter, long window and validation value are disabled.
			if (staLta) {
				choiceTrigMeth.select(1);
				// select sta/lta
				StaLtaEnableGUI();
				StaLtaDisableGUI();
				StaLtaChangeLabelGUI();
			} else {
				choiceTrigMeth.select(0);
				// select vol
				VolEnableGUI();
				VolDisableGUI();
				VolChangeLabelGUI();
			}

			choiceDetectLevel.select(2);
			choiceFilter.select(info.trig[trigger].filter.get());
			// The first preset that equals the read settings picks the level, and no match picks
			// User-Defined (10). For example, values 600, 15, 50, 9, 150, 6, 600, 4 match
			// localNormal and select 2, but a maximum length of 601 falls through to 10.
			if (trigSensitivity.equals(this.localVeryHigh)) {
				choiceDetectLevel.select(0);
			} else if (trigSensitivity.equals(this.localHigh)) {
				choiceDetectLevel.select(1);
			} else if (trigSensitivity.equals(this.localNormal)) {
				choiceDetectLevel.select(2);
			} else if (trigSensitivity.equals(this.localLow)) {
				choiceDetectLevel.select(3);
			} else if (trigSensitivity.equals(this.localVeryLow)) {
				choiceDetectLevel.select(4);
			} else if (trigSensitivity.equals(this.farVeryHigh)) {
				choiceDetectLevel.select(5);
			} else if (trigSensitivity.equals(this.farHigh)) {
				choiceDetectLevel.select(6);
			} else if (trigSensitivity.equals(this.farNormal)) {
				choiceDetectLevel.select(7);
			} else if (trigSensitivity.equals(this.farLow)) {
				choiceDetectLevel.select(8);
			} else if (trigSensitivity.equals(this.farVeryLow)) {
				choiceDetectLevel.select(9);
			} else {
				choiceDetectLevel.select(10);
			}
			// Windows are divided by 10 to show seconds, and ShoWin uses 10.0 so 15 shows as 1.5.
			txtFieLonWin.setText(trigSensitivity.LonWin / 10 + "");
			txtFieShoWin.setText(trigSensitivity.ShoWin / 10.0 + "");
			txtFieValWin.setText(trigSensitivity.ValWin / 10 + "");
			txtFieTrigValu.setText(trigSensitivity.TrigValu + "");
			txtFieEndWin.setText(trigSensitivity.EndWin / 10 + "");
			txtFieValiValu.setText(trigSensitivity.ValiValu + "");
			txtFieMaxLen.setText(trigSensitivity.MaxLen + "");
			txtFieEndValu.setText(trigSensitivity.EndValu + "");
		}
	}

	private void toListGUI() {
		if (this.frm == null) {
			return;
		}
		// One entry per trigger record, numbered from 1 to match the 1-based codes sent by Modify
		// and Delete.
		for (short i = 1; i <= ((Edas24IPIO.TRIGGER_AUTO) this.frm.body).trig.length; i++) {
			this.listTrigger.add("Trigger " + i);
		}
	}

	/**
	 * Called after VolEnableGUI; it disables the four controls that Voltage leaves unused, none of
	 * which VolEnableGUI enables.
	 */
	public void VolDisableGUI() {
		this.choiceDetectLevel.setEnabled(false);
		this.choiceFilter.setEnabled(false);
		this.txtFieLonWin.setEnabled(false);
		this.txtFieValiValu.setEnabled(false);
	}

	public void VolEnableGUI() {
		this.choiceDetectCh.setEnabled(true);
		this.txtFieShoWin.setEnabled(true);
		this.txtFieValWin.setEnabled(true);
		this.txtFieTrigValu.setEnabled(true);
		this.txtFieEndWin.setEnabled(true);
		this.txtFieMaxLen.setEnabled(true);
		this.txtFieEndValu.setEnabled(true);
	}

	/**
	 * Voltage reuses the same fields for a detection window, a detection ratio, and validation and
	 * end values in gal.
	 */
	public void VolChangeLabelGUI() {
		this.labelShWinLen.setText("DetWin(Sec)");
		this.labelValWinLen.setText("DetRatio(%)");
		this.labelValiValue.setText("ValValu(gal)");
		this.labelEndValue.setText("EndValu(gal)");
	}

	public void StaLtaChangeLabelGUI() {
		this.labelShWinLen.setText("ShoWin(Sec)");
		this.labelValWinLen.setText("ValWin(Sec)");
		this.labelValiValue.setText("ValValu(db)");
		this.labelEndValue.setText("EndValu(db)");
	}

	/**
	 * Disables every control except the detect level, which StaLtaEnableGUI enables.
	 */
	public void StaLtaDisableGUI() {
		this.choiceFilter.setEnabled(false);
		this.choiceDetectCh.setEnabled(false);
		this.txtFieLonWin.setEnabled(false);
		this.txtFieShoWin.setEnabled(false);
		this.txtFieValWin.setEnabled(false);
		this.txtFieTrigValu.setEnabled(false);
		this.txtFieEndWin.setEnabled(false);
		this.txtFieValiValu.setEnabled(false);
		this.txtFieMaxLen.setEnabled(false);
		this.txtFieEndValu.setEnabled(false);
	}

	public void StaLtaEnableGUI() {
		this.choiceDetectLevel.setEnabled(true);
	}

	/**
	 * Called for User-Defined; a later method change narrows the enabled controls again through
	 * that method's Enable/Disable pair.
	 */
	public void UserDefinedEnableGUI() {
		this.choiceDetectLevel.setEnabled(true);
		this.choiceFilter.setEnabled(true);
		this.choiceDetectCh.setEnabled(true);
		this.txtFieLonWin.setEnabled(true);
		this.txtFieShoWin.setEnabled(true);
		this.txtFieValWin.setEnabled(true);
		this.txtFieTrigValu.setEnabled(true);
		this.txtFieEndWin.setEnabled(true);
		this.txtFieValiValu.setEnabled(true);
		this.txtFieMaxLen.setEnabled(true);
		this.txtFieEndValu.setEnabled(true);
	}

	/**
	 * Receives 99 from Add, the 1-based list position from Modify, and the negation of that
	 * position from Delete.
	 */
	public void toMode(short trigflag) {
		Controler.edas24Client.getEdas24IPIO();
	}

	// Dispose the dialog when the window is closed
	@Override
	protected void processWindowEvent(WindowEvent windowEvent) {
		if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
		}
		super.processWindowEvent(windowEvent);
	}

	public void jButtonAdd_actionPerformed(ActionEvent e) {
		// subsequent operator
		this.toMode((short) 99);
		this.dispose();
	}

	public void jButtonModify_actionPerformed(ActionEvent e) {
		// subsequent operator
		this.toMode((short) (this.listTrigger.getSelectedIndex() + 1));
		this.dispose();
	}

	public void jButtonDelete_actionPerformed(ActionEvent e) {
		// subsequent operator
		this.toMode((short) -(this.listTrigger.getSelectedIndex() + 1));
		this.dispose();
	}

	public void jButtonCancel_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	public void listTrigger_itemStateChanged(ItemEvent ie) {
		// The list index equals the record index, because toListGUI adds entries in info.trig
		// order.
		this.toGUI(this.listTrigger.getSelectedIndex());
	}

	public void trigMeth_itemStateChanged(ItemEvent ie) {
		// Applies the same control and label calls as toGUI, but leaves the field values and
		// trigSensitivity unchanged.
		switch (this.choiceTrigMeth.getSelectedIndex()) {
		case 0: // Voltage
			// vol change label
			this.VolChangeLabelGUI();

			// vol enable
			this.VolEnableGUI();
			// vol disable
			this.VolDisableGUI();
			break;
		case 1: // Sta/Lta
			// sta/lta enable
			this.StaLtaEnableGUI();
			// sta/lta disable
			this.StaLtaDisableGUI();
			// sta/lta change label
			this.StaLtaChangeLabelGUI();
			break;
		default:
			break;
		}
	}

	public void detectLevel_itemStateChanged(ItemEvent ie) {
		// Writes preset thresholds and then windows, in the seconds shown to the user rather than
		// the stored tenths, and leaves trigSensitivity unchanged. User-Defined enables every
		// control and keeps the current thresholds.
		switch (this.choiceDetectLevel.getSelectedIndex()) {
		case 0: // Local-VeryHighSen
			this.txtFieTrigValu.setText("3");
			this.txtFieValiValu.setText("2");
			this.txtFieEndValu.setText("1");
			break;
		case 1: // Local-HigSensitive
			this.txtFieTrigValu.setText("6");
			this.txtFieValiValu.setText("4");
			this.txtFieEndValu.setText("3");
			break;
		case 2: // Local-Sensitive
			this.txtFieTrigValu.setText("9");
			this.txtFieValiValu.setText("6");
			this.txtFieEndValu.setText("4");
			break;
		case 3: // Local-LowSensitive
			this.txtFieTrigValu.setText("12");
			this.txtFieValiValu.setText("8");
			this.txtFieEndValu.setText("6");
			break;
		case 4: // Local-VeryLowSen
			this.txtFieTrigValu.setText("15");
			this.txtFieValiValu.setText("10");
			this.txtFieEndValu.setText("5");
			break;
		case 5: // Far-VeryHighSen
			this.txtFieTrigValu.setText("3");
			this.txtFieValiValu.setText("2");
			this.txtFieEndValu.setText("1");
			break;
		case 6: // Far-HigSensitive
			this.txtFieTrigValu.setText("6");
			this.txtFieValiValu.setText("4");
			this.txtFieEndValu.setText("2");
			break;
		case 7: // Far-Sensitive
			this.txtFieTrigValu.setText("9");
			this.txtFieValiValu.setText("6");
			this.txtFieEndValu.setText("3");
			break;
		case 8: // Far-LowSensitive
			this.txtFieTrigValu.setText("12");
			this.txtFieValiValu.setText("9");
			this.txtFieEndValu.setText("6");
			break;
		case 9: // Far-VeryLowSen
			this.txtFieTrigValu.setText("15");
			this.txtFieValiValu.setText("12");
			this.txtFieEndValu.setText("9");
			break;
		case 10: // User-Defined
			this.UserDefinedEnableGUI();
			break;
		default:
			break;
		}
		// Indexes 0 to 4 get the local windows, and every higher index gets the far windows,
		// User-Defined included.
		if (this.choiceDetectLevel.getSelectedIndex() <= 4) {
			this.txtFieLonWin.setText("60"); // 60Sec
			this.txtFieShoWin.setText("1.5"); // 1.5Sec
			this.txtFieValWin.setText("5"); // 5Sec
			this.txtFieEndWin.setText("15");// 15Sec
			this.txtFieMaxLen.setText("600");// 10Min
		} else {
			this.txtFieLonWin.setText("120"); // 120Sec
			this.txtFieShoWin.setText("5"); // 5Sec
			this.txtFieValWin.setText("15"); // 15Sec
			this.txtFieEndWin.setText("60");// 60Sec
			this.txtFieMaxLen.setText("5400");// 90Min
		}
	}

	public void TriggerAutoParam_itemStateChanged(ItemEvent ie) {
		CardLayout cl = (CardLayout) (this.panel1.getLayout());
		// The selected cardChoice string is used as the card name, so it must match a name given
		// to panel1.add in jbInit.
		cl.show(this.panel1, (String) ie.getItem());

	}

}
