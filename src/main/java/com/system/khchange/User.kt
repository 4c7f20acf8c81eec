/*
 * One printer entry: its name, MAC address and connection type.
 */
package com.system.khchange

data class User(
    var print_name: String,
    var print_mac: String,
    var con_type: String
)
