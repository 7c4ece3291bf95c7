/*
 * Holds the application Context for singletons; initialize must run before any get, which
 * otherwise throws IllegalStateException.
 */
package obtenia.bj

import android.content.Context

/** Global application context holder for singleton initialization. */
object AppContext {
    @Volatile private var instance: Context? = null

    fun initialize(context: Context) {
        // Stores applicationContext so a passed Activity is not retained.
        instance = context.applicationContext
    }

    fun get(): Context =
            instance
                    ?: throw IllegalStateException(
                            "AppContext not initialized. Call AppContext.initialize(context) in Application.onCreate()"
                    )
}
