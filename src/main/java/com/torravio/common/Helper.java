package com.torravio.common;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Objects;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.persister.entity.EntityPersister;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.hb.persistence.card.Tplasticcard;

/**
 * The current thread's unit of work: its Hibernate session and transaction, and the saving and
 * loading of entities in it.
 */
public final class Helper {

	private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

	private Helper() {
	}

	/** The thread's session; one is opened when the thread has none. */
	public static Session getSession() {
		Session session = SESSION.get();
		// The opened session stays with the thread until closeSession.
		if (session == null) {
			session = HbSession.getInstance().openSession();
			SESSION.set(session);
		}
		return session;
	}

	public static void setSession(Session session) {
		SESSION.set(session);
	}

	public static void closeSession() {
		Session session = SESSION.get();
		// Removed before closing, so a failing close cannot leave the thread holding a closed
		// session.
		SESSION.remove();
		if (session != null && session.isOpen()) {
			// Work still uncommitted is discarded, not committed.
			if (session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
			session.close();
		}
	}

	public static void beginTransaction() {
		getSession().beginTransaction();
	}

	public static void commitTransaction() {
		getSession().getTransaction().commit();
	}

	public static void rollbackTransaction() {
		// Reads the slot directly so no session is opened just to roll back.
		Session session = SESSION.get();
		if (session != null && session.getTransaction().isActive()) {
			session.getTransaction().rollback();
		}
	}

	public static void flushTransaction() {
		getSession().flush();
	}

	/**
	 * The JDBC connection of the thread's session; with the setting cardprocessor.procedures, the
	 * one that the static wrap(Connection) of that class hands on, on which the card processor's
	 * procedures run.
	 */
	public static Connection getConnection() {
		// This is the session's own connection: savepoints on it belong to the session's
		// transaction, and closing it would end the session's work.
		Connection connection = getSession().doReturningWork(c -> c);
		String procedures = PropertiesHandler.getConfig("database").getString("cardprocessor.procedures", "");
		if (procedures.isEmpty()) {
			return connection;
		}
		try {
			// wrap must be public and static. An exception thrown inside wrap arrives as
			// InvocationTargetException and so becomes the IllegalStateException too.
			return (Connection) Class.forName(procedures).getMethod("wrap", Connection.class).invoke(null, connection);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The procedures of " + procedures + " cannot be had", e);
		}
	}

	@SuppressWarnings("deprecation")
	public static SQLQuery createSQLQuery(String sql) {
		return getSession().createSQLQuery(sql);
	}

	public static Object getBean(Class<?> type, Object key) {
		// The key must be Serializable; null comes back when there is no row.
		return getSession().get(type, (Serializable) key);
	}

	public static void save(Object entity) {
		getSession().save(entity);
	}

	public static void saveOrUpdate(Object entity) {
		// Must run before saveOrUpdate and update, while the snapshot still shows the database row
		// to compare with.
		keepVersion(entity);
		getSession().saveOrUpdate(entity);
	}

	public static void update(Object entity) {
		keepVersion(entity);
		getSession().update(entity);
	}

	/**
	 * A change to a current plastic keeps the row as it was, under fhasta = the time of the change,
	 * and the current row takes the next version, once a unit of work; a new plastic is saved as it is.
	 */
	private static void keepVersion(Object entity) {
		if (!(entity instanceof Tplasticcard)
				|| !ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.equals(((Tplasticcard) entity).getPk().getFhasta())) {
			return;
		}
		Tplasticcard plastic = (Tplasticcard) entity;
		SessionImplementor session = (SessionImplementor) getSession();
		EntityPersister persister = session.getEntityPersister(null, plastic);
		Object[] row = session.getPersistenceContext().getDatabaseSnapshot(plastic.getPk(), persister);
		// No snapshot means the plastic is not in the database yet; no dirty fields means nothing
		// to keep.
		if (row == null || persister.findDirty(persister.getPropertyValues(plastic), row, plastic, session) == null) {
			return;
		}
		Tplasticcard old = (Tplasticcard) plastic.cloneMe();
		persister.setPropertyValues(old, row);
		// With the database at version 3, the first change keeps a copy at 3 and moves the plastic
		// to 4; a later change before commit sees 3 against 4 and keeps no second copy.
		if (Objects.equals(old.getVersioncontrol(), plastic.getVersioncontrol())) {
			// A plastic that counts no version yet is at its first, 0.
			old.setVersioncontrol(old.getVersioncontrol() == null ? 0 : old.getVersioncontrol());
			// getDBTimestamp never repeats, so two kept copies never share an fhasta.
			old.getPk().setFhasta(ApplicationDates.getDBTimestamp());
			session.save(old);
			plastic.setVersioncontrol(old.getVersioncontrol() + 1);
		}
	}

	public static void delete(Object entity) {
		// A null entity is ignored.
		if (entity != null) {
			getSession().delete(entity);
		}
	}
}
