/*
 * Holds one single-thread executor for the whole process, so tasks from every caller run one at a
 * time, in submission order, whatever context is passed.
 */
package ru.pelraro.arbiter

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object CommandExecutors {

    private val executor = Executors.newSingleThreadExecutor()

    /** The app's one background executor. */
    fun getExecutor(context: Context): Executor = executor
}
