/*
 * Type-keyed subscription contract: subscribe pairs a subscriber with an Executor, while observe
 * and unobserve take none.
 */
package app.eventbus;

import java.util.concurrent.Executor;

public interface EventBus {
    <T> void subscribe(Class<T> type, Executor executor, Subscriber<? super T> subscriber);

    <T> void observe(Class<T> type, Subscriber<? super T> subscriber);

    <T> void unobserve(Class<T> type, Subscriber<? super T> subscriber);
}
