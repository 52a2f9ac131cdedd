/*
 * Declares an empty utility class with no fields or methods.
 */
package com.cyravan.csn.utils;

public class ActionBarHelper {
}
