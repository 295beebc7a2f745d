/*
 * Holds one phase reading for a station component and can sort it by arrival time. Name, time and
 * fraction are either stored as given or, once a Phase is attached, refreshed from that Phase on
 * each getter call. The full time joins the second-resolution time with the fraction, and
 * compareTo uses that value. The main method sorts four sample readings with an array and again
 * with a list.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Phase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 即Phase子类，用于存放同一NETWORK, StationCode不同组件，相同时刻的震相
 *
 */
public class PhaseChild implements Comparable {
	/**
	 * When this is non-null it overrides the stored name, time and fraction, which act as
	 * fallbacks only for the constructor without a Phase.
	 */
	private Phase phase;
	
	/**
	 * 震相名
	 */
	private String phaseName;

	/**
	 * 震相到时
	 */
	private Date phaseTime;

	/**
	 * 震相到时小数位
	 */	
	private int phaseTimeFrac;
	/**
	 *包含毫秒数的时间
	 */
	private Date phaseFullTime;
	
	public PhaseChild(Phase phase) {
		this.phase = phase;
	}

	public PhaseChild(String phaseName, Date phaseTime, int phaseTimeFrac,Phase phase) {
		this.phaseName = phaseName;
		this.phaseTime = phaseTime;
		this.phaseTimeFrac = phaseTimeFrac;
		this.phase=phase;
	}

	/**
	 * 不包含Phase对象的构造函数
	 * @param phaseName
	 * @param phaseTime
	 * @param phaseTimeFrac
	 */
	public PhaseChild(String phaseName, Date phaseTime, int phaseTimeFrac) {
		this.phaseName = phaseName;
		this.phaseTime = phaseTime;
		this.phaseTimeFrac = phaseTimeFrac;
	}

	public Phase getPhase() {
		return phase;
	}

	public void setPhase(Phase phase) {
		this.phase = phase;
	}

	public String getPhaseName() {
		// The cached field is overwritten from the attached Phase, so a value given to
		// setPhaseName is lost while a Phase is set.
		if (phase != null) {
			phaseName = phase.getPhaseName();
		}

		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public Date getPhaseTime() {
		if (phase != null) {
			phaseTime = phase.getPhaseTime();
		}

		return phaseTime;
	}

	public void setPhaseTime(Date phaseTime) {
		this.phaseTime = phaseTime;
	}

	public int getPhaseTimeFrac() {
		if (phase != null) {
			phaseTimeFrac = phase.getPhaseTimeFrac();
		}
	
		return phaseTimeFrac;
	}

	public void setPhaseTimeFrac(int phaseTimeFrac) {
		this.phaseTimeFrac = phaseTimeFrac;
	}

	public Date getPhaseFullTime() {
		// The time is cut to whole seconds and the fraction is added as tenths of a millisecond,
		// e.g. 00:02:23 with fraction 1457 gives 00:02:23.146, since round(145.7)=146.
		phaseFullTime = new Date((getPhaseTime().getTime() / 1000) * 1000 + (int) Math
				.round(getPhaseTimeFrac() / 10.0));
		return phaseFullTime;
	}
	
	/**
	 * 相同台网编码，台站编码中，组件相同的数据,可排序
	 */
	public int compareTo(Object o) {
		Date date1 = new Date(
				(this.getPhaseTime().getTime() / 1000) * 1000 + (int) Math
						.round(this.getPhaseTimeFrac()
								/ 10.0));

		Date date2 = new Date(
				(((PhaseChild) o).getPhaseTime().getTime() / 1000) * 1000 + (int) Math
						.round(((PhaseChild) o).getPhaseTimeFrac()
								/ 10.0));
			// A negative result puts this reading earlier. Sg at 44.348 s compared with SMN at
			// 45.235 s gives -887, so Sg sorts first.
			return (int)(date1.getTime() - date2.getTime());
		
	}

	public static void main(String[] args) throws ParseException {
		SimpleDateFormat timeFt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat fullTimeFt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//---用于传入时间的显示
		PhaseChild[] phaseChildren = new PhaseChild[4];
		phaseChildren[0] = new PhaseChild("Pg", timeFt
				.parse("2009-01-01 00:02:23"), 1457);
		phaseChildren[1] = new PhaseChild("Sg", timeFt
				.parse("2009-01-01 00:02:44"), 3483);
		phaseChildren[2] = new PhaseChild("SMN", timeFt
				.parse("2009-01-01 00:02:45"), 2353);
		phaseChildren[3] = new PhaseChild("SME", timeFt
				.parse("2009-01-01 00:02:46"), 234);

		// The sort gives Pg, Sg, SMN, SME. SME's fraction 234 becomes 23 ms, at 00:02:46.023.
		Arrays.sort(phaseChildren);

		for (int i = 0; i != phaseChildren.length; i++) {
			PhaseChild phaseChild = phaseChildren[i];
			System.out.println(phaseChild.getPhaseName() + " "
					+ fullTimeFt.format(phaseChild.getPhaseFullTime()));
		}
		System.out.println("**** collection sort ****");
		List<PhaseChild> phaseChildren1 = new ArrayList<PhaseChild>();
		phaseChildren1.add(new PhaseChild("Pg", timeFt
				.parse("2009-01-01 00:02:23"), 1457));
		phaseChildren1.add(new PhaseChild("SMN", timeFt
				.parse("2009-01-01 00:02:45"), 2353));
		phaseChildren1.add(new PhaseChild("SME", timeFt
				.parse("2009-01-01 00:02:46"), 234));
		phaseChildren1.add(new PhaseChild("Sg", timeFt
				.parse("2009-01-01 00:02:44"), 3483));

		// The list was filled in a different order, but the sort gives the same order as the array
		// sort above.
		Collections.sort(phaseChildren1);

		for (int i = 0; i != phaseChildren1.size(); i++) {
			PhaseChild phaseChild = phaseChildren1.get(i);
			System.out.println(phaseChild.getPhaseName() + " "
					+ fullTimeFt.format(phaseChild.getPhaseFullTime()));
		}

	}

}
