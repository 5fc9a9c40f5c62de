/*
 * Fetches authentication tokens over HTTP from the location given by the
 * LightWeightResourceManager superclass and reports the outcome to an AuthTokenListener. request
 * builds the URL, sends onRequested and then passes a task from processData to executeRequest. The
 * task opens the connection with the superclass proxy and timeouts, then streams the response into
 * an AuthenticationSaxProcessor. The processor collects the text of authtoken elements and sends
 * them in one onResponse at the end of the document, unless an error element or a parse failure
 * was seen. Every event carries the request's turnaround value, so the caller can match events to
 * requests.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AuthenticationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**Authentication manager for lightweight resources. Uses LightWeightResourceManager for URL and Proxy information. <br>
 * This class is only supported for LightWeight - Web Services, client authentication. <br><br>
 * This class has function request to make an authentication request to the server. It processes on a separate thread and returns back the status of this request akin to other JStandard functions.
 * @see LightWeightStatusEvent
 * @see LightWeightCodes
 * @see AuthTokenListener
 * @see ResourceManagerException
 */
class LightWeightAuthenticationManager extends LightWeightResourceManager implements AuthenticationManager
{
	/**Logging for LightWeightAuthenticationManager class*/
	private static final Log log = LogFactory.getLog(LightWeightAuthenticationManager.class);

	/**EVENT_SOURCE of LightWeightAuthenticationManager used in returning LightWeightStatusEvent*/
	private static final String EVENT_SOURCE = "LightWeightAuthenticationManager";
	
	/**
	 * Handler for one response stream. Its error flag decides at endDocument whether the collected
	 * tokens are sent, so an onError raised earlier in the same document suppresses onResponse.
	 */
	protected class AuthenticationSaxProcessor extends DefaultHandler implements Serializable {
		/**serialVersionUID - unique ID for this class*/
		private static final long serialVersionUID = -4530001949047064152L;

		/**InputStream of authentication stream*/
		private InputStream authStream;
		/**AuthTokenListener*/
		private AuthTokenListener authTokenListener;
		/**turnAround parameter for request*/
		private Long turnAround;
		
		/**Saves error status of the document parsing*/
		private boolean error = false;

		/**Saves value for elements in-between <></>*/
		private StringBuilder elementValue;		
		
		/**Authorization tokens*/
		private List<String> authTokens;
		
		/**Initializing value*/
		public AuthenticationSaxProcessor(InputStream authStream, AuthTokenListener authTokenListener, Long turnAround){
			this.authStream = authStream;
			this.authTokenListener = authTokenListener;
			this.elementValue = new StringBuilder();
			this.turnAround = turnAround;
			this.authTokens = new ArrayList<String>();
		}//end new	
		
