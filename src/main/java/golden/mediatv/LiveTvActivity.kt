/*
 * Shows a full-screen Live TV menu: a header, then up to four rows of category poster cards, one
 * row per language found in tvCategories. LiveTvActivity only hosts LiveTvCategoryScreen, which
 * groups the categories by language and hands each group to LanguageSectionPoster, whose row
 * builds one CategoryPosterCard per category. Selecting a card starts TvChannelsActivity with that
 * category's title and jsonUrl as extras. Each card keeps its own focus flag, which drives its
 * scale and border, so focus styling needs no shared state.
 */
package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Holds no state of its own, so recreating the activity just runs setContent again and rebuilds
 * the screen from tvCategories.
 */
class LiveTvActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LiveTvCategoryScreen()
        }
    }
}

@Composable
fun LiveTvCategoryScreen() {
    // The root Box's background gradient fills the whole screen behind both children, fading from
    // deep violet at the centre to black at the edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF151138),
                        Color(0xFF070B22),
                        Color.Black
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Decorative glow, declared first so it draws behind the LazyColumn. With no radius given,
        // the radial gradient reaches half the 520dp size, so it fades from 25% violet at the
        // circle's centre to transparent at its 260dp edge.
        Box(
            modifier = Modifier
                .size(520.dp)
                .align(Alignment.TopStart)
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0xFF8B5CF6).copy(alpha = 0.25f), Color.Transparent)
                    ),
                    CircleShape
                )
        )

        // The spacing puts 28dp between the header and each language section, and the padding
        // keeps the rows 42dp in from the sides.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 42.dp, vertical = 30.dp),
            verticalArrangement = Arrangement.spacedBy(28.dp)
        ) {
            item {
                Column {
                    Text("TV Live", color = Color.White, fontSize = 42.sp)
                    Text("Selecciona una categoria · dos cuerpos por categoria", color = Color.White.copy(alpha = 0.62f), fontSize = 13.sp)
                }
            }

            // groupBy keeps languages in the order they first appear in tvCategories, so index 0
            // is the first language listed. If there are fewer than four languages, getOrNull
            // leaves that item empty. Any language past the fourth is never shown.
            item {
                // categories.first() cannot throw here, because groupBy only makes a group for a
                // key that has at least one element. The first category's overlayColor becomes the
                // accent for the whole row.
                tvCategories.groupBy { it.language }.toList().getOrNull(0)?.let { (language, categories) ->
                    LanguageSectionPoster(language, categories, categories.first().overlayColor)
                }
            }

            item {
                tvCategories.groupBy { it.language }.toList().getOrNull(1)?.let { (language, categories) ->
                    LanguageSectionPoster(language, categories, categories.first().overlayColor)
                }
            }

            item {
                tvCategories.groupBy { it.language }.toList().getOrNull(2)?.let { (language, categories) ->
                    LanguageSectionPoster(language, categories, categories.first().overlayColor)
                }
            }

            item {
                tvCategories.groupBy { it.language }.toList().getOrNull(3)?.let { (language, categories) ->
                    LanguageSectionPoster(language, categories, categories.first().overlayColor)
                }
            }
        }
    }
}

@Composable
fun LanguageSectionPoster(title: String, categories: List<TvCategory>, accent: Color) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(accent, CircleShape)
            )
            Spacer(Modifier.width(10.dp))
            Text(title, color = Color.White, fontSize = 23.sp)
        }
        Spacer(Modifier.height(13.dp))
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // One card per category, in list order.
            items(categories) { category ->
                CategoryPosterCard(category, accent)
            }
        }
    }
}

@Composable
fun CategoryPosterCard(category: TvCategory, accent: Color) {
    val context = LocalContext.current
    // Remembered per card, so each card tracks its own focus. It starts false, so a card only
    // looks focused once focus moves onto it.
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = {
            context.startActivity(
                Intent(context, TvChannelsActivity::class.java).apply {
                    // The receiving activity has to read these exact key strings to get the
                    // category's title and JSON address.
                    putExtra("title", category.title)
                    putExtra("jsonUrl", category.jsonUrl)
                }
            )
        },
        modifier = Modifier
            .width(118.dp)
            .height(168.dp)
            .scale(if (focused) 1.10f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Black)
    ) {
        // A border modifier draws after the Box's content, so the focus outline stays on top of
        // the image and the gradient layers.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused) 3.dp else 1.dp,
                    color = if (focused) Color.White else Color.White.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(14.dp)
                )
        ) {
            // Crop fills the whole 118 by 168 card and cuts off whatever overflows, so posters of
            // any aspect ratio keep the same card shape.
            AsyncImage(
                model = category.imageUrl,
                contentDescription = category.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Layered over the image: a 20% tint of the category colour at the top, clear in the
            // middle, and 88% black at the bottom, so the white title stays readable on bright
            // posters.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                category.overlayColor.copy(alpha = 0.20f),
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.88f)
                            )
                        )
                    )
            )

            // Drawn after the gradient so it sits above it. Long titles are cut off after two
            // lines rather than growing past the card.
            Text(
                category.title,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp),
                color = Color.White,
                fontSize = 13.sp,
                maxLines = 2
            )

            // The outer padding keeps the badge 7dp from the top-right corner. The background is
            // applied before the inner padding, so the pill shape wraps the text with 6dp and 2dp
            // of space.
            Text(
                category.language.uppercase(),
                color = Color.White,
                fontSize = 8.sp,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(7.dp)
                    .background(accent.copy(alpha = 0.88f), RoundedCornerShape(20.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
}
