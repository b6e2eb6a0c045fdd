/*
 * Shows a search page that filters the view model's anniversaries, memos and notes down to entries
 * whose text contains every whitespace-separated keyword, ignoring case. Filtering only happens
 * after the search field's submit lambda sets searched, and any edit clears that flag again.
 * Matches are grouped by kind with ResultGroupHead and drawn with ResultCard. ResultCard uses
 * appendHighlighted to colour each keyword hit, and that in turn relies on mergeRanges to combine
 * overlapping or touching hits into single spans.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.dingdang.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(vm: MainViewModel, onBack: () -> Unit) {
    // Raw text from the search field; it is split into keywords on every recomposition, so the
    // results always follow this value and the latest collected lists.
    var keyword by remember { mutableStateOf("") }
    // Gates filtering: false until the submit lambda runs, and reset to false on every edit, so
    // results computed for an older query are never shown under newer text.
    var searched by remember { mutableStateOf(false) }
    // collectAsState recomposes the screen whenever a list emits, which reruns the filters below
    // against the fresh data without another submit.
    val anniversaries by vm.anniversaries.collectAsState()
    val memos by vm.memos.collectAsState()
    val notes by vm.notes.collectAsState()

    // 多关键词搜索：空格分隔，必须全部匹配；空串不匹配任何内容（杜绝全选）
    val keywords = keyword.trim().split("\\s+".toRegex()).filter { it.isNotBlank() }

    // The isNotEmpty guard matters because all() over an empty list is true and would match every
    // entry; with keywords ["mom", "birth"], the title "Mom's Birthday" matches but "Mom call"
    // does not.
    val matchedAnn = if (searched && keywords.isNotEmpty())
        anniversaries.filter { a -> keywords.all { a.title.contains(it, ignoreCase = true) } } else emptyList()
    val matchedMemo = if (searched && keywords.isNotEmpty())
        memos.filter { m -> keywords.all { m.text.contains(it, ignoreCase = true) } } else emptyList()
    val matchedNote = if (searched && keywords.isNotEmpty())
        notes.filter { n -> keywords.all { n.text.contains(it, ignoreCase = true) } } else emptyList()
    // Drives which branch below is drawn: zero shows the no-match message, anything else shows the
    // grouped list.
    val total = matchedAnn.size + matchedMemo.size + matchedNote.size

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "搜索",
                        color = AppColors.TextMain,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Text("‹", color = AppColors.TextMain, fontSize = 26.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = AppColors.PageBg
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .background(AppColors.PageBg)
        ) {
            // 搜索框
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(2.dp)
            ) {
                // The trailing lambda is the only place searched becomes true; onKeywordChange
                // stores the text and drops back to the idle state.
                SearchField(
                    keyword = keyword,
                    onKeywordChange = {
                        keyword = it
                        searched = false
                    },
                    autoFocus = true
                ) {
                    searched = true
                }
            }

            when {
                // Checked first so both the idle state and a submitted all-whitespace query show
                // the hint instead of an empty result message.
                !searched || keywords.isEmpty() -> {
                    // 未搜索状态
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 150.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("🔍", fontSize = 48.sp)
                        Spacer(Modifier.height(14.dp))
                        Text(
                            "全量搜索你的记录",
                            color = AppColors.TextMain,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "输入关键词，同时搜索纪念日、备忘、记事；\n多个词用空格分开",
                            color = AppColors.GrayText,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.sp
                        )
                    }
                }

                // Reached only for a submitted non-empty query; the message quotes the untrimmed
                // field text, spaces included.
                total == 0 -> {
                    // 无匹配结果
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            "没有找到与「$keyword」相关的记录",
                            color = AppColors.GrayText,
                            fontSize = 14.sp
                        )
                    }
                }

                else -> {
                    // Groups always appear in the same order: anniversaries, then memos, then
                    // notes, all under one total header. A group with no matches is left out
                    // entirely, heading included.
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        item {
                            Text(
                                "共找到 ${total} 条结果：",
                                color = AppColors.GrayText,
                                fontSize = 12.sp
                            )
                        }

                        if (matchedAnn.isNotEmpty()) {
                            // The count comes from the filtered list, so it matches the number of
                            // cards drawn under this heading.
                            item { ResultGroupHead("🎂", "纪念日", matchedAnn.size, AppColors.AnnAccent) }
                            items(matchedAnn) { a ->
                                val daysText = vm.repo.countdownText(a)
                                ResultCard(
                                    icon = "🎂",
                                    text = a.title,
                                    sub = daysText,
                                    keywords = keywords
                                )
                            }
                        }

                        if (matchedMemo.isNotEmpty()) {
                            item { ResultGroupHead("🔖", "备忘", matchedMemo.size, AppColors.MemoAccent) }
                            // Memos and notes show their date as the secondary line, while
                            // anniversaries show the day count instead.
                            items(matchedMemo) { m ->
                                ResultCard(
                                    icon = "🔖",
                                    text = m.text,
                                    sub = AppColors.cnDate(m.date),
                                    keywords = keywords
                                )
                            }
                        }

                        if (matchedNote.isNotEmpty()) {
                            item { ResultGroupHead("📝", "记事", matchedNote.size, AppColors.NoteAccent) }
                            items(matchedNote.size) { SearchNoteItem(matchedNote, keywords)(this, it) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The search box: the keyboard's search key submits, the clear icon empties it, and autoFocus
 * puts the cursor in it when the page opens.
 */
