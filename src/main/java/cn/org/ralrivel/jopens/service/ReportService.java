/*
 * Declares report and export operations. The generate methods take a query condition and a file
 * name, return the document as bytes and may throw IOException. It also declares lookups for
 * catalogs, network info, stations, channels and instrument dictionaries.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.InstrDic;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface ReportService {
	public byte[] generatePdfCatalog(String title, String subTitle,
			String where, String fileName) throws IOException;

	/**
	 * Besides the arguments of generatePdfCatalog, this one takes a single catalog-type character.
	 */
	public byte[] generatePdfReport(String title, String subTitle,
			String where, String fileName, char cataType) throws IOException;

	public byte[] generateMonthCatalog(String where, String fileName)
			throws IOException;

	public byte[] generateWeekCatalog(String where, String fileName)
			throws IOException;

	public byte[] generateNewCatalog(String where, String fileName)
			throws IOException;

	public List<Catalog> findCatalog(String queryText);

	public NetworkInfo findNetworkInfo();

	public Station findStationById(long id);

	public Channel findChannelById(long id);

	public Collection<Station> findStaListByNetwork(String networkCode);

	public InstrDic findInstrDicById(long id);

	/**
	 * Unlike the generate methods, this returns nothing and picks the output form from exportType.
	 */
	public void write(String exportType, String where, String fileName)
			throws IOException;

}
