package com.torveren.library.bean

/**
 * speed in km/h, electricity in %, voltage in V, current in A, power in W, temperatures in °C,
 * mileage and totalMileage in km.
 */
data class Monitor(
    var speed: Float = 0f,
    var electricity: Float = 0f,
    var voltage: Float = 0f,
    var current: Float = 0f,
    var power: Float = 0f,
    var escTemperature: Int = 0,
    var motorTemperature: Int = 0,
    var mileage: Float = 0f,
    var totalMileage: Float = 0f
)
