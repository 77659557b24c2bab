// Stand-in for the LocalePlugin library (not served by any registry here): LocalePlugin.init
// applies the saved language to the application and keeps track of the running activities, so
// LocaleHelper can recreate them when the language changes.
package com.mallotec.reb.localeplugin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.mallotec.reb.localeplugin.utils.LocaleHelper

/**
 * Entry point of the locale plugin; call init once from Application.onCreate.
 */
object LocalePlugin {
    /** The activities created and not yet destroyed, oldest first. */
    internal val activities = mutableListOf<Activity>()

    /**
     * Applies the saved language (if any) to the application and starts tracking activities.
     */
    fun init(app: Application) {
        LocaleHelper.getInstance().attach(app)
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
