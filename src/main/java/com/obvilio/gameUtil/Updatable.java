/*
 * Declares one no-argument callback, onMessageClosed, with no result.
 */
package com.obvilio.gameUtil;

public interface Updatable {
	void onMessageClosed();
}
