/*
 * Callback that acts on an AdConfig and may throw UnsupportedEncodingException.
 */
package com.dralatec.traceback.internal;

import java.io.UnsupportedEncodingException;

public interface EventHandler {
	public void handle(AdConfig config) throws UnsupportedEncodingException;
}