@Composable
fun SearchField(keyword: String, onKeywordChange: (String) -> Unit, autoFocus: Boolean, onSearch: () -> Unit) {
    val focus = remember { FocusRequester() }
    if (autoFocus) LaunchedEffect(Unit) { focus.requestFocus() }
    TextField(
        keyword, onKeywordChange, Modifier.fillMaxWidth().height(50.dp).focusRequester(focus),
        leadingIcon = SearchScreenSlots.SearchIcon,
        placeholder = SearchScreenSlots.SearchHint,
        singleLine = true,
        trailingIcon = {
            if (keyword.isNotEmpty()) IconButton({ onKeywordChange("") }, content = SearchScreenSlots.ClearIcon)
        },
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.White, unfocusedContainerColor = Color.White, cursorColor = AppColors.ThemeGreen,
            focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Draws one group heading: the symbol tinted with the group colour, then the bold title with its
 * count in full-width brackets, e.g. 纪念日（3）.
 */
@Composable
internal fun ResultGroupHead(symbol: String, title: String, count: Int, color: Color) {
    Row(
        modifier = Modifier.padding(top = 6.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(symbol, color = color, fontSize = 14.sp)
        Spacer(Modifier.width(6.dp))
        Text(
            "$title（$count）",
            color = AppColors.TextMain,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Draws one result row: the icon, then a column holding the highlighted main text and a smaller
 * grey secondary line.
 */
@Composable
internal fun ResultCard(icon: String, text: String, sub: String, keywords: List<String>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(1.dp)
    ) {
        Row(
            Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(icon, fontSize = 18.sp)
            Spacer(Modifier.width(10.dp))
            // weight(1f) lets the text column take all the width left after the icon, so long text
            // wraps instead of pushing past the card.
            Column(Modifier.weight(1f)) {
                val annotated = buildAnnotatedString {
                    appendHighlighted(text, keywords)
                }
                Text(annotated, color = AppColors.TextMain, fontSize = 14.sp)
                Text(
                    sub,
                    color = AppColors.GrayText,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
    }
}

/** 所有关键词高亮染色，按位置不重叠地上色 */
private fun AnnotatedString.Builder.appendHighlighted(text: String, keywords: List<String>) {
    // 找出所有匹配区间
    val ranges = mutableListOf<IntRange>()
    // Keywords must be non-blank, as the caller's filtered list guarantees; an empty keyword would
    // be found at start every time and start would never advance.
    for (k in keywords) {
        var start = 0
        while (true) {
            val idx = text.indexOf(k, start, ignoreCase = true)
            if (idx < 0) break
            ranges.add(idx until idx + k.length)
            // Searching resumes after the hit, so repeats of one keyword do not overlap: "aa" in
            // "aaaa" gives 0..1 and 2..3. Hits from different keywords may still overlap, which
            // the merge handles.
            start = idx + k.length
        }
    }
    // 合并重叠
    val merged = mergeRanges(ranges.sortedBy { it.first })
    // cursor is the first index of text not yet appended; each loop step adds the plain gap before
    // a span, then the span itself.
    var cursor = 0
    for (r in merged) {
        // Skipped when a span starts exactly at cursor, so no empty segment is appended.
        if (r.first > cursor) append(text.substring(cursor, r.first))
        withStyle(
            SpanStyle(
                color = AppColors.FestivalRed,
                fontWeight = FontWeight.Bold,
                background = Color(0xFFFFF3C4)
            )
        ) {
            // substring with an IntRange includes both ends, so this covers first through last.
            append(text.substring(r))
        }
        cursor = r.last + 1
    }
    // Appends the plain tail after the last span, or the whole text when there are no hits.
    if (cursor < text.length) append(text.substring(cursor))
}

/**
 * Takes ranges sorted by start and returns disjoint ranges in the same order. Ranges that overlap
 * or touch are joined, e.g. [0..2, 2..4, 7..8] becomes [0..4, 7..8]; an empty input gives an empty
 * list.
 */
private fun mergeRanges(ranges: List<IntRange>): List<IntRange> {
    if (ranges.isEmpty()) return emptyList()
    val out = mutableListOf<IntRange>()
    // The pair holds the bounds of the range currently being grown; it is written out only once a
    // later range starts past its end.
    var cur = ranges[0].first to ranges[0].last
    for (i in 1 until ranges.size) {
        val r = ranges[i]
        // The +1 also joins ranges that touch with no gap, like 6..10 and 11..13, so they render
        // as one continuous span.
        if (r.first <= cur.second + 1) {
            // maxOf keeps the larger end, because a range fully inside cur, such as 0..9 then
            // 2..3, must not shorten it.
            cur = cur.first to maxOf(cur.second, r.last)
        } else {
            out.add(cur.first..cur.second)
            cur = r.first to r.last
        }
    }
    // The last range still being grown is never flushed inside the loop, so it is added here.
    out.add(cur.first..cur.second)
    return out
}
