package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;

import java.util.Date;
import java.util.List;

/**
 * 目录操作
 */
public interface UniCatalogService {

	/**
	 * 查询指定时间段内 GD、FJ、HN、HI、JX、GX 台网 Auto_flag 为 C 的目录,按发震时间排序
	 * 
	 * @param starttime 开始时间
	 * @param endtime 结束时间
	 * @return 目录列表
	 */
	List<Catalog> findCatalogByParams(Date starttime, Date endtime);

	/**
	 * 获得广东目录
	 * 
	 * @param beginDate 开始时间
	 * @param stopDate 结束时间
	 * @return 目录列表
	 */
	List<Catalog> getGDCataList(Date beginDate, Date stopDate);
}
