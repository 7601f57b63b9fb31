/*
 * Holds the app's fixed colors in one singleton object, so screens reading through ZonaPalette or
 * its alias Z get the same Color values.
 */
package ru.elterel.app.ui

import androidx.compose.ui.graphics.Color

/**
 * Палитра цветов приложения.
 */
object ZonaPalette {
    /**
     * Each value is 0xAARRGGBB, and the leading FF makes every color fully opaque.
     */
    val bg         = Color(0xFF122231)
    val header     = Color(0xFF38516A)
    val panel      = Color(0xFF112231)
    val panel2     = Color(0xFF223649)
    val line       = Color(0xFF000000)
    val text       = Color(0xFFE9ECE9)
    val muted      = Color(0xFFA6DEFE)
    val accent     = Color(0xFF0057AA)
    val accentHover= Color(0xFF247BCF)
    val good       = Color(0xFF4DB22E)
    val mid        = Color(0xFFFF5722)
    val border     = Color(0xFF283949)
    val badge      = Color(0xFF3F453F)
}

/** Короткое имя палитры для экранов. */
val Z = ZonaPalette
