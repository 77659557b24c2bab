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
    private fun stored() = runBlocking { DataUtils.readDataBool(key, true).first() }

    /** Gives the stored setting, read off the main thread, up to a second to reach Home. */
    private fun awaitPolicy() {
        var n = 0
        while (dialog() == null && n++ < 50) { Thread.sleep(20); idle() }
    }

    @Test
    fun thePolicyShowsUntilAcceptedAndItsLinkOpensThePolicyPage() {
        awaitPolicy()
        val policy = listOf("Privacy Policy", "Please read our Privacy Policy before you use the app. Tap Accept to agree.", "Accept")
        assertEquals(policy, dialogTexts())
        val sub = dialog()!!.findViewById<TextView>(R.id.tvSub)
        val text = sub.text as Spanned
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
        var n = 0 // the acceptance is written off the main thread, its edit on it
        while (stored() && n++ < 100) { Thread.sleep(20); idle() }
        controller.recreate()
        awaitPolicy()
        assertEquals("HomeFragment", screen())
        assertEquals(emptyList<String>(), dialogTexts())
    }
}