		/**Process authentication stream*/
		public void process() throws IOException{
			SAXParserFactory factory = null;
			SAXParser parser = null;
			
			// Any failure, whether from configuring the factory or from parsing, is reported as a
			// PARSE error and is not rethrown, so the task's own catch blocks never see it.
			try{
				//parser authentication stream
				factory = SAXParserFactory.newInstance();
				//do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser = factory.newSAXParser();
				parser.parse(authStream, this);
			}
			catch(Exception e){
				error = true;
				authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.PARSE));
				if(log.isErrorEnabled()) log.error("Could not create parser, either format is incorrect or a valid parser is not available:" + turnAround, e);
			}
			finally{
				parser = null;
				factory = null;
			}//end finally			
		}//end process
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();					
		}//end startDocument

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// The token array is empty when the document holds no authtoken elements, and that is
			// still sent as a SUCCESS response.
			if(! error) {
				AuthTokenEvent authTokenEvent = new AuthTokenEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, authTokens.toArray(new String[authTokens.size()]));
				authTokenEvent.setTurnAround(turnAround);
				authTokenListener.onResponse(authTokenEvent);
			}//end if there was no errors
		}//end endDocument
			
		@Override
		public void startElement(String uri, String localName, String qualifiedName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qualifiedName, attributes);			
			// Text before a start tag, such as indentation, belongs to no element's value.
			elementValue.setLength(0);
		}//end startElement
		
		@Override
		public void endElement(String uri, String localName, String qualifiedName) throws SAXException {			
			super.endElement(uri, localName, qualifiedName);
			
			// The factory is not set namespace-aware, so localName can be empty and the qualified
			// name is the one that matches. Both names are checked, ignoring case.
			if(localName.equalsIgnoreCase("authtoken") || qualifiedName.equalsIgnoreCase("authtoken")){
				// The buffer is cleared at start and end tags, so a token is the character data
				// since its own start tag.
				authTokens.add(elementValue.toString());				
			}//end if and check on authtoken tag
			//check for exception
			else if (localName.equalsIgnoreCase("exception") || qualifiedName.equalsIgnoreCase("exception")){
				error = true;
				// An exception element is reported as wrong credentials. Each matching element in
				// the same document sends its own onError.
				authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD));				
			}//end if and check on exception tag
			//check on errors tag
			else if(localName.equalsIgnoreCase("errors") || qualifiedName.equalsIgnoreCase("errors") ||
					localName.equalsIgnoreCase("xcpt") || qualifiedName.equalsIgnoreCase("xcpt")
					|| localName.equalsIgnoreCase("error") || qualifiedName.equalsIgnoreCase("error")){
				error = true;
				authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN));				
			}//end if and check on errors tag
			// Reset after every end tag, matched or not, so the text of one element does not carry
			// into the next.
			elementValue.setLength(0);
		}//end endElement
		
		@Override
		public void characters(char[] ch, int start, int length)throws SAXException {
			super.characters(ch, start, length);			
			// SAX may split one text node over several calls, so chunks are appended rather than
			// replacing the buffer.
			elementValue.append(ch, start, length);
		}//end characters
	}//end AuthenticationSaxProcessor
	
	@Override
	public String resourceLocationSettings() {
		return "";
	}//end resourceLocationSettings

	@Override
	public SERVICE getService() {
		return SERVICE.AUTH;
	}//end getService
	
	/**Builds the task that runs the web request in its own thread and notifies the listener when it has completed*/
	private Runnable processData(final URL resourceLocation, final AuthTokenListener authTokenListener, final Long turnAround) {
		// The finally block sends onComplete with SUCCESS in every case, even after a catch block
		// has sent onError and returned. onComplete therefore marks the end of the request, not
		// its result.
		return new Runnable() {
			public void run() {
				HttpURLConnection resourceConnection = null;
				InputStream authStream = null;
				AuthenticationSaxProcessor authSaxProcessor = null;
				
				try{
					//send request to resource location
					resourceConnection = (HttpURLConnection)resourceLocation.openConnection(getProxyInfo());
					resourceConnection.setConnectTimeout(CONNECTION_TIMEOUT);
					resourceConnection.setReadTimeout(READ_TIMEOUT);
					
					//setup streams for processing
					authStream = resourceConnection.getInputStream();
					
					//parse data
					authSaxProcessor = new AuthenticationSaxProcessor(authStream, authTokenListener, turnAround);
					authSaxProcessor.process();
					
					//clean up parsing objects
					authStream.close();
					authStream = null;
					authSaxProcessor = null;
				}
				catch(IOException e){
					authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.CONNECTION));
					if(log.isErrorEnabled()) log.error("Could not complete processing response with turnaround value:" + turnAround, e);
					return;
				}
				catch(Exception e){
					authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN));
					if(log.isErrorEnabled()) log.error("Could not complete processing response with turnaround value:" + turnAround, e);
					return;
				}
				finally{
					// Disconnects even when reading failed, before onComplete is sent.
					if(resourceConnection != null) resourceConnection.disconnect();
					resourceConnection = null;
					authStream = null;
					authSaxProcessor = null;
					authTokenListener.onComplete(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, LightWeightCodes.LWAPI.SUCCESS ));
				}//end finally
			}//end run
		};
	}//end processData
	
	public void request(AuthTokenListener authTokenListener, AuthenticationRequest authenticationRequest) {
		try{
			// Only the turnaround is taken from the request. The URL comes from
			// getResourceLocation, and no request fields are passed to the task.
			URL resourceLocation = new URL(getResourceLocation());
			
			// Sent before the task starts, so that its callbacks follow onRequested.
			authTokenListener.onRequested(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, authenticationRequest.getTurnAround(), LightWeightCodes.LWAPI.SUCCESS));
			//begin processing on a separate thread and return, listener is used to notify of status
			executeRequest(processData(resourceLocation, authTokenListener, authenticationRequest.getTurnAround()));
		}//end try
		catch (MalformedURLException e) {
			// A malformed location is reported as CONNECTION, and any other failure here as
			// UNKNOWN. onRequested precedes only a failure of executeRequest itself.
			authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, authenticationRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.CONNECTION));
			if(log.isErrorEnabled()) log.error("Malformed URL for request with turnaround value:" + authenticationRequest.getTurnAround(), e);
		}
		catch (Exception e) {
			authTokenListener.onError(new LightWeightStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, authenticationRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.UNKNOWN));
			if(log.isErrorEnabled()) log.error("Could not make a request with turnaround value:" + authenticationRequest.getTurnAround(), e);
		}
	}//end request

	@Override
	public void disconnect() throws ResourceManagerException {
		// Adds nothing to the superclass disconnect.
		super.disconnect();
	}//end disconnect
}//end class
