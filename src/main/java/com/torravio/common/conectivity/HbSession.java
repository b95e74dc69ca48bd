/*
 * Opens the program's one Hibernate session factory the first time getInstance is called, and
 * keeps it. Entity classes are found by scanning the classpath, in jars and in directories, for
 * @Entity classes under the entity package. Once the factory is built, a short-lived session runs
 * schema.sql, when present, through H2's RUNSCRIPT. openSession gives an independent session,
 * while getSession hands on the thread's own one from Helper.
 */
package com.torravio.common.conectivity;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

import javax.persistence.Entity;

import org.apache.commons.configuration.Configuration;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;

/**
 * The database: Hibernate's session factory over the entities of com.torravio.hb.persistence, on
 * the URL of the "database" settings (the system property database.url, when set, takes its
 * place). At start Hibernate updates the entity tables and schema.sql adds the rest.
 */
public final class HbSession {

	private static final String ENTITY_PACKAGE = "com/torravio/hb/persistence";

	/**
	 * Created by the first getInstance call; a construction that fails leaves it null, so the next
	 * call tries again.
	 */
	private static HbSession instance;

	private final SessionFactory factory;

	private HbSession() throws Exception {
		Configuration settings = PropertiesHandler.getConfig("database");
		org.hibernate.cfg.Configuration cfg = new org.hibernate.cfg.Configuration();
		cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		// A database.url system property overrides the settings file, e.g. to point a run at
		// another database.
		cfg.setProperty("hibernate.connection.url", System.getProperty("database.url", settings.getString("database.url")));
		cfg.setProperty("hibernate.connection.username", settings.getString("database.user"));
		cfg.setProperty("hibernate.connection.password", settings.getString("database.password"));
		// The file generators run on threads of their own, each with its session and one for its log.
		cfg.setProperty("hibernate.connection.pool_size", "20");
		cfg.setProperty("hibernate.dialect", OracleH2Dialect.class.getName());
		// With update, Hibernate creates missing tables and columns of the mapped entities;
		// schema.sql covers the rest.
		cfg.setProperty("hibernate.hbm2ddl.auto", "update");
		cfg.setProperty("hibernate.current_session_context_class", "thread");
		for (Class<?> entity : entities()) {
			cfg.addAnnotatedClass(entity);
		}
		factory = cfg.buildSessionFactory();
		// The session used for the script is closed as soon as the script has run.
		try (Session session = factory.openSession()) {
			session.doWork(HbSession::runSchema);
		}
	}

	/**
	 * Synchronized, so threads that race here still share a single factory.
	 */
	public static synchronized HbSession getInstance() {
		if (instance == null) {
			try {
				instance = new HbSession();
			} catch (Exception e) {
				throw new IllegalStateException("The database cannot be opened", e);
			}
		}
		return instance;
	}

	/** A new session, for a unit of work of its own. */
	public Session openSession() {
		return factory.openSession();
	}

	/** The session of the current thread's unit of work. */
	public Session getSession() {
		return Helper.getSession();
	}

	public SessionFactory getFactory() {
		return factory;
	}

	private static void runSchema(Connection connection) throws java.sql.SQLException {
		// Only runs when schema.sql is on the classpath.
		if (HbSession.class.getClassLoader().getResource("schema.sql") != null) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			}
		}
	}

	private static List<Class<?>> entities() throws Exception {
		List<String> names = new ArrayList<String>();
		ClassLoader loader = HbSession.class.getClassLoader();
		// The package directory may sit in several classpath roots; each one is scanned.
		Enumeration<URL> roots = loader.getResources(ENTITY_PACKAGE);
		while (roots.hasMoreElements()) {
			URL root = roots.nextElement();
			if ("jar".equals(root.getProtocol())) {
				// Every entry of the jar is listed here; the entity package prefix is applied
				// below.
				Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
				while (entries.hasMoreElements()) {
					names.add(entries.nextElement().getName());
				}
			} else {
				File base = new File(root.toURI());
				collect(base, ENTITY_PACKAGE, names);
			}
		}
		List<Class<?>> entities = new ArrayList<Class<?>>();
		for (String name : names) {
			if (name.startsWith(ENTITY_PACKAGE) && name.endsWith(".class")) {
				// Six characters of ".class" are dropped and slashes become dots, so
				// "com/torravio/hb/persistence/acco/X.class" loads class
				// com.torravio.hb.persistence.acco.X.
				Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'));
				// Other classes of the package, such as key classes without @Entity, are not
				// added.
				if (type.isAnnotationPresent(Entity.class)) {
					entities.add(type);
				}
			}
		}
		return entities;
	}

	/**
	 * Walks the tree depth-first and records each file as a path relative to the package root; a
	 * directory that cannot be listed is skipped.
	 */
	private static void collect(File dir, String path, List<String> names) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					collect(file, path + "/" + file.getName(), names);
				} else {
					names.add(path + "/" + file.getName());
				}
			}
		}
	}
}
