/*
 * Declares a generic interface with no members, carrying only its type parameter.
 */
package app.eventbus;

public interface Subscriber<T> {}
