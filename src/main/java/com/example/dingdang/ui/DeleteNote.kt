/*
 * Removes a note via the view model's repository, suspending until it returns.
 */
package com.example.dingdang.ui

import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Note

suspend fun deleteNote(vm: MainViewModel, note: Note) {
    vm.repo.deleteNote(note)
}
