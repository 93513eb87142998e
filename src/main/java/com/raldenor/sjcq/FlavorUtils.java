/*
 * Declares an empty public class with no fields or methods.
 */
package com.raldenor.sjcq;

public class FlavorUtils {
}
