/*
 * Stand-in for the printer maker's SDK (net.posprinter): a label printer speaking TSPL. Each call
 * sends its command at once; with no connection nothing is sent.
 */
package net.posprinter

import android.graphics.Bitmap

class TSCPrinter(private val connection: IDeviceConnection?) {

    fun sizeMm(width: Double, height: Double): TSCPrinter = command("SIZE ${mm(width)} mm,${mm(height)} mm")

    fun gapMm(gap: Double, offset: Double): TSCPrinter = command("GAP ${mm(gap)} mm,${mm(offset)} mm")

    fun cls(): TSCPrinter = command("CLS")

    /** BITMAP x,y,width in bytes,height,mode,data: the bitmap scaled to width dots; a 0 bit prints. */
    fun bitmap(x: Int, y: Int, mode: Int, width: Int, bitmap: Bitmap?): TSCPrinter {
        if (bitmap == null) return this
        val raster = Raster(bitmap, width)
        val data = ByteArray(raster.data.size) { (raster.data[it].toInt() xor 0xFF).toByte() }
        connection?.sendData("BITMAP $x,$y,${raster.bytesPerRow},${raster.rows},$mode,".toByteArray() + data + "\r\n".toByteArray())
        return this
    }

    fun print(copies: Int): TSCPrinter = command("PRINT 1,$copies")

    private fun command(line: String): TSCPrinter {
        connection?.sendData("$line\r\n".toByteArray())
        return this
    }

    private fun mm(value: Double) = if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()
}
