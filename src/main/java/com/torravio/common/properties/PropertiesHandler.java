/*
 * Loads each named settings file from the class path on first use and caches it in a static map,
 * so every later call with that name returns the same Configuration. The method is synchronized,
 * so concurrent first calls neither load a file twice nor touch the HashMap at once.
 */
package com.torravio.common.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * The settings files of the program: "<name>.properties" in the resources.
 */
public final class PropertiesHandler {

	private static final Map<String, Configuration> CONFIGS = new HashMap<String, Configuration>();

	private PropertiesHandler() {
	}

	public static synchronized Configuration getConfig(String name) {
		Configuration config = CONFIGS.get(name);
		if (config == null) {
			PropertiesConfiguration properties = new PropertiesConfiguration();
			// Values that contain commas stay one string instead of being split into a list.
			properties.setDelimiterParsingDisabled(true);
			try {
				properties.load(PropertiesHandler.class.getClassLoader().getResource(name + ".properties"));
			} catch (ConfigurationException e) {
				// Nothing is cached on failure, so the next call with this name tries to load the
				// file again.
				throw new IllegalStateException("Settings " + name + " cannot be read", e);
			}
			config = properties;
			CONFIGS.put(name, config);
		}
		return config;
	}
}
