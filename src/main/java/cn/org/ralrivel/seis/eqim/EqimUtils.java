/*
 * Converts a located event into the EQIM object tree and moves that tree to and from XML. Each
 * buildEqimLocation overload creates a new EqimLocation and attaches a fixed three-layer Model, a
 * Network with Station entries, a Catalog and a Phase array. One overload copies values from a
 * catalog entity plus optional event data, the other from a SourceParam plus the locating input.
 * readEqimLocation and writeEqimLocation load the mapping.xml resource beside EqimLocation on
 * every call and pass it to Castor. Castor errors are logged rather than thrown and are reported
 * as null or false.
 */
package cn.org.ralrivel.seis.eqim;

import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.InputInfoForLoc;
import cn.org.ralrivel.seis.location.StnLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class EqimUtils {
 	/**
 	 * Messages are logged under the EqimLocation class's category.
 	 */
 	static Logger logger = Logger.getLogger(EqimLocation.class);
    /**
     * Shared by every method below: all origin, save and phase times come out in this form, e.g.
     * 20040322024621.000.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS");

	/**
	 * Builds the message from catalog entity c, which must not be null. evt may be null, and then
	 * the network gets no station array. The model is fixed and is not taken from c.
	 */
	public static EqimLocation buildEqimLocation(String networkId,
			String networkName, EvtData evt,
			cn.org.ralrivel.jopens.entity.Catalog c) {

		EqimLocation eqimLocation = new EqimLocation();

		Model model = new Model();
		model.setNet(networkId);
		model.setCataId(c.getId());

		// Three layers with thicknesses 15, 18 and 0 and velp 6.0, 6.5 and 8. The SourceParam
		// overload repeats the same values, so any change must be made in both places.
		Layer[] layers = new Layer[3];
		layers[0] = new Layer();
		layers[0].setThickness(15);
		layers[0].setVelp(6.0);

		layers[1] = new Layer();
		layers[1].setThickness(18);
		layers[1].setVelp(6.5);

		layers[2] = new Layer();
		layers[2].setThickness(0);
		layers[2].setVelp(8);

		model.setLayer(layers);
		model.setLayerNum(layers.length);

		// 33 equals the sum of the two finite layer thicknesses, 15 + 18.
		model.setCrust(33);

		model.setVelpDivVels(1.71);

		eqimLocation.setModel(model);

		Network network = new Network();
		network.setCode(networkId);
		network.setCname(networkName);
		network.setSname(networkName);
		eqimLocation.setNetwork(network);

		// One Station for each net/station pair that evt reports, in the order evt gives them.
		if (evt != null) {
			String[] ns = evt.getAllNetStation();

			Station[] station = new Station[ns.length];
			for (int i = 0; i < station.length; i++) {
				station[i] = new Station();

				// entries are "net/station"
				int idx = ns[i].indexOf('/');
				// Each entry must contain '/'. For "GD/SHT", idx is 2, which gives net "GD" and
				// station "SHT"; without a '/', idx is -1 and substring throws.
				int[] chn = evt.getChanOrder(ns[i].substring(0, idx), ns[i]
						.substring(idx + 1));
				// Only the first channel index for the pair is used, so net, code and position all
				// come from that one channel. An empty channel array would throw here.
				int ch = chn[0];

				station[i].setNet(evt.getNetworkCode(ch));
				station[i].setCode(evt.getStationCode(ch));
				station[i].setLat(evt.getStationLocation(ch).getLatitude());
				station[i].setLon(evt.getStationLocation(ch).getLongtitude());
				station[i].setElev(evt.getStationLocation(ch).getAltitude());
			}

			network.setStation(station);
		}

		Catalog catalog = new Catalog();
		catalog.setCataId(c.getId());
		// Without event info, the catalog id also serves as the event id.
		if (c.getEventInfo() != null) {
			catalog.setEventId(c.getEventInfo().getEventId());
		} else {
			catalog.setEventId(c.getId());
		}
		catalog.setProgram(c.getLocProgram());

		catalog.setSaveTime(sdf.format(c.getSaveTime()));
		catalog.setEqType(c.getEqType());

		// getOriginTimeFrac() divided by 10000 is added to the origin time as milliseconds; for
		// example, a fraction of 5,000,000 adds 500 ms before formatting.
		catalog.setOtime(sdf.format(new Date(c.getOriginTime().getTime()
				+ c.getOriginTimeFrac() / 10000)));

		catalog.setLat(c.getLat());
		catalog.setLon(c.getLon());
		catalog.setDepth(c.getDepth());

		// The entity's single magnitude goes into both ms and m, and ml stays 0.
		catalog.setMs(c.getM());
		catalog.setM(c.getM());

		catalog.setRms(c.getRms());

		catalog.setUsedPha(c.getLocPha());
		catalog.setUsedStn(c.getLocStn());

		catalog.setEpicId(c.getEpicId());

		catalog.setSourceId(c.getSourceId());

		eqimLocation.setCatalog(catalog);

		// The array length comes from c.getPhases().size(), and n advances once per element, so
		// the array is filled in iteration order with no gaps.
		int size = c.getPhases().size();
		Phase[] phase = new Phase[size];
		int n = 0;
		for(cn.org.ralrivel.jopens.entity.Phase ph:c.getPhases()){
			phase[n] = new Phase();

			phase[n].setCataId(c.getId());
			phase[n].setNet(ph.getChannelLocator().getNetCode());
			phase[n].setStaCode(ph.getChannelLocator().getStationCode());
			// locId, ampType and ampUnit are fixed values here and are not read from the phase
			// entity.
			phase[n].setLocId("00");
			phase[n].setChanCode(ph.getChannelLocator().getChanCode());

			phase[n].setPhaseName(ph.getPhaseName());
			phase[n].setPhaseTime(sdf.format(ph.getPhaseTime()));

			phase[n].setAmp(ph.getAmp());
			phase[n].setPeriod(ph.getPeriod());
			phase[n].setAmpType("full");
			phase[n].setAmpUnit("um/s");
			n++;
		}
		eqimLocation.setPhase(phase);

		return eqimLocation;
	}

	/**
	 * Builds the same message from a SourceParam and the locating input. Both must be non-null,
	 * and stations and phases come only from inputInfoForLoc.
	 */
	public static EqimLocation buildEqimLocation(String networkId,
			String networkName, InputInfoForLoc inputInfoForLoc,
			SourceParam source) {

		EqimLocation eqimLocation = new EqimLocation();

		Model model = new Model();
		model.setNet(networkId);
		model.setCataId(source.getCataId());

		Layer[] layers = new Layer[3];
		layers[0] = new Layer();
		layers[0].setThickness(15);
		layers[0].setVelp(6.0);

		layers[1] = new Layer();
		layers[1].setThickness(18);
		layers[1].setVelp(6.5);

		layers[2] = new Layer();
		layers[2].setThickness(0);
		layers[2].setVelp(8);

		model.setLayer(layers);
		model.setLayerNum(layers.length);

		model.setCrust(33);

		model.setVelpDivVels(1.71);

		eqimLocation.setModel(model);

		Network network = new Network();
		network.setCode(networkId);
		network.setCname(networkName);
		network.setSname(networkName);

		// Stations built here get a code and a position only, so net keeps the Station default of
		// an empty string.
		StnLocation[] stnLocation = inputInfoForLoc.getStnLocations();
		Station[] station = new Station[stnLocation.length];
		for (int i = 0; i < stnLocation.length; i++) {
			station[i] = new Station();

			station[i].setCode(stnLocation[i].getSta());
			station[i].setLat(stnLocation[i].getLat());
			station[i].setLon(stnLocation[i].getLon());
			station[i].setElev(stnLocation[i].getAlt());
		}

		network.setStation(station);

		eqimLocation.setNetwork(network);

		Catalog catalog = new Catalog();
		catalog.setCataId(source.getCataId());

		catalog.setEventId(source.getEventId());

		catalog.setProgram(source.locProgram);
		catalog.setSaveTime(sdf.format(source.saveTime));

		// The event type is a fixed Chinese-text value and is not taken from source.
		catalog.setEqType("地震");

		catalog.setOtime(sdf.format(source.originTime));

		catalog.setLat(source.lat);
		catalog.setLon(source.lon);
		catalog.setDepth(source.depth);

		// A NaN magnitude is skipped, which leaves the Catalog field at 0 rather than NaN.
		if (!Double.isNaN(source.ml))
			catalog.setMl(source.ml);

		if (!Double.isNaN(source.ms))
			catalog.setMs(source.ms);

		if (!Double.isNaN(source.getM()))
			catalog.setM(source.getM());

		catalog.setRms(source.rms);

		catalog.setUsedPha(source.locPha);
		catalog.setUsedStn(source.locStn);

		catalog.setEpicId(source.epicId);

		catalog.setSourceId(source.sourceId);

		eqimLocation.setCatalog(catalog);

		Vector[] stnPhases = inputInfoForLoc.getStnPhases();
		// The phase array is sized by getLocPhaSum(), so that sum must equal the total size of all
		// stnPhases vectors. A larger total overruns the array, and a smaller one leaves null
		// entries at its end.
		int locPha = inputInfoForLoc.getLocPhaSum();

		Phase[] phase = new Phase[locPha];
		int n = 0;
		for (int i = 0; i < stnPhases.length; i++) {
			int size = stnPhases[i].size();
			for (int j = 0; j < size; j++) {
				phase[n] = new Phase();
				// The vectors are raw, so each element is cast, and any other element type throws
				// ClassCastException.
				cn.org.ralrivel.seis.Phase ph = (cn.org.ralrivel.seis.Phase) stnPhases[i]
						.get(j);

				// Unlike the entity overload, this takes the catalog id from each phase rather
				// than from source.
				phase[n].setCataId(ph.getCataId());
				phase[n].setNet(ph.getNetCode());
				phase[n].setStaCode(ph.getStationCode());
				phase[n].setLocId("00");
				phase[n].setChanCode(ph.getChanCode());

				phase[n].setPhaseName(ph.getPhaseName());
				phase[n].setPhaseTime(sdf.format(ph.getPhaseTime()));

				phase[n].setAmp(ph.getAmp());
				phase[n].setPeriod(ph.getPeriod());
				phase[n].setAmpType("full");
				phase[n].setAmpUnit("um/s");

				n++;
			}
		}

		eqimLocation.setPhase(phase);

		return eqimLocation;
	}

	/**
	 * Reads an EqimLocation from XML using the Castor mapping.
	 * 
	 * @throws IOException
	 */
	public static EqimLocation readEqimLocation(InputStream reader)
			throws IOException {
		// Stays null when Castor reports a validation, marshalling or mapping error, which is only
		// logged, so callers must check for null. An IOException still propagates.
		EqimLocation eqimLocation = null;
		try {
			Mapping mapping = new Mapping();
			// The mapping is loaded from the classpath next to EqimLocation on each call.
			mapping.loadMapping(EqimLocation.class.getResource("mapping.xml"));

			Unmarshaller unmarshaller = new Unmarshaller(EqimLocation.class);
			unmarshaller.setMapping(mapping);
			eqimLocation = (EqimLocation) unmarshaller.unmarshal(new InputSource(
					reader));
			// The stream is closed only after a successful unmarshal; after one of the caught
			// exceptions it is left open for the caller.
			reader.close();
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
		} catch (MappingException mEx) {
			logger.warn(mEx.getMessage(), mEx);
		}

		return eqimLocation;
	}


	/**
	 * Writes an EqimLocation as UTF-8 XML using the Castor mapping.
	 * 
	 * @throws IOException
	 */
	public static boolean writeEqimLocation(OutputStream writer,
			EqimLocation eqimLocation) throws IOException {
		// True only when marshalling finished. Castor validation, marshalling or mapping errors
		// are logged and give false, while an IOException propagates.
		boolean ret;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping(EqimLocation.class.getResource("mapping.xml"));

			String encoding = "UTF-8";
			// This writer wraps the caller's stream and is not closed here.
			OutputStreamWriter osw = new OutputStreamWriter(writer, encoding);
			Marshaller marshaller = new Marshaller(osw);
			marshaller.setEncoding(encoding);
			marshaller.setMapping(mapping);
			// The output carries no namespace declarations and no xsi:type attributes.
			marshaller.setSuppressNamespaces(true);
			marshaller.setSuppressXSIType(true);
			marshaller.marshal(eqimLocation);

			ret = true;
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
			ret = false;
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
			ret = false;
		} catch (MappingException mEx) {
			mEx.printStackTrace();
			logger.warn(mEx.getMessage(), mEx);
			ret = false;
		}

		return ret;
	}
}
