/*
 * Reads test.dataless and writes it to bytes to get the expected volume, then persists the
 * Dataless through the "jopens" persistence unit in one committed transaction. It loads the entity
 * with a second EntityManager and writes it again; both byte arrays must be equal. The second
 * manager has an empty persistence context, so find reads the entity from the database instead of
 * returning the object just persisted.
 */
package cn.org.ralrivel.jopens.entity;

import static org.junit.Assert.assertArrayEquals;

import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.io.ByteArrayOutputStream;
import java.io.PushbackInputStream;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;

/**
 * The persistence unit "jopens" builds its schema on the database of META-INF/persistence.xml
 * (MariaDB); a dataless volume stored there and loaded again writes the same SEED header.
 */
public class PersistenceUnitTest {

	@Test
	public void storedDatalessWritesTheSameVolume() throws Exception {
		Dataless d = new Dataless();
		// The pushback buffer of 4096 bytes lets the reader push back bytes it has read ahead.
		d.readSeedVolumeDataless(new PushbackInputStream(getClass().getResourceAsStream("/seed/test.dataless"), 4096));
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		d.writeSeedVolumeDataless(expected);

		EntityManagerFactory emf = Persistence.createEntityManagerFactory("jopens");
		try {
			EntityManager em = emf.createEntityManager();
			em.getTransaction().begin();
			em.persist(d);
			em.getTransaction().commit();
			em.close();

			// A new EntityManager, so the entity comes from the database and not from the first
			// context.
			em = emf.createEntityManager();
			ByteArrayOutputStream actual = new ByteArrayOutputStream();
			em.find(Dataless.class, d.getId()).writeSeedVolumeDataless(actual);
			em.close();
			assertArrayEquals(expected.toByteArray(), actual.toByteArray());
		} finally {
			// Closed even when an assertion fails, so the factory's connections do not outlive the
			// test.
			emf.close();
		}
	}
}
