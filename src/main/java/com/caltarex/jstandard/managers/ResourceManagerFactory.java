/*
 * Chooses and builds the concrete factory that creates the service managers. The no-argument
 * getFactory reads the implementation name from ResourceConfig, uses DBC when the property is
 * absent, and hands off to the string overload, which turns the name into an IMPLEMENTATION
 * constant. The enum overload then loads that constant's class by name and instantiates it
 * reflectively, so every getFactory call yields a new factory object. Each failure on the way is
 * logged and rethrown as ResourceManagerException carrying the same "is not a valid" message,
 * while the create methods are left wholly to the subclasses.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.dbc.DbcResourceManagerFactory;
import com.caltarex.jstandard.managers.lightweight.LightWeightResourceManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an abstract class for creating manager that interacts with CaltaRex backend service.
 *
 */
public abstract class ResourceManagerFactory {
	/**
	 * The Enum IMPLEMENTATION.<br>
	 * Used by the value specified in the properties file with the property "jstandard.resourcemanagerfactory.name".
	 *
	 */
	public enum IMPLEMENTATION {
		/**
		 * Each constant maps to the fully qualified class name that getFactory(IMPLEMENTATION)
		 * passes to Class.forName, so a new constant also needs a matching case in that switch.
		 */
		DBC {
			public String getClassName() {
				return DbcResourceManagerFactory.class.getName();
			}
		},
		
		LIGHTWEIGHT {
			public String getClassName() {
				return LightWeightResourceManagerFactory.class.getName();
			}
		};
		
		/**
		 * The returned name is loaded reflectively, and the class must have an accessible
		 * no-argument constructor for newInstance to succeed.
		 */
		public abstract String getClassName();
	}
	
	private static final Log log = LogFactory.getLog(ResourceManagerFactory.class);
	
	/**
	 * Used only when the configuration property is missing; a present but misspelled value does
	 * not fall back to this default and instead fails.
	 */
	private static final IMPLEMENTATION DEFAULT_IMPLEMENTATION = IMPLEMENTATION.DBC;
	
	/**
	 * Key looked up in ResourceConfig; its value must match an IMPLEMENTATION constant name
	 * exactly, e.g. "DBC" or "LIGHTWEIGHT".
	 */
	private static final String DEFAULT_IMPLEMENTATION_PROPERTY_NAME = "jstandard.resourcemanagerfactory.name";
	
	/** Create an AuthenticationManager.
	 *
	 * @return AuthenticationManager of the specified implementation.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 */
	public abstract AuthenticationManager createAuthenticationManager() throws ResourceManagerException;
	
	/**
	 * Create a QuoteManager.<br/>
	 * Every call of this method instantiates a new instance of a QuoteManager.
	 *
	 * @return QuoteManager of the specified implementation.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 */
	public abstract QuoteManager createQuoteManager() throws ResourceManagerException;
	
	/**
	 * Create a MarketDepthManager.<br/>
	 * Every call of this method instantiates a new instance of a MarketDepthManager.
	 *
	 * @return MarketDepthManager of the specified implementation.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 */
	public abstract MarketDepthManager createMarketDepthManager() throws ResourceManagerException;
	
	/**
	 * Create an TickHistoryManager.<br/>
	 * Every call of this method instantiates a new instance of TickHistoryManager.
	 *
	 * @return TickHistoryManager of the specified implementation.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 */
	public abstract TickHistoryManager createTickHistoryManager() throws ResourceManagerException;
	
	/**
	 * Create an HistoryManager.<br/>
	 * Every call of this method instantiates a new instance of HistoryManager.
	 *
	 * @return HistoryManager of the specified implementation.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 */
	public abstract HistoryManager createHistoryManager() throws ResourceManagerException;
	
	/**
	 * Create an AnalyticsManager.<br/>
	 * Every call of this method instantiates a new instance of AnalyticsManager.
	 *
	 * @return AnalyticsManager of the specified implementation.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 */
	public abstract AnalyticsManager createAnalyticsManager() throws ResourceManagerException;
	
	/**
	 * Create a ContentManager.<br/>
	 * Every call of this method instantiates a new instance of Content Manager.
	 *
	 * @return the content manager
	 * @throws ResourceManagerException the service manager exception
	 */
	public abstract ContentManager createContentManager() throws ResourceManagerException;
	
	/**
	 * Create an ProxyManager.<br/>
	 * Every call of this method instantiates a new instance of a ProxyManager.
	 *
	 * @return ProxyManager of the specified implementation.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 */
	public abstract ProxyManager createProxyManager() throws ResourceManagerException;
	
	/** Get the default <code>ResourceManagerFactory</code>.<br>
	 * If {@code property} "jstandard.resourcemanagerfactory.name" is not specified, {@code DBC} will be
	 * taken as default.
	 *
	 * @return a specific <code>ResourceManagerFactory</code>.
	 * @throws ResourceManagerException throws whenever failure occurs.
	 * @see IMPLEMENTATION
	 */
    public static ResourceManagerFactory getFactory() throws ResourceManagerException {
    	//Retrieve the factory implementation name from configuration file's property
		ResourceConfig config = ResourceConfig.getInstance();
		String resourceManagerImplementation = config.getString( DEFAULT_IMPLEMENTATION_PROPERTY_NAME );
		
		// Only a null value triggers the default; any non-null string goes through name validation
		// in the string overload.
		if( resourceManagerImplementation != null ) {
			return getFactory( resourceManagerImplementation );
		}
    	
        return getFactory( DEFAULT_IMPLEMENTATION );
    }

