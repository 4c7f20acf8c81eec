/*
 * Stand-in for the printer maker's SDK (net.posprinter): a receipt printer speaking ESC/POS. With
 * no connection nothing is sent.
 */
package net.posprinter

import android.graphics.Bitmap

class POSPrinter(private val connection: IDeviceConnection?) {

    /** Raster image (GS v 0) at the given width in dots; alignment 0 left, 1 centre, 2 right. */
    fun printBitmap(bitmap: Bitmap?, alignment: Int, width: Int): POSPrinter {
        if (bitmap == null) return this
        val raster = Raster(bitmap, width)
        val header = byteArrayOf(
            0x1B, 0x61, alignment.toByte(),
            0x1D, 0x76, 0x30, 0,
            raster.bytesPerRow.toByte(), (raster.bytesPerRow shr 8).toByte(),
            raster.rows.toByte(), (raster.rows shr 8).toByte()
        )
        return sendData(header + raster.data)
    }

    fun feedLine(): POSPrinter = sendData(byteArrayOf(0x0A))

    /** Feeds the paper by the given lines, then cuts it partially (GS V 66 n). */
    fun cutHalfAndFeed(lines: Int): POSPrinter = sendData(byteArrayOf(0x1D, 0x56, 0x42, lines.toByte()))

    /** Drawer kick pulse (ESC p m t1 t2) on pin 2 (0) or pin 5 (1). */
    fun openCashBox(pin: Int): POSPrinter = sendData(byteArrayOf(0x1B, 0x70, pin.toByte(), 0x19, 0xFA.toByte()))

    fun sendData(data: ByteArray): POSPrinter {
        connection?.sendData(data)
        return this
    }
}
