/*
 * Single-method callback that gives its implementer a boolean enable flag.
 */
package com.gartarel.bandi.pico.utils;

public  interface LocationEnableReceiveHandler {
	public void locationEnableReceiveHandler(boolean enable);
}
