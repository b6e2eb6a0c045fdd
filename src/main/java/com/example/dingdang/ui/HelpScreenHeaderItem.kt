/*
 * Draws the help screen's top bar: a round avatar, two small gray lines of credit and version
 * text, and a green link that calls onBack when tapped. The caller supplies the accent color and
 * the back action, and nothing here keeps state.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.R

@Composable
internal fun HelpScreenHeader(onBack: () -> Unit, green: Color, ) {
    // The background is applied before the padding, so the 14dp inset is white too, and all
    // children are centered vertically.
    Row(modifier = Modifier.fillMaxWidth().background(Color.White).padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        // RoundedCornerShape(50) means 50 percent corners, which turns the 32dp square into a
        // circle; a null contentDescription makes screen readers skip the avatar.
        Image(painter = painterResource(R.drawable.avatar),
              contentDescription = null,
              modifier = Modifier.size(32.dp).clip(RoundedCornerShape(50)), contentScale = ContentScale.Crop,)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives this column all the leftover width, which pushes the back link to the
        // right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            Text("Designed by sample-studio", color = Color(0xFF888888), fontSize = 12.sp)
            Text("v4.21 · 本说明对应当前版本", color = Color(0xFFAAAAAA), fontSize = 10.sp)
        }
        // Only the label itself is clickable, so the tap target is just the size of the text.
        Text(text = "回到日历 ›",
             modifier = Modifier.clickable(onClick = onBack),
             color = green,
             fontSize = 12.sp,
             fontWeight = FontWeight.Bold
        )
    }
}
