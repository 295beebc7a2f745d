/*
 * Concrete entity for event waveform segments, stored in the Waveform_event table. It adds an
 * optional many-to-one link to the EventInfo the segment belongs to.
 */
package cn.org.ralrivel.jopens.entity;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The waveform table for event waveform segment
 *
 */
@Entity
@Table(name = "Waveform_event")
public class WaveformEvent extends Waveform {
	private static final long serialVersionUID = 1750525370858688842L;
	public WaveformEvent(){}
	
	/**
	 * Nullable, and the record constructor leaves it null, so the caller sets the event once it is
	 * known.
	 */
	@ManyToOne
	@JoinColumn(name="Event_id", nullable=true)
	private EventInfo eventInfo;

	public WaveformEvent(GenericMiniSeedRecord gmsr){
		super(gmsr);
	}
	public EventInfo getEventInfo() {
		return eventInfo;
	}
	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}
}
