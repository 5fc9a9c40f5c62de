/*
 * Declares a manager that takes an authentication request; unlike the analytics and content
 * managers, the listener comes first.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.event.AuthTokenListener;

public interface AuthenticationManager extends ResourceManager {

	void request(AuthTokenListener authTokenListener, AuthenticationRequest authenticationRequest);
}
