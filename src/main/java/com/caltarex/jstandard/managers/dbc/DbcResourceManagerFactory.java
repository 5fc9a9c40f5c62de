/*
 * Builds the DBC implementation of each manager type, creating a new instance on every call, once
 * the constructor has ensured that the shared DBC API singleton exists. Asking for an
 * authentication manager always fails with ResourceManagerException, because no DBC implementation
 * of it exists. The factory holds no state of its own, so any create method can be called any
 * number of times and in any order after construction.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.managers.ContentManager;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.managers.ProxyManager;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;

/**
 * Creates the DBC managers. The authentication manager is not available for DBC.
 */
public class DbcResourceManagerFactory extends ResourceManagerFactory {

    /**
     * <p>
     * Constructor for DbcResourceManagerFactory.
     * </p>
     * 
     * @throws com.caltarex.jstandard.exception.ResourceManagerException
     *             if any.
     */
    public DbcResourceManagerFactory() throws ResourceManagerException {

        // make sure the shared DBC API singleton exists
        DbcApiSingleton.getInstance();
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * <strong>This implementation is not available for DBC.</strong>
     */
    @Override
    public AuthenticationManager createAuthenticationManager() throws ResourceManagerException {
        // Every call throws, so code that obtains its managers from this factory must not depend
        // on getting an authentication manager.
        throw new ResourceManagerException("AuthenticationManager implementation is not available for DBC.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QuoteManager createQuoteManager() throws ResourceManagerException {

        // The factory keeps no reference to what it returns, so two calls give two independent
        // managers, each of which needs its own connect call with settings and a listener.
        return new DbcQuoteManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MarketDepthManager createMarketDepthManager() throws ResourceManagerException {

        return new DbcMarketDepthManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HistoryManager createHistoryManager() throws ResourceManagerException {

        return new DbcHistoryManager();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TickHistoryManager createTickHistoryManager() throws ResourceManagerException {

        return new DbcTickHistoryManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AnalyticsManager createAnalyticsManager() throws ResourceManagerException {

        return new DbcAnalyticsManager();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentManager createContentManager() throws ResourceManagerException {

        return new DbcContentManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProxyManager createProxyManager() throws ResourceManagerException {

        return new DbcProxyManager();
    }
}
