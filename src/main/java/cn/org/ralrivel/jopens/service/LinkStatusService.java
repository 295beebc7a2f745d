/*
 * Contract for storing LinkStatus records and reading them back by id or by a time interval.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LinkStatus;

import java.util.Date;
import java.util.List;

public interface LinkStatusService {
    public LinkStatus findById(long id);

    public LinkStatus save(LinkStatus linkStatus);

    public List<LinkStatus> findByInterval(Date start, Date end);
}
