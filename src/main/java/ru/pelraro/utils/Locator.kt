/*
 * Keeps one Locator per application context, each caching one instance per service class. The lock
 * is reentrant, so a constructor may locate other services, as DataManager does with
 * AccountManager.
 */
package ru.pelraro.utils

import android.content.Context
import java.util.WeakHashMap

/**
 * Finds the services that the app shares, one instance each per application. A service is made
 * on first use, by its constructor, which takes the application context or nothing.
 */
class Locator private constructor(private val application: Context) {

    private val services = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T> locate(cls: Class<T>): T = cls.cast(services.getOrPut(cls) {
        // single throws unless the class has exactly one public constructor; each parameter
        // receives the application context.
        val constructor = cls.constructors.single()
        constructor.newInstance(*Array(constructor.parameterCount) { application })
    })

    companion object {
        private val locators = WeakHashMap<Context, Locator>()

        @Synchronized
        fun from(context: Context): Locator =
            locators.getOrPut(context.applicationContext) { Locator(context.applicationContext) }
    }
}
