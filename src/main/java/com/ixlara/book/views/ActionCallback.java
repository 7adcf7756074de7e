/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.ixlara.book.views;

public interface ActionCallback {

	void onAction();
}
