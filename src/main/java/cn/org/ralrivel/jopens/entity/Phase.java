/*
 * Persists one seismic phase reading in a single table shared by all Phase subclasses, which are
 * told apart by the one-character Auto_flag column. The constructor runs fillDefaultValue, so
 * unset float measurements read -99999, two flag strings read a single space and references stay
 * null until a caller fills them. Each phase may point to a Catalog, a MagType and a Pick, and
 * embeds a ChannelLocator. compareTo orders phases by distance, then by arrival time.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 地震震相实体类
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "Auto_flag", length = 1, discriminatorType = DiscriminatorType.STRING)
public class Phase implements Serializable, Comparable {
	private static final long serialVersionUID = 732800459286220349L;
	public static final int AT = 0;
	public static final int MA = 1;
	public static final int FM = 2;

	public static final int SINGLE_AMP = 0;
	public static final int DOUBLE_AMP = 1;

	public static final String ARTI_NONE = "";// 无人工干预
	public static final String I = "I"; // inserted(插入震相)
	public static final String E = "E"; // deleted(删除震相)
	public static final String BRACKET = "("; // derived(推导震相)

	public static final String SIGN_NONE = ""; // 无标志
	public static final String C = "C"; // 压缩
	public static final String D = "D"; // 稀释
	public static final String U = "U";
	public static final String R = "R";

	/**
	 * Left at 0 by fillDefaultValue until the provider assigns a value on persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	/**
	 * Many phases may share one Catalog through Catalog_id. No cascade is set, so the Catalog must
	 * already be managed when a Phase is persisted.
	 */
	@ManyToOne
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	/**
	 * Its columns are stored inline in the phase row. It is null after construction.
	 */
	@Embedded
	private ChannelLocator channelLocator;
	@Column(name = "Rec_type", length = 10)
	private String recType;// 记录类型

	@Column(name = "Phase_name", length = 12)
	private String phaseName;// 震相名称

	/**
	 * 震相类型
	 */
	@Column(name = "Phase_type", length = 6)
	private String phaseType;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Phase_time")
	private Date phaseTime;// 震相到时
	/**
	 * Defaults to 0. compareTo ignores it, so two phases at equal distance with equal phaseTime
	 * compare as 0 even if this part differs.
	 */
	@Column(name = "Phase_time_frac")
	private int phaseTimeFrac;// 震相到时的小数部分

	@Column(name = "Amp")
	private float amp;// 震相幅度
	@Column(name = "Amp_type", length = 10)
	private String ampType;// 震相幅度类型
	@Column(name = "Period")
	// 震相周期 默认：-99999
	private float period;
	// 震相可靠性标示
	@Column(name = "Weight")
	private int weight;
	/**
	 * Like wsign, set to a single space rather than null by fillDefaultValue.
	 */
	@Column(name = "Clarity", length = 1)
	private String clarity;// 识别清楚否
	// 初动方向标示
	@Column(name = "Wsign", length = 1)
	private String wsign;

	@Column(name = "Resi")
	private float resi;// 残差(到时)

	/**
	 * Only MERGE cascades, so merging a Phase also merges its MagType, but persisting a Phase does
	 * not persist a new MagType. The join column may be null. Both getMagType/setMagType and
	 * getMagtypeDic/setMagtypeDic use this one field.
	 */
	@OneToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "Mag_name", nullable = true)
	private MagType magType;

	@Column(name = "Mag_val")
	private float magVal;// 震级值

	@Column(name = "Distance")
	private float distance;// 震中距

	@Column(name = "Azi")
	private float azimuth;// 方位角

	@Column(name = "S_P")
	private float sp;// S、P震相的时间差

	/**
	 * As with magType, only MERGE cascades to the linked Pick, whose String id fills Pick_id.
	 */
	@OneToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "Pick_id", nullable = true)
	private Pick pick;

	/**
	 * Subclasses built through their implicit constructors reach this through super(), so they get
	 * the same sentinel values.
	 */
	public Phase() {
		fillDefaultValue();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getSp() {
		return sp;
	}

	public void setSp(float sP) {
		sp = sP;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(float azi) {
		azimuth = azi;
	}

	public String getClarity() {
		return clarity;
	}

	public void setClarity(String clarity) {
		this.clarity = clarity;
	}

	public float getMagVal() {
		return magVal;
	}

	public void setMagVal(float magVal) {
		this.magVal = magVal;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getWsign() {
		return wsign;
	}

	public void setWsign(String wsign) {
		this.wsign = wsign;
	}

	public float getPeriod() {
		return period;
	}

	public void setPeriod(float period) {
		this.period = period;
	}

	public String getRecType() {
		return recType;
	}

	public void setRecType(String recType) {
		this.recType = recType;
	}

	public String getAmpType() {
		return ampType;
	}

	public void setAmpType(String ampType) {
		this.ampType = ampType;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public Date getPhaseTime() {
		return phaseTime;
	}

	public void setPhaseTime(Date phaseTime) {
		this.phaseTime = phaseTime;
	}

	public int getPhaseTimeFrac() {
		return phaseTimeFrac;
	}

	public void setPhaseTimeFrac(int phaseTimeFrac) {
		this.phaseTimeFrac = phaseTimeFrac;
	}

	public float getAmp() {
		return amp;
	}

	public void setAmp(float amp) {
		this.amp = amp;
	}

	public float getResi() {
		return resi;
	}

	public void setResi(float resi) {
		this.resi = resi;
	}

	/**
	 * Alias of getMagType, reading the same magType field.
	 */
	public MagType getMagtypeDic() {
		return magType;
	}

	public void setMagtypeDic(MagType magType) {
		this.magType = magType;
	}

	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

	public MagType getMagType() {
		return magType;
	}

	public void setMagType(MagType magType) {
		this.magType = magType;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public String getPhaseType() {
		return phaseType;
	}

	public void setPhaseType(String phaseType) {
		this.phaseType = phaseType;
	}

	/**
	 * Orders by distance ascending, and by phaseTime only when the distances are exactly equal.
	 * For example, distances 12.5 and 30.0 give -1. Two phases at 12.5 arriving at 10:00:01 and
	 * 10:00:03 give Date.compareTo's negative result. The argument must be a Phase or the cast
	 * throws ClassCastException, and both phaseTime values must be non-null when distances tie. An
	 * unfilled distance of -99999 sorts before any real distance.
	 */
	@Override
	public int compareTo(Object o) {
		Phase anPhase = (Phase) o;
		if (this.distance == anPhase.distance) {
			return phaseTime.compareTo(anPhase.phaseTime);
		}
		if (this.distance < anPhase.distance) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * Called only from the constructor, so every new Phase starts from these values.
	 */
	private void fillDefaultValue() {
		// The same sentinel goes to amp, azimuth, distance, magVal, period, resi and sp. The ints
		// weight and phaseTimeFrac get 0 instead.
		float dv = -99999;
		this.setAmp(dv);
		this.setAmpType(null);
		this.setAzimuth(dv);
		this.setCatalog(null);
		this.setChannelLocator(null);
		this.setClarity(" ");
		this.setDistance(dv);
		this.setId(0);
		// This call and the next both write the same magType field.
		this.setMagType(null);
		this.setMagtypeDic(null);
		this.setMagVal(dv);
		this.setPeriod(dv);
		this.setPhaseName(null);
		this.setPhaseTime(null);
		this.setPhaseTimeFrac(0);
		this.setPhaseType(null);
		this.setRecType(null);
		this.setResi(dv);
		this.setSp(dv);
		this.setWeight(0);
		this.setWsign(" ");
	}

	public Pick getPick() {
		return pick;
	}

	public void setPick(Pick pick) {
		this.pick = pick;
	}
}
