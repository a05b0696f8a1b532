/*
 * Renders one shop item card: a bold one-line name, four icon-and-number rows for the health,
 * attack and defense gains and the cost, and a gradient buy button. Every value comes from the
 * constructor, and the card is drawn when a caller invokes the object with a ColumnScope, because
 * the class is itself a composable function. Tapping the button only calls the supplied onClick;
 * nothing here checks or takes the cost or applies the stats.
 */
package com.example.monsters

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Implements the composable function type (ColumnScope) -> Unit, taking the column scope as its
 * parameter. The stats and price are fixed at construction; onClick is
 * the only behaviour supplied from outside.
 */
class GameActivityShopItemContent(private val name: String, private val onClick: () -> Unit, private val healthIncrease: Int, private val attackIncrease: Int, private val defenseIncrease: Int, private val cost: Int) :
    @Composable
    (ColumnScope) -> Unit {
    /**
     * Reads only the constructor fields, so recomposing the same instance always draws the same
     * card.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column (
            modifier = Modifier
                .wrapContentHeight()
                .padding(8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Cut to one line with an ellipsis, so a long name cannot push the rows and button
            // down.
            Text(
                text = name,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodySmall,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Stat rows: health, attack, defense and price
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each row gets an emoji icon, a value and a colour from this class; how ShopRow
                // lays them out is decided inside ShopRow.
                GameActivity.ShopRow("❤️", healthIncrease, Color.Red)
                GameActivity.ShopRow("⚔️", attackIncrease, Color(0xFF5467E5))
                GameActivity.ShopRow("🛡️", defenseIncrease, Color(0xFF4ECDC4))
                // Only the price row passes a fourth argument, false, and it reuses the defense
                // row's colour.
                GameActivity.ShopRow("💰", cost, Color(0xFF4ECDC4), false)
            }
            Spacer(modifier = Modifier.height(4.dp))
            // Padding comes before clickable, so the tap area matches the painted area and leaves
            // out the 8dp side margins. For a card 150dp wide, the outer 8dp padding leaves 134dp,
            // and this padding leaves a 118dp-wide button. Background and border share the same
            // 10dp corner shape, so the border follows the painted edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 2.dp)
                    .wrapContentHeight()
                    .clickable(onClick = onClick)
                    .background(brush = Brush.verticalGradient(
                        colors = listOf(Color(0xFFFF6B6B), Color(0xFFEE5A52))
                    ), shape = RoundedCornerShape(10.dp))
                    .border(
                        width = 2.dp,
                        brush = Brush.verticalGradient(
                            colors = listOf(Color(0xFFFFD93D), Color(0xFFFF9F43))
                        ),
                        shape = RoundedCornerShape(10.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Its 4dp vertical padding, with the 2dp outer padding, sets the button's height
                // around the label.
                Text(
                    text = "购买",
                    modifier = Modifier.padding(vertical = 4.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White,
                    fontWeight = FontWeight.W300,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
