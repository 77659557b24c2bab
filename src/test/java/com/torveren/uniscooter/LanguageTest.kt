/*
 * Picks Deutsch in settings and checks that the choice reads back as position 2. The privacy
 * screen must load the German policy page, both in the current activity and in a newly built
 * MainActivity.
 */
package com.torveren.uniscooter

import android.webkit.WebView
import com.torveren.uniscooter.widget.LanguagesHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LanguageTest : AppTest() {

    /** The page the privacy screen loads (Home links it from the policy, which is accepted by now). */
    private fun privacyPage(): String {
        activity.navController.navigate(R.id.action_navHome_to_navPrivacy)
        idle()
        return shadowOf(find<WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun deutschMakesThePrivacyPageGermanAlsoInANewActivity() {
        connect("zyd_S10_0002")
        tap(R.id.btnSettings)
        tapText("Language")
        tapText("Deutsch")
        idle(1000)
        // 2 is Deutsch's position in the language list, which getLocale() reads back.
        assertEquals(2, LanguagesHelper.instance.getLocale())
        assertEquals(listOf("Language", "Deutsch"), texts(row("Language")!!))
        activity.navController.popBackStack()
        idle()
        assertEquals("file:///android_asset/policy_de.html", privacyPage())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1500)
        assertEquals(2, LanguagesHelper.instance.getLocale())
        assertEquals("file:///android_asset/policy_de.html", privacyPage())
    }
}
