/*
 * Private value holder pairing a path with display and type strings.
 */
package com.example.dingdang.ui

private data class AttView(
    val path: String,
    val display: String,
    val type: String
)
