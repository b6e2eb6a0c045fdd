/*
 * Click action that saves the chosen package for whichever target is being picked, then clears
 * that target.
 */
package com.example.dingdang.ui

import androidx.compose.runtime.MutableState

// 保存所选应用到当前选择目标，然后清空选择目标
internal class WidgetSettingsPickerAction(private val pkg: String, private val pickerTarget: MutableState<String>, private val context: android.content.Context, private val clockPkg: MutableState<String>, private val festivalPkg: MutableState<String>, private val termPkg: MutableState<String>) : () -> Unit{
    override fun invoke() {

        // pickerTarget is read here, before the clear below, because saving needs the current
        // target.
        saveTargetApp(context, clockPkg, festivalPkg, termPkg, pickerTarget.value, pkg)
        pickerTarget.value = ""

    }
}
