/*
 * Declares search and save operations for WaveformEvent; calling checkout, marked @Remove, ends
 * the bean instance.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.WaveformEvent;

import java.util.Date;
import java.util.List;

import javax.ejb.Remove;

/**
 * A search service for waveform.
 * 
 */
public interface WaveformService {

	WaveformEvent findById(long id);
 
	List findByInterval(Date beginDate, Date endDate);


	WaveformEvent save(WaveformEvent waveformEvent);
	

	@Remove
	void checkout();
}
