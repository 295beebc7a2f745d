/*
 * Owns one abbreviation set and a list of stations, saving and deleting them together with itself,
 * and records when it was saved and when it stopped applying.
 */
package cn.org.ralrivel.jopens.entity;

import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

/**
 * SEED配置：缩写字典与台站列表。The open configuration is the one without an end time.
 */
@Entity
public class SeedConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	private Timestamp saveTime;

	private Timestamp endTime;

	/**
	 * Starts as an empty Abbreviation, so a new configuration has one to fill, and the cascade
	 * persists it along with the configuration.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "abbreviation_id", nullable = true)
	private Abbreviation abbreviation = new Abbreviation();

	/**
	 * The foreign key SeedConfig_id sits in Station's table; the lazy list loads on first access,
	 * which needs an open persistence context.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "SeedConfig_id", nullable = true)
	private List<Station> station = new ArrayList<Station>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Timestamp getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public Abbreviation getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(Abbreviation abbreviation) {
		this.abbreviation = abbreviation;
	}

	/**
	 * The live list is returned, so adding to it changes what gets saved.
	 */
	public List<Station> getStation() {
		return station;
	}

	public void setStation(List<Station> station) {
		this.station = station;
	}
}
