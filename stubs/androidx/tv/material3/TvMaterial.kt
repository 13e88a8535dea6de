// STAND-IN for androidx.tv:tv-material, which no registry here serves: only the Card, CardDefaults and
// Text members that TvChannelsActivity calls, drawn with Compose foundation and material3.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

class CardShape internal constructor(val shape: Shape)

class CardColors internal constructor(val containerColor: Color, val contentColor: Color)

object CardDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = CardShape(shape)

    fun colors(containerColor: Color = Color(0xFF2B2930), contentColor: Color = Color.White) =
        CardColors(containerColor, contentColor)
}

@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    content: @Composable ColumnScope.() -> Unit
) {
    // This Card only draws a background and handles clicks. tv-material's Card also scales, adds a
    // border and glow, and changes colours on focus or press; this one does none of that.
    Column(modifier.background(colors.containerColor, shape.shape).clickable(onClick = onClick)) {
        CompositionLocalProvider(LocalContentColor provides colors.contentColor) { content() }
    }
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE
) = androidx.compose.material3.Text(text, modifier, color, fontSize, maxLines = maxLines)
