package obtenia.bj

import android.app.Application
import android.content.pm.ApplicationInfo

/** Sets the singletons going: the context holder and the client's platform and build type. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.initialize(this)
        ApiClientBuilder.isAndroid = true
        ApiClientBuilder.isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
