/*
 * Combines the connect and error callbacks of several DbcTickHistoryManager sessions, keyed by
 * source, into one outcome for a single ConnectionListener. Managers are registered with add, and
 * then connect and error are called for each source. connect reports onConnected only when every
 * registered session is marked connected and no error is stored. error reports onError once no
 * other unconnected session is still pending. closeConnections always empties the stored errors,
 * so the next attempt starts with a clean error map. connect, error, closeConnections and add
 * share the instance lock, while stopEventQueue and clearRequestLists walk the map without it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**Used internally*/
class MultiTickHistoryConnections {
	/**Instance of Log*/
	private static final Log log = LogFactory.getLog(MultiTickHistoryConnections.class);
	
	//source and DbcTickHistoryManager object
	/**Hash map with DbcTickHistoryManager objects*/
	Map<String, DbcTickHistoryManager> managers = new HashMap<String, DbcTickHistoryManager>();
	/**ConnectionListener*/
	private ConnectionListener connectionListener;
	/**Hash map with source and integer value error*/
	private Map<String, Integer> errors = new HashMap<String, Integer>();
	
	/**
	 * Starts with no listener, and connect and error call the listener without a null check, so
	 * setConnectionListener has to run before any outcome is reported.
	 */
	protected MultiTickHistoryConnections(){}
	
