/*
 * Removes a memo via the view model's repository, suspending until it returns.
 */
package com.example.dingdang.ui

import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Memo

suspend fun deleteMemo(vm: MainViewModel, memo: Memo) {
    vm.repo.deleteMemo(memo)
}