    /** Get a specific ResourceManagerFactory.
     * @param resourceManagerImplementation, the desired ResourceManagerFactory.
     * @return the ResourceManagerFactory of the given implementation name.
     * @throws ResourceManagerException throws whenever failure occurs.
     * @see IMPLEMENTATION
     */ 
    public static ResourceManagerFactory getFactory( String resourceManagerImplementation ) throws ResourceManagerException {    	
    	IMPLEMENTATION instanceImpl = null;
    	try {
    		// Enum.valueOf is exact and case-sensitive: "lightweight" or "DBC " with a trailing
    		// space throws IllegalArgumentException, and a null name throws NullPointerException,
    		// both caught below.
    		instanceImpl = IMPLEMENTATION.valueOf( resourceManagerImplementation );
    	} catch( Exception e ) {
    		if( log.isErrorEnabled() ) {
				log.error( resourceManagerImplementation + " is not a valid " +
						IMPLEMENTATION.class.getSimpleName() + " name of " +
						ResourceManagerFactory.class.getSimpleName() + ".");
			}
			
			// Example: the name "dbc" yields "dbc is not a valid IMPLEMENTATION name of
			// ResourceManagerFactory.".
			throw new ResourceManagerException( resourceManagerImplementation + " is not a valid " +
					IMPLEMENTATION.class.getSimpleName() + " name of " +
					ResourceManagerFactory.class.getSimpleName() + "." );
    	}
    	
    	// instanceImpl holds a valid constant here, because any valueOf failure has already left
    	// the method through the throw above.
    	return getFactory( instanceImpl );
    }

    /** Get a specific ResourceManagerFactory.
     * @param implementation, the desired ResourceManagerFactory. 
     * @return the ResourceManagerFactory of the given implementation.
     * @throws ResourceManagerException throws whenever failure occurs.
     * @see IMPLEMENTATION
     */ 
    public static ResourceManagerFactory getFactory( IMPLEMENTATION implementation ) throws ResourceManagerException {
    	ResourceManagerFactory factory = null;
    	try {
    		if( implementation != null ) {
    			// Both current constants share one reflective path; the default branch is reached
    			// only by a constant added without a case here, which leaves factory null and
    			// raises the error below.
    			switch( implementation ) {
    			case DBC:
				case LIGHTWEIGHT:
					// newInstance runs the no-argument constructor, creating a new factory on
					// every call; an abstract class yields InstantiationException and an
					// inaccessible constructor IllegalAccessException, each handled below.
					factory = ( ResourceManagerFactory )( Class.forName( implementation.getClassName() ).newInstance() );
					break;
				default:
    				break;
    			}
			}
    		
    		// Turns a switch that produced nothing into an exception, so this method never returns
    		// null.
    		if( factory == null ) {
    			if( log.isErrorEnabled() ) {
    				log.error( implementation.name() + " is not a valid " +
    						IMPLEMENTATION.class.getSimpleName() + " name of " +
    						ResourceManagerFactory.class.getSimpleName() + "." );
    			}
    			
				throw new ResourceManagerException( implementation.name() + " is not a valid " +
    					IMPLEMENTATION.class.getSimpleName() + " name of " +
    					ResourceManagerFactory.class.getSimpleName() + "." );
    		}
    		
    		return factory;
    	} catch( ClassNotFoundException cnfe ) {
    		if( log.isErrorEnabled() ) {
				log.error( implementation.name() + " is not a valid " +
						IMPLEMENTATION.class.getSimpleName() + " name of " +
						ResourceManagerFactory.class.getSimpleName() + ".", cnfe );
			}
			
			throw new ResourceManagerException( implementation.name() + " is not a valid " +
					IMPLEMENTATION.class.getSimpleName() + " name of " +
					ResourceManagerFactory.class.getSimpleName() + ".", cnfe );
    	} catch( InstantiationException ie ) {
    		// The three catch branches differ only in the cause they attach, so callers see one
    		// message whichever reflective step failed.
    		if( log.isErrorEnabled() ) {
				log.error( implementation.name() + " is not a valid " +
						IMPLEMENTATION.class.getSimpleName() + " name of " +
						ResourceManagerFactory.class.getSimpleName() + ".", ie );
			}
			
			throw new ResourceManagerException( implementation.name() + " is not a valid " +
					IMPLEMENTATION.class.getSimpleName() + " name of " +
					ResourceManagerFactory.class.getSimpleName() + ".", ie );
    	} catch( IllegalAccessException iae ) {
    		if( log.isErrorEnabled() ) {
				log.error( implementation.name() + " is not a valid " +
						IMPLEMENTATION.class.getSimpleName() + " name of " +
						ResourceManagerFactory.class.getSimpleName() + ".", iae );
			}
			
			throw new ResourceManagerException( implementation.name() + " is not a valid " +
					IMPLEMENTATION.class.getSimpleName() + " name of " +
					ResourceManagerFactory.class.getSimpleName() + ".", iae );
    	}
    }
}
