/*
 * Builds a per-owner executor that keeps one started Event per event class; the factory receives
 * the owner, and the event starts as soon as it is registered.
 */
package ru.pelraro.events

/** Makes the executor that runs an owner's events. */
class EventExecutorFactory<T> {

    fun create(owner: T) = EventExecutor(owner)

    interface Event {
        fun start()
    }

    class EventExecutor<T>(private val owner: T) {

        private val events = HashMap<Class<*>, Event>()

        /** Makes the event from the owner and starts it, once per event class. */
        fun <E : Event> register(eventClass: Class<E>, factory: (T) -> E) {
            // A second register with the same class neither calls the factory nor restarts the
            // event.
            if (eventClass !in events) {
                events[eventClass] = factory(owner).also { it.start() }
            }
        }
    }
}
