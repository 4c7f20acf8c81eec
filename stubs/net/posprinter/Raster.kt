/*
 * Stand-in for the printer maker's SDK (net.posprinter): turns a bitmap into the 1-bit rows that
 * printers take, scaled to a width in dots; a set bit is a black dot.
 */
package net.posprinter

import android.graphics.Bitmap
import android.graphics.Color

internal class Raster(bitmap: Bitmap, width: Int) {
    val bytesPerRow = (width + 7) / 8
    val rows = maxOf(1, bitmap.height * width / bitmap.width)
    val data = ByteArray(bytesPerRow * rows)

    init {
        val scaled = Bitmap.createScaledBitmap(bitmap, width, rows, true)
        val pixels = IntArray(width * rows)
        scaled.getPixels(pixels, 0, width, 0, 0, width, rows)
        for (y in 0 until rows) {
            for (x in 0 until width) {
                val p = pixels[y * width + x]
                val luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
                if (Color.alpha(p) > 127 && luminance < 128) {
                    val index = y * bytesPerRow + x / 8
                    data[index] = (data[index].toInt() or (0x80 ushr (x % 8))).toByte()
                }
            }
        }
    }
}
