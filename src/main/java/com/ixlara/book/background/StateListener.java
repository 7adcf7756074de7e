/*
 * Notified by BackgroundWorker after its handler is created and after stop is processed.
 */
package com.ixlara.book.background;

public interface StateListener {
	void onStart();

	void onStop();
}
