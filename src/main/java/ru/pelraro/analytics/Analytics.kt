/*
 * Declares the analytics markers and the tracker; the tracker is one shared object, so from gives
 * the same instance for any context.
 */
package ru.pelraro.analytics

import android.content.Context

/** Marks a method that sends an analytics event. */
@Target(AnnotationTarget.FUNCTION)
annotation class Analytics

/** A context that sends its own analytics events. */
interface AnalyticsAware

/** Hands events to the analytics service, which is outside the app: here they go to the log. */
object AnalyticsTracker {

    fun from(context: Context) = this

    fun sendEvent(name: String, params: Map<String, String>) {
        // Params print in Map's toString form, so "Shown" with a=1 logs "Shown {a=1}".
        android.util.Log.i("Analytics", "$name $params")
    }
}
