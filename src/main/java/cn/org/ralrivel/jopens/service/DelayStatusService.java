/*
 * Declares lookup by id, saving, and time-window search over DelayStatus records, implemented by
 * DelayStatusServiceBean.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.DelayStatus;

import java.util.Date;
import java.util.List;

public interface DelayStatusService {
    DelayStatus findById(long id);

    DelayStatus save(DelayStatus delayStatus);

    List<DelayStatus> findByInterval(Date start, Date end);
}
