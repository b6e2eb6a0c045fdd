/*
 * Removes an anniversary through the view model's repository, suspending until the repository call
 * returns.
 */
package com.example.dingdang.ui

import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Anniversary

suspend fun deleteAnniversary(vm: MainViewModel, anniversary: Anniversary) {
    vm.repo.deleteAnniversary(anniversary)
}
