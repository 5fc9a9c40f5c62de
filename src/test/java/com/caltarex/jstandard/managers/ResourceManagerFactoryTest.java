/*
 * Checks how ResourceManagerFactory picks an implementation and which managers each one builds.
 * getFactory with no argument gives the DBC factory, and a name that does not match a constant,
 * such as lowercase dbc, is refused with a fixed message. The DBC factory builds every manager but
 * authentication, while the lightweight one builds only quote and authentication managers.
 * Refusals go through assertRefused, which expects a ResourceManagerException whose message names
 * the type.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.dbc.DbcResourceManagerFactory;
import com.caltarex.jstandard.managers.lightweight.LightWeightResourceManagerFactory;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ResourceManagerFactoryTest {

	@Test
	public void noSettingGivesDbcAndNamesChooseTheFactory() throws Exception {
		assertTrue(ResourceManagerFactory.getFactory() instanceof DbcResourceManagerFactory);
		assertTrue(ResourceManagerFactory.getFactory("LIGHTWEIGHT") instanceof LightWeightResourceManagerFactory);
		assertTrue(ResourceManagerFactory.getFactory(ResourceManagerFactory.IMPLEMENTATION.DBC) instanceof DbcResourceManagerFactory);
	}

	@Test
	public void aWrongNameIsRefused() {
		try {
			// DBC is a valid constant, so refusing dbc shows the lookup is case-sensitive.
			ResourceManagerFactory.getFactory("dbc");
			fail();
		} catch (ResourceManagerException e) {
			assertEquals("dbc is not a valid IMPLEMENTATION name of ResourceManagerFactory.", e.getMessage());
		}
	}

	@Test
	public void dbcCreatesItsManagersAndRefusesAuthentication() throws Exception {
		final ResourceManagerFactory factory = ResourceManagerFactory.getFactory(ResourceManagerFactory.IMPLEMENTATION.DBC);
		assertNotNull(factory.createQuoteManager());
		assertNotNull(factory.createMarketDepthManager());
		assertNotNull(factory.createHistoryManager());
		assertNotNull(factory.createTickHistoryManager());
		assertNotNull(factory.createAnalyticsManager());
		assertNotNull(factory.createContentManager());
		assertNotNull(factory.createProxyManager());
		// Wrapped in a Callable so assertRefused can call it and catch the checked
		// ResourceManagerException.
		assertRefused("AuthenticationManager", new Callable<Object>() { public Object call() throws Exception { return factory.createAuthenticationManager(); } });
	}

	@Test
	public void lightWeightCreatesQuoteAndAuthenticationAndRefusesTheRest() throws Exception {
		final ResourceManagerFactory factory = ResourceManagerFactory.getFactory("LIGHTWEIGHT");
		assertNotNull(factory.createQuoteManager());
		assertNotNull(factory.createAuthenticationManager());
		assertRefused("HistoryManager", new Callable<Object>() { public Object call() throws Exception { return factory.createHistoryManager(); } });
		assertRefused("TickHistoryManager", new Callable<Object>() { public Object call() throws Exception { return factory.createTickHistoryManager(); } });
		// The message need only contain DepthManager, which a message naming MarketDepthManager
		// also contains.
		assertRefused("DepthManager", new Callable<Object>() { public Object call() throws Exception { return factory.createMarketDepthManager(); } });
		assertRefused("AnalyticsManager", new Callable<Object>() { public Object call() throws Exception { return factory.createAnalyticsManager(); } });
		assertRefused("ContentManager", new Callable<Object>() { public Object call() throws Exception { return factory.createContentManager(); } });
		assertRefused("ProxyManager", new Callable<Object>() { public Object call() throws Exception { return factory.createProxyManager(); } });
	}

	private static void assertRefused(String type, Callable<Object> create) throws Exception {
		try {
			create.call();
			// fail throws an AssertionError, which the catch does not take, so a manager that was
			// built fails the test.
			fail(type + " was created");
		} catch (ResourceManagerException e) {
			// The message is shown when it does not contain the type.
			assertTrue(e.getMessage(), e.getMessage().contains(type));
		}
	}
}
