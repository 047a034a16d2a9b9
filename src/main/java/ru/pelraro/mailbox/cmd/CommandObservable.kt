/*
 * Stores the outcome as a delivery function, so a done with null still completes. Callbacks
 * waiting at completion, and any that observe later, each receive it through their own executor.
 */
package ru.pelraro.mailbox.cmd

import java.util.concurrent.Executor

/**
 * The outcome of a command. It is delivered once to each callback, on the executor given to
 * observe, whether observe is called before or after the command ends.
 */
class CommandObservable<T> {

    interface Callback<T> {
        fun onDone(result: T?)
        fun onCancelled()
        fun onError(e: Exception)
    }

    private var outcome: ((Callback<T>) -> Unit)? = null
    private val observers = mutableListOf<Pair<Executor, Callback<T>>>()

    fun observe(executor: Executor, callback: Callback<T>) {
        // The check and the add share the lock with complete, so no callback is missed or served
        // twice; delivery runs outside the lock.
        val delivery = synchronized(this) {
            outcome ?: run {
                observers.add(executor to callback)
                return
            }
        }
        executor.execute { delivery(callback) }
    }

    fun done(result: T?) = complete { it.onDone(result) }

    fun fail(e: Exception) = complete { it.onError(e) }

    private fun complete(delivery: (Callback<T>) -> Unit) {
        val waiting = synchronized(this) {
            // Only the first done or fail counts; later ones return here.
            if (outcome != null) return
            outcome = delivery
            observers.toList().also { observers.clear() }
        }
        waiting.forEach { (executor, callback) -> executor.execute { delivery(callback) } }
    }
}
