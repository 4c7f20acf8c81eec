/*
 * A list adapter that draws each User as a printer row showing its name, MAC address, connection
 * type and an icon.
 */
package com.system.khchange

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

class MyAdapter(private val contex: Activity, private val arrayList: ArrayList<User>) : ArrayAdapter<User>(
    contex, R.layout.list_bluetooth_item, arrayList
) {
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(contex)
        // A new row is inflated on every call and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed. Inflating with a null parent means the layout's
        // root layout parameters are not applied.
        val rowView = inflater.inflate(R.layout.list_bluetooth_item, null)
        val txt_print_name = rowView.findViewById<TextView>(R.id.txt_print_name)
        val txt_print_mac = rowView.findViewById<TextView>(R.id.txt_print_mac)
        val txt_print_con_type = rowView.findViewById<TextView>(R.id.txt_print_con_type)
        val img_print_logo = rowView.findViewById<ImageView>(R.id.img_printer_l)

        txt_print_name.text = arrayList[position].print_name
        txt_print_mac.text = arrayList[position].print_mac
        txt_print_con_type.text = arrayList[position].con_type
        val con_type = arrayList[position].con_type
        // Only "BLUETOOTH" and "USB" choose an icon. Any other connection type keeps whatever
        // image the layout declares, and the comparison is case-sensitive.
        if(con_type == "BLUETOOTH"){
            img_print_logo.setImageResource(R.drawable.bluetooth_icon);
            }else if(con_type == "USB"){
            img_print_logo.setImageResource(R.drawable.usb_icon);
            }


        return rowView
    }
}
