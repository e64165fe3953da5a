/*
 * Declares an interface with no members, so it serves only as a type.
 */
package app.util;

public interface Callback {}
