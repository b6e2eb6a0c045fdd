package com.example.dingdang.ui

// 某日的纪念日标记：年份、日期及其下的各条纪念日。
internal data class AnnMarker(
    val year: Int? = null,
    val date: String = "",
    val rows: List<AnnRow> = emptyList()
)
