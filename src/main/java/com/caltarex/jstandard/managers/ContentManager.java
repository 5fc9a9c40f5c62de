/*
 * Declares a manager that takes a content request together with a listener for it.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ContentRequestListener;

public interface ContentManager extends ResourceManager {

	void request(ContentRequest contentRequest, ContentRequestListener contentRequestListener);
}
