/*
 * Applies the language of each position 0 to 10 through LocaleHelper and checks that getLocale()
 * reads the same position back; position 11 maps to the same locale as 0.
 */
package com.torveren.uniscooter.widget

import com.mallotec.reb.localeplugin.utils.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguagesHelperTest {

    @Test
    fun eachLanguageOfTheListMapsBackToItsPosition() {
        val helper = LanguagesHelper.instance
        for (pos in 0..10) {
            LocaleHelper.getInstance().language(helper.getLocale(pos)).apply(RuntimeEnvironment.getApplication())
            assertEquals(pos, helper.getLocale())
        }
        assertEquals(helper.getLocale(0), helper.getLocale(11))
    }
}
