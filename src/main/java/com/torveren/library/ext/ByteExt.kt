/*
 * Extension functions that turn a Byte into an eight-character bit string, an eight-element array
 * of 0/1 values, a two-digit hex string, or one chosen bit, each reading the byte's raw eight-bit
 * pattern.
 */
package com.torveren.library.ext

import java.util.Locale

/**
 *Description: Byte扩展函数
 */


/**
 * Byte类型扩展函数，返回二进制字符串
 * @return 返回二进制字符串
 */
fun Byte.toBitString():String {
    // Bits are joined most significant first, so 5 gives "00000101".
    return "" + (this.toInt() shr 7 and 0x01)+
            (this.toInt() shr 6 and 0x01)+
            (this.toInt() shr 5 and 0x01)+
            (this.toInt() shr 4 and 0x01)+
            (this.toInt() shr 3 and 0x01)+
            (this.toInt() shr 2 and 0x01)+
            (this.toInt() shr 1 and 0x01)+
            (this.toInt() shr 0 and 0x01)

}
/**
字节获取八个位的开关状态数组
 */
fun Byte.getBoolArray():ByteArray{
    var number=this
    val values= ByteArray(8)
    for(i in 7 downTo 0){
        // Filling from index 7 down puts the lowest bit last, so index 0 holds bit 7 and 5 yields
        // [0,0,0,0,0,1,0,1].
        values[i]= (number.toInt() and 1).toByte()
        number = (number.toInt() shr 1).toByte()
    }

    return values
}

/**
 *字节转十六禁止
 */
fun Byte.toHexString(isUpper:Boolean = true): String {
    val sb=StringBuilder("")

    val hexString = Integer.toHexString(this.toInt() and 0xff)
    if (hexString.length < 2) {
        sb.append(0)
    }
    sb.append(hexString)
    return if (isUpper){
        sb.toString().uppercase(Locale.getDefault())
    }else{
        sb.toString().lowercase(Locale.getDefault())
    }
}


fun Byte.getBit(index: Int) = (1 shl index and (this.toInt())) shr index
