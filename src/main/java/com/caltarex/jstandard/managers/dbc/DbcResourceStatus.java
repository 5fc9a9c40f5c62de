package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;

/**
 * The status of a native connection, as DbcGetStatus reported it.
 */
class DbcResourceStatus extends ResourceStatus {

	DbcResourceStatus(ConnectionStatusStructure status) {
		super(status.iConnected != 0, DbcUtil.getStringFromBytesAndTrim(status.szHost), status.iRequests, status.iMessages);
	}
}
