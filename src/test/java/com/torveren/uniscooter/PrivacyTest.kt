/*
 * Starts without the policy accepted and checks the policy dialog. Its single link opens the
 * privacy screen with the English page, and going up returns to Home, where the dialog shows
 * again. Accept dismisses it and stores false under isShowPolicy. After recreate, the BLE button
 * opens the device list instead of the policy.
 */
package com.torveren.uniscooter

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.torveren.uniscooter.widget.DataUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PrivacyTest : AppTest() {
    override val acceptsPolicy = false

    private val key = booleanPreferencesKey("isShowPolicy")
    /**
     * Reads with true as the default, so nothing stored reads as the policy still to show.
     */
    private fun stored() = runBlocking { DataUtils.readDataBool(key, true).first() }

    @Test
    fun thePolicyShowsUntilAcceptedAndItsLinkOpensThePolicyPage() {
        landed { dialog() != null }
        val policy = listOf("Privacy Policy", "Please read our Privacy Policy before you use the app. Tap Accept to agree.", "Accept")
        assertEquals(policy, dialogTexts())
        val sub = dialog()!!.findViewById<TextView>(R.id.tvSub)
        val text = sub.text as Spanned
        // single() fails unless the subtitle has exactly one clickable span, which must cover the
        // words "Privacy Policy".
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Privacy Policy", text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
        link.onClick(sub)
        idle()
        assertNull(dialog())
        assertEquals("PrivacyFragment", screen())
        assertEquals("file:///android_asset/policy_en.html", shadowOf(find<WebView>(R.id.webView)).lastLoadedUrl)

        val toolbar = find<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        idle()
        assertEquals("HomeFragment", screen())
        assertEquals(policy, dialogTexts())
        acceptPolicy()
        assertNull(dialog())
        landed { !stored() } // written off the main thread

        // Built again, Home reads the acceptance: the BLE button opens the device list, not the policy.
        controller.recreate()
        idle()
        assertEquals("HomeFragment", screen())
        tap(R.id.btnBle)
        assertEquals("Available devices", dialogTexts().first())
    }
}
