/*
 * Defines the client mode choice, which has the single value EasyBle.
 */
package com.torveren.library.myenum

enum class ClientMode {
    EasyBle
}
