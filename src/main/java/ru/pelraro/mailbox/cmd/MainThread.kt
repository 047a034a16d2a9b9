/*
 * Posts every command through a new Handler on the main looper, so it runs later in the queue even
 * when called on the main thread.
 */
package ru.pelraro.mailbox.cmd

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs what it is given on Android's main looper. */
class MainThread private constructor() : Executor {

    override fun execute(command: Runnable) {
        Handler(Looper.getMainLooper()).post(command)
    }

    companion object {
        private val instance = MainThread()

        fun get() = instance
    }
}
