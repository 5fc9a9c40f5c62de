/*
 * Creates lightweight resource managers. Each call for a quote or authentication manager builds a
 * new instance, and every other manager type is refused with a ResourceManagerException that names
 * the type.
 */
package com.caltarex.jstandard.managers.lightweight;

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

/**Resource Manager factory for LightWeight. <br> 
 * Can be used by the application to create the type of resource manager required. <br>
 * Only the quote and authentication managers are available; the other create functions throw a ResourceManagerException.
 * @see ResourceManagerFactory
 */
public class LightWeightResourceManagerFactory extends ResourceManagerFactory{
	public HistoryManager createHistoryManager() throws ResourceManagerException {
		// Throws instead of returning null, so callers learn that a type is unsupported through
		// the checked exception.
		throw new ResourceManagerException("HistoryManager implementation is not available for LightWeight.");
	}//end createHistoryManager

	public MarketDepthManager createMarketDepthManager() throws ResourceManagerException {
		throw new ResourceManagerException("MaketDepthManager implementation is not available for LightWeight.");
	}//end createMarketDepthManager

	public QuoteManager createQuoteManager() throws ResourceManagerException {
		// A new LightWeightQuoteManager is built on every call, so callers do not share an
		// instance.
		return new LightWeightQuoteManager();
	}//end createQuoteManager

	public TickHistoryManager createTickHistoryManager() throws ResourceManagerException {
		throw new ResourceManagerException("TickHistoryManager implementation is not available for LightWeight.");
	}//end createTickHistoryManager

	public AuthenticationManager createAuthenticationManager() throws ResourceManagerException {
		return new LightWeightAuthenticationManager();
	}//end createAuthenticationManager

	public AnalyticsManager createAnalyticsManager() throws ResourceManagerException {
		throw new ResourceManagerException("AnalyticsManager implementation is not available for LightWeight.");
	}//end createAnalyticsManager
	
	public ContentManager createContentManager() throws ResourceManagerException {
		throw new ResourceManagerException("ContentManager implementation is not available for LightWeight.");
	}//end createContentManager
	
	public ProxyManager createProxyManager() throws ResourceManagerException {
		throw new ResourceManagerException("ProxyManager implementation is not available for LightWeight.");
	}//end createProxyManager
}//end class
