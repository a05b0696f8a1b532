/*
 * Draws a game screen with Jetpack Compose and closes the activity when the player leaves or
 * finishes the level. onCreate puts the root composable Game into a ComposeView. Game makes a
 * GameViewModel, turns its state flows into Compose state and starts the game once. It stacks a
 * top bar, three horizontal rows (enemy cards, quiz cards, shop cards) and the player's card, then
 * layers a message popup, a quiz popup and a level-complete overlay on top, each shown or hidden
 * from view-model state. The card and row composables below it hold no state of their own: they
 * draw the values passed in and hand taps back through optional callbacks.
 */
package com.example.monsters

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.monsters.GameViewModel.Companion.Creature

/**
 * The composables sit in the companion object, so they need no activity instance and are called as
 * plain functions, Game from onCreate among them; none of them reads a field of the activity.
 */
class GameActivity : AppCompatActivity() {
    companion object {
        /**
         * Root composable of the screen. Every piece of game data comes from the one GameViewModel
         * held here, and every tap goes back to that same instance through the helper builders and
         * actions. Closing the screen, either from the back arrow or the level-complete button,
         * goes through finish on the hosting Activity.
         */
        @Composable
        fun Game() {
            // Used in three places: handed to startGame and MonsterRowContent, and cast to
            // Activity to finish the screen. Because the cast is "as?", a context that is not an
            // Activity makes both close buttons do nothing instead of throwing.
            val context = LocalContext.current
            // Passed only to startGame; Game itself registers nothing against this lifecycle.
            val lifecycleOwner = LocalLifecycleOwner.current
            // remember keeps this instance across recompositions only. A new GameViewModel with
            // fresh state is created whenever the composition is rebuilt, for example when the
            // Activity is recreated; the manifest keeps rotation and resizing from recreating it.
            val viewModel = remember { GameViewModel() }
            // Read through a delegate, so a change in win recomposes Game; when it turns true the
            // level-complete overlay is added at the end of the Box.
            val win by viewModel.win.collectAsState()
            // Kept as a State object rather than delegated, because observeTheme takes the State
            // itself and can read its newest value from inside its coroutine. The palette choice
            // below also reads themeState.value, so a theme change recomposes the background.
            val themeState = viewModel.theme.collectAsState()
            // Starts empty, so the bar shows an empty title until observeTheme writes one.
            // GameTopAppBar still gets a non-null String, so its title Text is composed even while
            // empty.
            val levelTitle = remember { mutableStateOf("") }
            // Keeps the bar title in step with theme; the title is the case at Configuration.nowLevel.
            LaunchedEffect(Unit) {
                observeTheme(themeState, levelTitle)
            }
            // Held as State and not unwrapped here: MonsterRowContent receives the State object,
            // while PlayerItem below is given player.value, the current snapshot.
            val player = viewModel.player.collectAsState()
            // Taken from the view model as is, with no collectAsState; enemies, shopItems and
            // questions are only handed to the row builders, which decide how their items are
            // read.
            val enemies = viewModel.enemies
            // derivedStateOf re-runs isShowGenerate() only when snapshot state it reads changes,
            // and remember keeps that derived object across recompositions. The State itself, not
            // a Boolean, goes to MonsterRowContent.
            val show = remember { derivedStateOf { viewModel.isShowGenerate() } }
            val shopItems = viewModel.shopItems
            // Text of the small popup; it is read on every recomposition, so the popup shows the
            // newest message even if the message changes while the popup is open.
            val message by viewModel.message.collectAsState()
            val questions = viewModel.questions
            // Drives the quiz popup: it opens whenever desc is not the empty string, and its
            // choices fill the list of buttons.
            val questionDialogMessage by viewModel.questionDialogMessage.collectAsState()
            // Keyed on Unit, this block runs once each time Game enters composition, not on
            // recomposition. It creates the player, loads the level, its enemies, quizzes and the
            // shop, and starts the event listener.
            LaunchedEffect(Unit) {
                startGame(viewModel, context, lifecycleOwner)
            }
            // Visibility flag of the message popup. Within Game it is only ever set to false, by
            // tapping the popup; MonsterRowContent gets the MutableState itself, so that is where
            // it can be switched on.
            val showPopup = remember { mutableStateOf(false) }
            // One interaction source is shared by the clickables of both popups; with indication =
            // null no ripple is drawn on those large tap areas.
            val interactionSource = remember { MutableInteractionSource() }
            // Background gradient cycles through four color themes
            val themeColors = when (themeState.value % 4) {
                0 -> {
                    listOf(Color(0xFF0A2F35), Color(0xFF1B5E65), Color(0xFF2E8B87), Color(0xFFF9A826))
                }

                1 -> {
                    listOf(Color(0xFF1A1A2E), Color(0xFF16213E), Color(0xFFE94560), Color(0xFFF9A826))
                }

                2 -> {
                    listOf(Color(0xFF6A11CB), Color(0xFF2575FC), Color(0xFF4FC3F7), Color(0xFF87CEEB))
                }

                3 -> {
                    listOf(Color(0xFF2C003E), Color(0xFF4A0072), Color(0xFF009688), Color(0xFF7CDFD3))
                }

                else -> {
                    emptyList()
                }
            }
            // Layering depends on order inside this Box: the Column is drawn first and the
            // level-complete overlay, composed last, covers it. The two Popups open in their own
            // windows above both. endY = POSITIVE_INFINITY stretches the gradient to the bottom of
            // the Box, whatever its height.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = themeColors, startY = 0f, endY = Float.POSITIVE_INFINITY
                        )
                    ),
            ) {
                // The four weighted children share the height left after the bar and the three 10
                // dp spacers in the ratio 1.3 : 0.5 : 1 : 1. Out of a 3.8 total, the enemy row
                // gets about 34 %, the quiz row about 13 % and the shop row and player card about
                // 26 % each.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The back arrow finishes the activity, which ends in onDestroy and its level
                    // reset.
                    GameTopAppBar(
                        onBackClick = {
                            (context as? Activity)?.finish()
                        }, title = levelTitle.value
                    )
                    // The enemy row has the largest weight, since its cards are the tallest
                    // content on the screen.
                    LazyRow(
                        modifier = Modifier
                            .wrapContentWidth()
                            .weight(1.3f),
                        horizontalArrangement = Arrangement.spacedBy(
                            space = 10.dp
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // MonsterRowContent returns an extension lambda on the LazyRow's scope;
                        // calling it with this adds its items to this row. It gets the tap-related
                        // state (show, showPopup, viewModel, player, context), so what a tap on a
                        // monster does is decided there.
                        MonsterRowContent(enemies, show, showPopup, viewModel, player, context)(this)
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // Quiz row: the smallest weight, sized for the 60 by 80 dp QuizItem cards.
                    LazyRow(
                        modifier = Modifier
                            .wrapContentWidth()
                            .weight(0.5f),
                        horizontalArrangement = Arrangement.spacedBy(
                            space = 10.dp
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // One quiz card is made per entry in questions; a tap opens that question.
                        QuestionRowContent(questions, viewModel)(this)
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // Shop row, filled from shopItems with the same scope-lambda pattern as the
                    // enemy row.
                    LazyRow(
                        modifier = Modifier
                            .wrapContentWidth()
                            .weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(
                            space = 10.dp
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // No coin check is made here; whether the player can afford the item is
                        // left to OnBuyItem.
                        CreatureRowBuilder(shopItems, viewModel)(this)
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // Reading player.value here subscribes Game to the player flow, so the
                    // player's card redraws as health, attack, defence or coins change.
                    PlayerItem(modifier = Modifier.weight(1f), creature = player.value)
                }
                // Composed only while the flag is true; tapping anywhere on the popup's box sets
                // it back to false and removes it on the next recomposition.
                if (showPopup.value) {
                    Popup(alignment = Alignment.Center) {
                        // The popup spans the full width and 30 % of the height it is given, and
                        // that whole area is one tap target.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(
                                    fraction = 0.30f
                                )
                                .background(
                                    color = Color.White.copy(
                                        alpha = 0.9f
                                    ),
                                    shape = RoundedCornerShape(16.dp),
                                )
                                .border(
                                    width = 2.dp,
                                    color = Color.Black,
                                    shape = RoundedCornerShape(16.dp),
                                )
                                .clickable(
                                    indication = null,
                                    interactionSource = interactionSource,
                                    onClick = { showPopup.value = false },
                                )
                                .padding(horizontal = 24.dp, vertical = 16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center,
                        ) {
                            // The message is centred and bold on a nearly opaque white background,
                            // so it stays readable over any of the four palettes.
                            Text(
                                text = message,
                                modifier = Modifier
                                    .padding(
                                        horizontal = 8.dp
                                    )
                                    .fillMaxWidth(),
                                color = Color.Black,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }
                // takeIf returns null for an empty desc, so the popup is left out and
                // questionDialogMessage decides alone whether a quiz is open. The dialog closes
                // only when the view model sets a question with an empty desc.
                questionDialogMessage.takeIf { it.desc != "" }?.let { question ->
                    Popup(alignment = Alignment.Center) {
                        // Twice the height of the message popup. A tap on its background runs the
                        // function ShowQuestionAction(viewModel) returns, which is built on every
                        // recomposition. Taps that land on a ChoiceItem go to that choice's own
                        // clickable instead.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(
                                    fraction = 0.5f
                                )
                                .background(
                                    color = Color.White.copy(alpha = 0.9f),
                                    shape = RoundedCornerShape(16.dp),
                                )
                                .border(
                                    width = 2.dp, color = Color.Black, shape = RoundedCornerShape(
                                        16.dp
                                    )
                                )
                                .clickable(
                                    indication = null,
                                    interactionSource = interactionSource,
                                    onClick = ShowQuestionAction(viewModel),
                                )
                                .padding(horizontal = 16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center,
                        ) {
                            // Empty descs never reach this point, so ifBlank only changes a
                            // description of spaces: a desc of "  " is shown as "Quiz".
                            Text(
                                text = question.desc.ifBlank { "Quiz" },
                                modifier = Modifier.fillMaxWidth(),
                                color = Color.Black,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelLarge.copy(fontSize = 20.sp),
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // The choices scroll inside the popup once they outgrow the room left
                            // under the title; with 56 dp buttons and 8 dp gaps, each extra choice
                            // needs 64 dp.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                                    .verticalScroll(
                                        rememberScrollState()
                                    ),
                                verticalArrangement = Arrangement.spacedBy(space = 8.dp),
                            ) {
                                // index is 0-based and is exactly what SelectChoiceAction receives;
                                // ChoiceItem displays it as index + 1.
                                question.choices.forEachIndexed { index, choice ->
                                    ChoiceItem(
                                        name = choice.name, index = index, onClick =
                                            SelectChoiceAction(viewModel, choice, index, question))
                                }
                            }
                            // Bottom gap so the last choice does not touch the popup's edge.
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    }
                }
                // The overlay is the last child of the Box, so it is drawn over the rows and the
                // player card; its button closes the screen just as the back arrow does.
                if (win) {
                    LevelCompleteOverlay(
                        onContinue = {
                            (context as? Activity)?.finish()
                        }, modifier = Modifier.wrapContentSize()
                    )
                }
            }
        }

        /**
         * Card with fixed text and one explanatory row; it draws nothing taken from game state.
         */
        @Composable
        fun NextLevelItem(
            modifier: Modifier = Modifier, onClick: (() -> Unit)? = null
        ) {
            // The same shape object is used for the border and the card, so the gold outline
            // follows the rounded corners.
            val shape = RoundedCornerShape(8.dp)
            Card(
                modifier = modifier
                    .wrapContentWidth()
                    .wrapContentHeight()
                    .border(2.dp, Color(0xFFFFD700), shape),
                shape = shape,
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFF4ECDC4),
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            ) {
                // The orange column covers the teal container color of the card. It is clickable
                // only when onClick is given: the null branch adds the empty Modifier, so no tap
                // handler and no ripple are attached.
                Column(
                    modifier = Modifier
                        .shadow(4.dp)
                        .background(Color(0xFFFFA500))
                        .padding(12.dp)
                        .wrapContentHeight()
                        .then(
                            other = if (onClick != null) Modifier.clickable { onClick() }
                            else Modifier
                        ),
                ) {
                    Text(
                        text = "Next Level",
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .padding(bottom = 8.dp),
                        fontSize = 16.sp,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        color = Color.Black,
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp)
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .border(1.dp, Color(0xFFFFA500), RoundedCornerShape(4.dp))
                            .padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // NextLevelPropertyRow allows a single line with ellipsis, so this
                        // sentence is cut with "…" when it is wider than the card.
                        NextLevelPropertyRow(
                            "->", "If you receive this monster, you go to the next level", Color.Red
                        )
                    }
                }
            }
        }

        /**
         * Card of one creature with two separate tap targets: the name text calls messageClick
         * with this creature, and the rest of the inner column calls onClick. A tap on the name is
         * taken by the inner clickable and does not reach onClick as well. Either callback left
         * null makes that area inert.
         */
        @Composable
        fun MonsterItem(
            creature: Creature, modifier: Modifier = Modifier,
            messageClick: ((Creature) -> Unit)? = null, onClick: (() -> Unit)? = null,
        ) {
            // The color comes from the creature's level, so two creatures of the same level get
            // the same color; it fills both the card container and the inner column.
            val backgroundColor = GameViewModel.levelColor(creature.level)
            val shape = RoundedCornerShape(8.dp)
            Card(
                modifier = modifier
                    .width(110.dp)
                    .wrapContentHeight()
                    .border(2.dp, Color(0xFFFFD700), shape),
                shape = shape,
                colors = CardDefaults.cardColors(
                    containerColor = backgroundColor,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            ) {
                // The column's click handler sits outside the name's, so a tap on the stats box or
                // the padding runs onClick.
                Column(
                    modifier = Modifier
                        .shadow(4.dp)
                        .background(backgroundColor)
                        .padding(12.dp)
                        .wrapContentHeight()
                        .then(
                            other = if (onClick != null) Modifier.clickable { onClick() }
                            else Modifier,
                        ),
                ) {
                    Text(
                        text = creature.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .padding(bottom = 8.dp)
                            .then(
                                other = if (messageClick != null) Modifier.clickable {
                                    messageClick(creature)
                                }
                                else Modifier,
                            ),
                        fontSize = 16.sp,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        color = Color.Black,
                    )
                    // Fixed 80 dp stats box holding four 12 sp rows; H, A, D and L map to blood,
                    // attack, defend and level.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp)
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .border(1.dp, Color.Black, RoundedCornerShape(4.dp))
                            .padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        PropertyRow("H", creature.blood, Color(0xFFFF4D6D))
                        PropertyRow("A", creature.attack, Color(0xFFFF9933))
                        PropertyRow("D", creature.defend, Color(0xFF4DA6FF))
                        PropertyRow("L", creature.level, Color(0xFF66CC99))
                    }
                }
            }
        }

        /**
         * Same layout as MonsterItem but with no tap targets. The name is white instead of black,
         * and the fourth row shows gold as "Coins" instead of the level, though the color still
         * comes from the level.
         */
        @Composable
        fun PlayerItem(
            creature: Creature, modifier: Modifier = Modifier
        ) {
            val backgroundColor = GameViewModel.levelColor(creature.level)
            val shape = RoundedCornerShape(8.dp)
            Card(
                modifier = modifier
                    .width(110.dp)
                    .wrapContentHeight()
                    .border(2.dp, Color(0xFFFFD700), shape),
                shape = shape,
                colors = CardDefaults.cardColors(
                    containerColor = backgroundColor,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            ) {
                Column(
                    modifier = Modifier
                        .shadow(4.dp)
                        .background(backgroundColor)
                        .padding(12.dp)
                        .wrapContentHeight(),
                ) {
                    Text(
                        text = creature.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .padding(bottom = 8.dp),
                        fontSize = 16.sp,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        color = Color.White,
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp)
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .border(1.dp, Color.Black, RoundedCornerShape(4.dp))
                            .padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The first three rows read the same creature fields as a monster card, so
                        // the player's figures and an enemy's can be compared directly.
                        PropertyRow("H", creature.blood, Color(0xFFFF4D6D))
                        PropertyRow("A", creature.attack, Color(0xFFFF9933))
                        PropertyRow("D", creature.defend, Color(0xFF4DA6FF))
                        PropertyRow("Coins", creature.gold, Color(0xFF66CC99))
                    }
                }
            }
        }

        /**
         * One label and number line: the label sits in a fixed 20 dp box, and the number is pushed
         * right, so the numbers of stacked rows line up on the right edge whatever the label.
         */
        @Composable
        private fun PropertyRow(
            icon: String, value: Int, iconColor: Color, padding: Dp = 4.dp, spacing: Dp = 4.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.width(20.dp), contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = icon, color = iconColor, fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.width(spacing))
                // Integers are printed with toString, with no sign or grouping: 1500 shows as
                // "1500".
                Text(
                    text = value.toString(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.End),
                    color = Color.White,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        /**
         * Like PropertyRow, but the value is free text, aligned to the start and cut with an
         * ellipsis after one line, since sentences here can be longer than the card.
         */
        @Composable
        private fun NextLevelPropertyRow(
            icon: String, value: String, iconColor: Color, padding: Dp = 4.dp, spacing: Dp = 4.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.width(20.dp), contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = icon, color = iconColor, fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.width(spacing))
                Text(
                    text = value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.Start),
                    color = Color.White,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        /**
         * Shop card showing three stat gains and a price; the inner column, padding included, is
         * the tap area when onClick is given. There is no card border or level color here, so shop
         * cards stand apart from creature cards.
         */
        @Composable
        fun ShopItem(
            modifier: Modifier = Modifier, name: String, healthIncrease: Int, attackIncrease: Int,
            defenseIncrease: Int, cost: Int, onClick: (() -> Unit)? = null,
        ) {
            Card(
                modifier = modifier
                    .width(100.dp)
                    .wrapContentHeight(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFF6A89CC),
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            ) {
                Column(
                    modifier = Modifier
                        .background(Color(0xFF6A89CC))
                        .padding(vertical = 4.dp, horizontal = 2.dp)
                        .then(
                            other = if (onClick != null) Modifier.clickable { onClick() }
                            else Modifier,
                        ),
                ) {
                    Text(
                        text = name,
                        fontSize = 14.sp,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 4.dp),
                        color = Color.Black,
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp)
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .border(1.dp, Color.Black, RoundedCornerShape(4.dp))
                            .padding(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Only the cost row turns isIncrease off; the three gains get a leading
                        // "+".
                        ShopRow("H", healthIncrease, Color(0xFFFF4D6D))
                        ShopRow("A", attackIncrease, Color(0xFFFF9933))
                        ShopRow("D", defenseIncrease, Color(0xFF4DA6FF))
                        ShopRow("C", cost, Color(0xFFFFD600), false)
                    }
                }
            }
        }

        /**
         * isIncrease only decides whether the number gets a leading "+": a value of 5 shows as
         * "+5" with the default, and "5" for the cost row, which passes false.
         */
        @Composable
        fun ShopRow(
            icon: String, value: Int, iconColor: Color, isIncrease: Boolean = true,
            padding: Dp = 4.dp, spacing: Dp = 4.dp,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.width(20.dp), contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = icon, color = iconColor, fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.width(spacing))
                Text(
                    text = "${if (isIncrease) "+" else ""}$value",
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.End),
                    color = Color.White,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        /**
         * Fixed 60 by 80 dp card with a red border and the word "Quiz"; it carries no question
         * data itself, so which question a tap opens is decided by the onClick it is given.
         */
        @Composable
        fun QuestionItem(
            modifier: Modifier = Modifier, onClick: (() -> Unit)? = null
        ) {
            val shape = RoundedCornerShape(8.dp)
            Card(
                modifier = modifier
                    .width(60.dp)
                    .height(80.dp)
                    .border(2.dp, Color.Red, shape),
                shape = shape,
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFF111D38),
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            ) {
                Column(
                    modifier = Modifier
                        .shadow(4.dp)
                        .background(Color(0xFF111D38))
                        .padding(8.dp)
                        .then(
                            other = if (onClick != null) Modifier.clickable { onClick() }
                            else Modifier,
                        ),
                ) {
                    Text(
                        text = "Quiz",
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth(Alignment.CenterHorizontally),
                        fontSize = 12.sp,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        /**
         * One answer button. index only picks the color and the printed number and is never passed
         * back, so the caller's onClick must already know which choice it answers.
         */
        @Composable
        fun ChoiceItem(
            name: String, index: Int, onClick: () -> Unit
        ) {
            // Colors repeat every four choices: the sixth choice, index 5, gives 5 % 4 = 1 and
            // gets the blue of the second.
            val containerColor = when (index % 4) {
                0 -> Color(0xFF4ECDC4)
                1 -> Color(0xFF45B7D1)
                2 -> Color(0xFF96CEB4)
                else -> Color(0xFFFFEAA7)
            }
            // clickable comes before background and padding, so the whole 56 dp box, padding
            // included, reacts to taps and not just the text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clickable { onClick() }
                    .background(color = containerColor, shape = RoundedCornerShape(8.dp))
                    .border(1.dp, Color(0xFFFFD700), RoundedCornerShape(8.dp))
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Numbers count from 1, so index 0 is shown as "1.".
                    Text(
                        text = "${index + 1}.",
                        fontWeight = FontWeight.Bold,
                        color = Color.Black,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = name,
                        color = Color.Black,
                        fontWeight = FontWeight.Normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        /**
         * Bar with a back button on the left, an optional title and an empty spacer on the right.
         * The spacer is as wide as the button, so with SpaceBetween the title stays centred. With
         * a null title only the button and spacer remain, pushed to the two ends.
         */
        @Composable
        fun GameTopAppBar(
            onBackClick: () -> Unit, title: String? = null
        ) {
            val buttonSize = 40.dp
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(
                        horizontal = 8.dp,
                        vertical = 5.dp,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The circle clip keeps the press ripple inside a round area of the 40 dp button.
                IconButton(
                    onClick = onBackClick,
                    modifier = Modifier
                        .size(buttonSize)
                        .clip(CircleShape),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White,
                    )
                }
                title?.let {
                    Text(
                        it,
                        Modifier.padding(horizontal = 8.dp),
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        color = Color.White
                    )
                }
                // Must stay the same width as buttonSize, or the title drifts off centre.
                Spacer(modifier = Modifier.width(buttonSize))
            }
        }

        /**
         * Full-size 70 % black scrim with a yellow card in the middle whose one button runs
         * onContinue. The card is at least 280 dp and at most 400 dp wide and inset by 32 dp of
         * padding.
         */
        @Composable
        fun LevelCompleteOverlay(
            onContinue: () -> Unit, modifier: Modifier = Modifier
        ) {
            // The caller's modifier is applied first, and fillMaxSize still stretches the scrim
            // over the whole parent.
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f))
            ) {
                Card(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(32.dp)
                        .widthIn(min = 280.dp, max = 400.dp),
                    shape = RoundedCornerShape(16.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 16.dp),
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Yellow)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Text(
                            text = "READY FOR THE NEXT LEVEL!",
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Black,
                            textAlign = TextAlign.Center,
                        )
                        // The button text is "Back" and it simply calls onContinue; in Game that
                        // finishes the activity instead of loading another level in this screen.
                        Button(
                            onClick = onContinue,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Black,
                                contentColor = Color.White,
                            ),
                            shape = RoundedCornerShape(8.dp),
                        ) { Text("Back") }
                    }
                }
            }
        }
    }

    /**
     * Builds the window content in code: a ComposeView holding Game replaces a layout file.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so it applies when the window is set up;
        // this theme has no action bar, and GameTopAppBar draws the top row instead.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        super.onCreate(savedInstanceState)
        // Any game state lives in Game's remembered view model, so nothing is saved to or read
        // from savedInstanceState here.
        val composeView = ComposeView(this)
        composeView.setContent {
            Game()
        }
        setContentView(composeView)
    }

    /**
     * Runs whenever this activity is destroyed, whether by the back arrow, the level-complete
     * button or the system.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The game of this activity is gone, so the next one starts again at the first case.
        Configuration.nowLevel = 1
    }
}
