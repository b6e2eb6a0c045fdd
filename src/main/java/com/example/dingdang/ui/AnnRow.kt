/*
 * Bundles one Anniversary with a LocalDate and three text fields: badge, origin, countdown.
 */
package com.example.dingdang.ui

import com.example.dingdang.data.Anniversary
import java.time.LocalDate

internal data class AnnRow(
    val ann: Anniversary,
    val next: LocalDate,
    val badge: String,
    val origin: String,
    val countdown: String
)
