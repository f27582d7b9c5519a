/*
 * Declares a final class with no fields, methods or behavior.
 */
package com.brivirex.RD4;

public final class EmptyHolder {
}
