/*
 * Sets the given Compose state to true, recomposing every reader of it.
 */
package com.example.dingdang.ui

import androidx.compose.runtime.MutableState

suspend fun showFormOnLaunch(showForm: MutableState<Boolean>) {
    showForm.value = true
}
