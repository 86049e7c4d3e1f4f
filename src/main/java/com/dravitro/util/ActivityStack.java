/*
 * Declares an enum with no constants, so it has no instances.
 */
package com.dravitro.util;

public enum ActivityStack {;
}
