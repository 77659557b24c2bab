package com.torveren.uniscooter

import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectTest : AppTest() {

    @Test
    fun hwUgAsksForItsPasswordAndHomeShowsItsName() {
        acceptPolicy()
        connect("hw_ug_7F21", "123456")
        println("HOME " + texts() + " dialog " + dialogTexts())
        assertTrue(texts().contains("hw_ug_7F21"))
    }
}
