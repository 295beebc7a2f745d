/*
 * Times a single station upload: it builds a Spring application context from
 * JOPENS-service-test.xml, takes the stationSyncService bean and uploads station GD.CHZ.6.
 */
package cn.org.ralrivel.jopens.test;

import cn.org.ralrivel.jopens.service.StationSyncService;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class TestStationSyncService {

    static Logger logger = Logger.getLogger(TestStationSyncService.class);

    public static void main(String[] args) throws Exception {
        long ct = System.currentTimeMillis();
        ApplicationContext ctx = new FileSystemXmlApplicationContext("JOPENS-service-test.xml");
        StationSyncService service = (StationSyncService) ctx.getBean("stationSyncService");

        service.uploadStation("GD.CHZ.6");

        // Long division by 1000 truncates to whole seconds, so 1999 ms prints 1; the time includes
        // building the context.
        System.out.println("access time: " + (System.currentTimeMillis() - ct) / 1000L);
    }


}
