/*
 * Converts between the locale set through LocaleHelper and a position from 0 to 10, so a selected
 * index can round-trip to a Locale. Any unknown language or position falls back to English, which
 * is 0.
 */
package com.torveren.uniscooter.widget

import com.mallotec.reb.localeplugin.utils.LocaleHelper
import java.util.Locale

class LanguagesHelper {
    companion object {
        /**
         * The singleton is created on first access, and SYNCHRONIZED makes concurrent first calls
         * share one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LanguagesHelper() }
    }

    fun getLocale(): Int {
        val lang = LocaleHelper.getInstance().getSetLocale()
        // Matching uses only the language code, so zh_TW gives 1 and de_AT gives 2.
        when (lang.language) {
            Locale.ENGLISH.language -> return 0
            Locale.CHINA.language -> return 1
            Locale.GERMANY.language -> return 2
            Locale.FRANCE.language -> {
                // French is the only case that checks the country: fr_CA gives 4, and any other
                // French locale gives 3.
                if (lang.country == Locale.CANADA_FRENCH.country) {
                    return 4
                }
                return 3
            }
            Locale("ru", "RU").language -> return 5
            Locale.KOREA.language -> return 6
            Locale.ITALY.language -> return 7
            Locale("nl", "NL").language -> return 8
            Locale("es", "ES").language -> return 9
            Locale("cs", "CZ").language -> return 10
            else -> return 0
        }
    }

    /**
     * This is the inverse of getLocale(), so both tables must keep the same order; for example, 4
     * returns fr_CA, which maps back to 4.
     */
    fun getLocale(pos: Int): Locale {
        return when (pos) {
            0 -> Locale.ENGLISH
            1 -> Locale.CHINA
            2 -> Locale.GERMANY
            3 -> Locale.FRANCE
            4 -> Locale.CANADA_FRENCH
            5 -> Locale("ru", "RU")
            6 -> Locale.KOREA
            7 -> Locale.ITALY
            8 -> Locale("nl", "NL")
            9 -> Locale("es", "ES")
            10 -> Locale("cs", "CZ")
            else -> Locale.ENGLISH
        }
    }
}
