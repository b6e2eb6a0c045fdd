/*
 * Renders one page of a tabbed pager, pairing an optional edit form with the record list for that
 * page's tab. The page index selects a tab key, and the key picks the anniversary, memo or note
 * branch. Every key other than "anniversary" and "memo" falls to the note branch. The shared
 * editingByTab map and showForm flag tie the two halves together: a list's edit callback stores a
 * record id and raises the flag, the form resolves that id against the current list, and the
 * form's close or edit callbacks clear the id. Per-item actions run as coroutines on the class's
 * own scope.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Attachment
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One pager page: the optional edit form for the page's tab above that tab's record list.
internal class ListScreenPage(
    private val vm: MainViewModel,
    private val editingByTab: SnapshotStateMap<String, Long?>,
    private val showForm: MutableState<Boolean>,
    private val anniversaries: State<List<Anniversary>>,
    private val memos: State<List<Memo>>,
    private val notes: State<List<Note>>,
    private val scope: CoroutineScope,
    private val attachments: State<List<Attachment>>
) {
    @Composable
    fun invoke(scope: PagerScope, page: Int) {
        // The modulo wraps any page index into TAB_KEYS. For example, with three keys, page 4
        // resolves to index 1.
        val key = TAB_KEYS[page % TAB_KEYS.size]
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The form sits above the list and is shown only while the shared flag is true. The
            // lookups below read the stored id for this tab only.
            if (showForm.value) {
                if (key == "anniversary") {
                    val editingId = editingByTab[key]
                    // If no id is stored, or the stored id no longer matches any anniversary in
                    // the current list, editing is null.
                    AnniversaryForm(
                        viewModel = vm,
                        editing = editingId?.let { id ->
                            anniversaries.value.firstOrNull { it.id == id }
                        },
                        onClose = remember(key) { { editingByTab[key] = null } },
                        onEdited = remember(key) { { editingByTab[key] = null } }
                    )
                } else if (key == "memo") {
                    // The memo and note forms share TextForm and differ only in the type string
                    // and the list used to resolve the id.
                    val editingId = editingByTab[key]
                    TextForm(
                        vm = vm,
                        type = "memo",
                        editing = editingId?.let { id -> memos.value.firstOrNull { it.id == id } },
                        onClose = remember(key) { { editingByTab[key] = null } },
                        onEdited = remember(key) { { editingByTab[key] = null } }
                    )
                } else {
                    // Closing or finishing an edit resets this tab's stored id to null and leaves
                    // the other tabs' entries untouched.
                    val editingId = editingByTab[key]
                    TextForm(
                        vm = vm,
                        type = "note",
                        editing = editingId?.let { id -> notes.value.firstOrNull { it.id == id } },
                        onClose = remember(key) { { editingByTab[key] = null } },
                        onEdited = remember(key) { { editingByTab[key] = null } }
                    )
                }
            }

            // The remember(key) blocks keep the same callback instance across recompositions for
            // as long as the tab key stays the same.
            if (key == "anniversary") {
                AnniversaryList(
                    vm = vm,
                    list = anniversaries.value,
                    onEdit = remember(key) {
                        { a: Anniversary ->
                            editingByTab[key] = a.id
                            // The id is stored before the flag is raised, so the form opened in
                            // this branch finds the record to edit.
                            showForm.value = true
                        }
                    },
                    onAnniversaryAction = { a ->
                        this@ListScreenPage.scope.launch {
                            // The action launches on the class's coroutine scope and returns
                            // without waiting for it to finish.
                            deleteAnniversary(
                                vm,
                                a
                            )
                        }
                    }
                )
            } else if (key == "memo") {
                // Memos are converted to MemoItem, which carries only the id, text, date and
                // createdAt fields that TextRecordList receives.
                TextRecordList(
                    vm = vm,
                    type = "memo",
                    items = memos.value.map { m ->
                        MemoItem(
                            id = m.id,
                            text = m.text,
                            date = m.date,
                            createdAt = m.createdAt
                        )
                    },
                    attachments = attachments.value,
                    onEdit = remember(key) {
                        { id: Long ->
                            editingByTab[key] = id
                            showForm.value = true
                        }
                    },
                    onAction = { id ->
                        val m = memos.value.firstOrNull { it.id == id }
                        if (m != null) {
                            // The memo is resolved by id when the action fires. If it is no longer
                            // in the list, nothing is launched.
                            this@ListScreenPage.scope.launch { deleteMemo(vm, m) }
                        }
                    }
                )
            } else {
                TextRecordList(
                    vm = vm,
                    type = "note",
                    items = notes.value.map { n ->
                        MemoItem(
                            id = n.id,
                            text = n.text,
                            date = n.date,
                            createdAt = n.createdAt
                        )
                    },
                    attachments = attachments.value,
                    onEdit = remember(key) {
                        { id: Long ->
                            editingByTab[key] = id
                            showForm.value = true
                        }
                    },
                    onAction = { id ->
                        val n = notes.value.firstOrNull { it.id == id }
                        if (n != null) {
                            // This works the same way as the memo action. A note id that is
                            // missing from the current list is ignored.
                            this@ListScreenPage.scope.launch { deleteNote(vm, n) }
                        }
                    }
                )
            }
        }
    }
}
