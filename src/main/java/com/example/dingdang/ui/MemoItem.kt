/*
 * Holds one memo's id, text, date string and creation timestamp.
 */
package com.example.dingdang.ui

data class MemoItem(val id: Long, val text: String, val date: String, val createdAt: Long)