	/**This will be called if the connected event for tickhistory session comes through*/
	protected synchronized void connect(String source, boolean manualConnect){
		//a way to detect whether all the tickhistory sessions have been connected,
		//if 2 connections are made, then the connected count will be equal to 2
		int noOfManagersConnected = 0;
		// Marks the matching session connected and counts connected sessions in the same pass, so
		// the count already includes this source.
		for(String sourceKey : managers.keySet()){
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if(sourceKey.equalsIgnoreCase(source)){
				if(dbcTickHistoryManager != null && ! dbcTickHistoryManager.session.isConnected()){
					dbcTickHistoryManager.session.setConnected(true);
					if(log.isDebugEnabled()) log.debug("connected for source:" + source);
				}
			}//end if
			if(dbcTickHistoryManager.session.isConnected()) noOfManagersConnected++;
		}//end for
			
		//we know that error has happened, so close connection
		if(! errors.isEmpty()) {
			if(log.isDebugEnabled()) log.debug("Due to errors closing tick connections:" + source);
			// closeConnections empties the error map, so the stored errors are notified from a copy
			Map<String, Integer> storedErrors = new HashMap<String, Integer>(errors);
			closeConnections(source, manualConnect);
			//notify error
			for(String sourceKey : storedErrors.keySet()){
				Integer iStatus = storedErrors.get(sourceKey);
				
				ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" + iStatus, iStatus);
				ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);
				getConnectionListener().onError(connectedEvent);
			}//end for					
		}//end if errors are not empty
		else if(noOfManagersConnected == managers.size()) {
			//all the sessions have been connected, notify success event
			
			//get list of hosts connected
			StringBuffer connectedHosts = new StringBuffer();
			// Hosts are joined in HashMap iteration order, which need not match the order of the
			// add calls.
			for(String sourceKey : managers.keySet()){
				DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
				if (connectedHosts.length() > 0)
	        		connectedHosts.append(", ");
				
		        if (dbcTickHistoryManager != null && dbcTickHistoryManager.getConnectedHost() != null)
		        	connectedHosts.append(dbcTickHistoryManager.getConnectedHost());
			}
			
			ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, (connectedHosts == null) ? null : connectedHosts.toString());
			getConnectionListener().onConnected(connectedEvent);
			connectedHosts = null;
		}
	}//end connect
	
	/**Close connection*/
	protected synchronized void closeConnections(String source, boolean manualConnect) {
		// When no session is connected, no session is touched and only the error map is cleared.
		int noOfManagersConnected = 0;
		for(String sourceKey : managers.keySet()){
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if(dbcTickHistoryManager.session.isConnected()) noOfManagersConnected++;
		}
		if(log.isDebugEnabled()) log.debug("managers connected:" + noOfManagersConnected);
		if(noOfManagersConnected > 0){
			int size = managers.size();
			int managersVisited = 0;
			for(String sourceKey : managers.keySet()){
				DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
				if(dbcTickHistoryManager.session.isConnected()){
					// A manual close empties the request and listener lists and stops the event
					// queue of each connected session. An automatic close only marks the named
					// source disconnected and leaves the other sessions running.
					if(manualConnect){
						//clear out queues when connection is closed
						dbcTickHistoryManager.clearRequestList();
						dbcTickHistoryManager.clearRequestListenerList();
						dbcTickHistoryManager.session.stopEventQueue();
					}//end if
					else {
						if(sourceKey.equalsIgnoreCase(source)){
							dbcTickHistoryManager.session.setConnected(false);
						}//end if
					}//end else
				}//end if
				// In a manual close only the last manager visited gets true
				// as the second argument to closeConnectionForSession. With three managers the
				// calls pass false, false, true, and managers that are not connected are included.
				managersVisited++;
				if(manualConnect) {
					if(managersVisited == size) {
						dbcTickHistoryManager.closeConnectionForSession(dbcTickHistoryManager.session, true, DbcTickHistoryManager.EVENT_SOURCE);		
					}
					else {
						dbcTickHistoryManager.closeConnectionForSession(dbcTickHistoryManager.session, false, DbcTickHistoryManager.EVENT_SOURCE);
					}
				}//end manual connect
			}//end for
		}//end if
		// Runs on every path, including when nothing was connected.
		errors.clear();
	}//end closeConnections
	
	/**Stop event queue in all the DbcTickHistoryManager objects*/
	protected void stopEventQueue(){
		// Skips entries whose manager or session is null.
		for(String sourceKey : managers.keySet()){
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if(dbcTickHistoryManager != null && dbcTickHistoryManager.session != null) dbcTickHistoryManager.session.stopEventQueue();
		}//end for
	}//end stopEventQueue
	
	/**Clear request list in DbcTickManagers*/
	protected void clearRequestLists(){
		for(String sourceKey : managers.keySet()){
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if(dbcTickHistoryManager != null && dbcTickHistoryManager.session != null) {
				dbcTickHistoryManager.clearRequestList();
				dbcTickHistoryManager.clearRequestListenerList();
			}
		}//end for
	}//end clearRequestLists
	
	/**This is called if an error with any of the tick history connections happen*/
	protected synchronized void error(String source, int iStatus, boolean manualConnect){
		//check for errors 
		boolean waitingOnOthersToConnect = false;
		
		//ignore errors for unknown sources
		if(managers.get(source) != null){
			//get list of sources which are not connected and check if error exists, 
			//if not, then, error out and close connection
			//else continue to wait
			for(String sourceKey : managers.keySet()){
				//we are dealing with sessions which are not connected yet
				//excluding ones with an error already recorded
				if(! sourceKey.equalsIgnoreCase(source) && ! managers.get(sourceKey).session.isConnected() && ! errors.containsKey(sourceKey)) waitingOnOthersToConnect = true;
			}//end for
			
			//no other sessions are pending, so report the error
			if(! waitingOnOthersToConnect) {
				// Example with A, B and C all unconnected: an error for A is stored because B and
				// C are pending, and an error for B is stored because C is pending. An error for C
				// finds nothing pending, closes the connections and reports only C's status.
				closeConnections(source, manualConnect);
								
				ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" + iStatus, iStatus);
				ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);
				getConnectionListener().onError(connectedEvent);
			}//end if not waitingOnOthersToConnect
			else{
				//there are others waiting and this one has errored, add to errors and wait
				errors.put(source, iStatus);
			}//end else
		}
	}//end error
	
	/**Add DbcTickHistoryManager sessions*/
	protected synchronized void add(String source, DbcTickHistoryManager session){
		this.managers.put(source, session);
	}//end add
	
	/**Set connection listener*/
	protected void setConnectionListener(ConnectionListener connectionListener){
		this.connectionListener = connectionListener;
	}//end setConnectionListener
	
	/**Get connection listener*/
	protected ConnectionListener getConnectionListener(){
		return this.connectionListener;
	}//end getConnectionListener
	
	/**Clear errors Map*/
	protected void clearErrorsMap(){
		// Empties the error map without touching any session.
		if (this.errors != null)
			this.errors.clear();
	}//end clearErrorsMap
}//end class
