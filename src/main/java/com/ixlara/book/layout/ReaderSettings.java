/*
 * Empty class with no fields or methods.
 */
package com.ixlara.book.layout;

public class ReaderSettings {
}
