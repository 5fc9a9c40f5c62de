package com.caltarex.jstandard.beans.authentication;

import com.caltarex.jstandard.beans.Request;

/**
 * A request for the authentication tokens of the connected user.
 */
public class AuthenticationRequest extends Request {
}
