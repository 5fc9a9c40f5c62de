package com.caltarex.jstandard.beans;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The library's settings, read once from jstandard.properties on the classpath. A system property
 * of the same name overrides a value of the file; no key is required.
 */
public final class ResourceConfig {

	private static final String RESOURCE_NAME = "jstandard.properties";

	private static final ResourceConfig instance = new ResourceConfig();

	private final Properties properties = new Properties();

	private ResourceConfig() {
		try (InputStream in = ResourceConfig.class.getClassLoader().getResourceAsStream(RESOURCE_NAME)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not read " + RESOURCE_NAME, e);
		}
	}

	public static ResourceConfig getInstance() {
		return instance;
	}

	public String getString(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
