/*
 * Spring JPA integration test for LostWaveformServiceDAO. The test context is loaded from the
 * jopens-spring.xml file on the classpath, and the DAO is injected through the setter. Before each
 * test, onSetUpInTransaction saves four LostWaveform rows inside the test's transaction, which
 * AbstractJpaTests rolls back afterwards. testFindById then looks up id 1 and compares its
 * duration with the value captured during setup.
 */
package cn.org.ralrivel.jopens.entity;

import cn.org.ralrivel.jopens.service.LostWaveformServiceDAO;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.springframework.test.jpa.AbstractJpaTests;

/**
 * test service DAO of <em>lost</em> waveform segment
 * 
 */
public class TestLostServiceDAO extends AbstractJpaTests {

	private LostWaveformServiceDAO lostWaveformServiceDAO = null;

	/**
	 * AbstractJpaTests autowires by type, so the bean is matched by the parameter type and the
	 * setter's name plays no part.
	 */
	public void setEmployeeService(LostWaveformServiceDAO lostServiceDAO) {
		this.lostWaveformServiceDAO = lostServiceDAO;
	}

	@Override
	protected String[] getConfigLocations() {
		return new String[] { "classpath:/cn/org/ralrivel/jopens/service/jopens-spring.xml" };
	}
	/**
	 * Stays -1 until setup runs, then holds lost1's duration, not an id.
	 */
	private double firstIdLost = -1;
    protected void onSetUpInTransaction() throws Exception {
        // Parsing in UTC makes the stored instants independent of the machine's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));  
    	LostWaveform lost1 = new LostWaveform(1L, "GD", "SHT", "00", "BHZ", new Date(sdf.parse("2006-01-01 00:00:00").getTime()), 0, (float)3.02f);
        LostWaveform lost2 = new LostWaveform(2L, "GD", "SHT", "00", "BHZ", new Date(sdf.parse("2006-01-01 10:00:00").getTime()), 0, (float)40);
        LostWaveform lost3 = new LostWaveform(3L, "GD", "SHT", "00", "BHZ", new Date(sdf.parse("2006-01-02 09:10:10").getTime()), 0, (float)40);
        // Lenient parsing accepts the seconds field 100 and rolls it into the minute, so this time
        // becomes 10:01:40.
        LostWaveform lost4 = new LostWaveform(4L, "GD", "MEZ", "00", "SHZ", new Date(sdf.parse("2006-02-02 10:00:100").getTime()), 0, (float)40.5f);
        lostWaveformServiceDAO.save(lost1);
        lostWaveformServiceDAO.save(lost2);
        lostWaveformServiceDAO.save(lost3);
        lostWaveformServiceDAO.save(lost4);
        // Captured after saving, so testFindById compares against whatever value lost1 holds once
        // it has been persisted.
        firstIdLost = lost1.getDuraSecs();
    }

	public void testFindById() {

		LostWaveform emp = lostWaveformServiceDAO.findById(1L);
		assertNotNull(emp);
		// Passes only if the row found for id 1 carries the same duration as lost1.
		assertEquals(firstIdLost, emp.getDuraSecs());
	}

}
