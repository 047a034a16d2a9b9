/*
 * Keeps Runnables to run when onStart is called; onStart runs a copy of the list, so a follower
 * may follow or unfollow others while it runs.
 */
package ru.pelraro.lifecycle

/** Tells its followers that the screen started. */
class MailLifecycle {

    private val followers = mutableListOf<Runnable>()

    fun follow(onStart: Runnable) {
        followers.add(onStart)
    }

    fun unfollow(onStart: Runnable) {
        followers.remove(onStart)
    }

    /** The screen calls it from its own onStart. */
    fun onStart() = followers.toList().forEach { it.run() }
}
