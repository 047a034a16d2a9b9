/*
 * Gives each class a logger configured by its LogConfig annotation, read at runtime; without one,
 * the tag is the class's simple name and the level is D.
 */
package ru.pelraro.util.log

/** Log levels, from the most verbose. */
enum class Level { D, E }

/** The tag and the lowest level that a class's log writes. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class LogConfig(val logTag: String, val logLevel: Level)

/** Writes to android.util.Log as the class's LogConfig says. */
class Log private constructor(private val tag: String, private val level: Level) {

    fun e(msg: String, throwable: Throwable? = null) {
        // Levels compare by declaration order, so both D and E let errors through.
        if (level <= Level.E) android.util.Log.e(tag, msg, throwable)
    }

    companion object {
        fun getLog(cls: Class<*>): Log {
            val config = cls.getAnnotation(LogConfig::class.java)
            return Log(config?.logTag ?: cls.simpleName, config?.logLevel ?: Level.D)
        }
    }
}
