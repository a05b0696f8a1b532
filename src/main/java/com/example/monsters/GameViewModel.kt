/*
 * Holds the state of a level-based monster game and changes it only through handleIntent, which
 * takes one GameIntent at a time. Each intent updates the StateFlows or snapshot lists that the UI
 * observes, and may post a GlobalEvent on App.instance.eventBus. The companion keeps shared pools
 * (GodMonsters, GodQuestions, GodShopItems) filled from JSON assets by generateConfiguration and
 * parseShopItems. OnCreateEnemies, OnAddQuestion and OnCreateShopItem only copy from these pools,
 * so the pools must be parsed first or the lists stay empty. Fights and stat changes rebuild the
 * immutable Creature with copy and put it back into _player.
 */
package com.example.monsters

import android.content.Context
import android.os.Parcelable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.parcelize.Parcelize
import kotlin.math.ceil

/**
 * Each mutable backing field is private and is exposed only as a read-only StateFlow or List, so
 * the UI must send intents to make changes.
 */
class GameViewModel : ViewModel() {
    private val _theme = MutableStateFlow(0)
    val theme: StateFlow<Int> = _theme
    private val _player = MutableStateFlow(Creature())
    val player: StateFlow<Creature> = _player
    /**
     * Set to true by OnCreateEnemies and never set back to false in this class, so after the first
     * spawn only an empty enemy list controls isShowGenerate.
     */
    var isGeneratedEnemies = false
    /**
     * A snapshot state list, so Compose recomposes when fights remove enemies or when a new sample
     * replaces them.
     */
    private val _enemies = mutableStateListOf<Creature>()
    val enemies: List<Creature> = _enemies
    private val _shopItems = mutableStateListOf<Creature>()
    val shopItems: List<Creature> = _shopItems
    private val _message = MutableStateFlow("")
    val message: StateFlow<String> = _message
    private val _questions = mutableStateListOf<Question>()
    val questions: List<Question> = _questions
    private val _questionDialogMessage = MutableStateFlow(Question())
    val questionDialogMessage: StateFlow<Question> = _questionDialogMessage
    private val _win = MutableStateFlow(false)
    val win: StateFlow<Boolean> = _win
    /**
     * Set while the last level in Configuration.cases is loaded; the next OnInitGame then sets win
     * instead of loading a level.
     */
    private var isFinalScene = false

    /**
     * True once the level's enemies were generated and none is left. The enemies list is read
     * first on every call, so derivedStateOf sees it change.
     */
    fun isShowGenerate(): Boolean = _enemies.isEmpty() && isGeneratedEnemies

    fun handleIntent(intent: GameIntent) {
        when (intent) {
            is GameIntent.OnInitGame -> {
                // Example: with 3 cases and nowLevel 2, this call marks the final scene and loads
                // case 2, and a later OnInitGame raises win.
                if (isFinalScene) {
                    _win.value = true
                } else {
                    if (Configuration.nowLevel == Configuration.cases.size - 1) {
                        isFinalScene = true
                    }
                    generateConfiguration(intent.context)
                }
            }

            is GameIntent.OnCreatePlayer -> viewModelScope.launch {
                // The player is set inside a coroutine on the main dispatcher, not directly on the
                // caller's stack.
                withContext(Dispatchers.Main) {
                    _player.value = intent.creature
                }
            }

            is GameIntent.OnCreateEnemies -> {
                val n = intent.count
                // Clearing first means a new sample replaces the earlier enemies instead of adding
                // to them.
                _enemies.clear()
                // randomSample returns the whole pool when count is larger than it, so the number
                // of enemies is min(count, pool size).
                _enemies.addAll(GodMonsters.randomSample(n))
                isGeneratedEnemies = true
            }

            is GameIntent.OnFight -> {
                val player = player.value
                val enemy = intent.creature
                val playerDamage = player.attack - enemy.defend
                val enemyDamage = enemy.attack - player.defend
                // If the player cannot hurt the enemy but the enemy can hurt the player, the
                // player dies. If neither can hurt the other, nothing changes and no event is
                // posted.
                if (playerDamage <= 0) {
                    if (enemyDamage > 0) {
                        _player.value = _player.value.copy(blood = 0)
                        App.instance.eventBus.postEvent<GlobalEvent>(GlobalEvent.PlayerFail, 0L)
                    }
                    return
                }
                // An enemy that cannot hurt the player is beaten for free: gold is added and blood
                // stays as it was.
                if (enemyDamage <= 0) {
                    _player.value = _player.value
                        .copy(gold = player.gold + enemy.gold)
                    // remove matches by data-class equality and drops only the first equal entry,
                    // so with identical monsters just one goes.
                    _enemies.remove(enemy)
                    App.instance.eventBus.postEvent<GlobalEvent>(GlobalEvent.PlayerWin, 0L)
                    return
                }
                // Hits needed on each side, rounded up. Example: enemy blood 25 with playerDamage 10
                // gives playerHits 3, and player blood 30 with enemyDamage 8 gives enemyHits 4.
                val playerHits = ceil(enemy.blood / playerDamage.toDouble()).toInt()
                val enemyHits = ceil(player.blood / enemyDamage.toDouble()).toInt()
                // The player strikes first, so a tie goes to the player and the enemy lands only
                // playerHits - 1 hits. In the example the player wins and loses 2 * 8 = 16 blood.
                if (playerHits <= enemyHits) {
                    _player.value = _player.value.copy(
                        blood = player.blood - (playerHits - 1) * enemyDamage,
                        gold = player.gold + enemy.gold
                    )
                    _enemies.remove(enemy)
                    App.instance.eventBus.postEvent<GlobalEvent>(GlobalEvent.PlayerWin, 0L)
                } else {
                    // The player loses outright and blood is set to 0, not reduced by the damage
                    // taken.
                    _player.value = _player.value.copy(blood = 0)
                    App.instance.eventBus.postEvent<GlobalEvent>(GlobalEvent.PlayerFail, 0L)
                }
            }

            is GameIntent.OnShowMonsterMessage -> {
                // Uses the same arithmetic as OnFight but only writes a preview message, and
                // leaves the player and enemies unchanged.
                val player = player.value
                val enemy = intent.creature
                val playerDamage = player.attack - enemy.defend
                // Unlike OnFight, a failure to break defense is reported whatever enemyDamage is.
                if (playerDamage <= 0) {
                    _message.value = "你破不了防!"
                    return
                }
                val enemyDamage = enemy.attack - player.defend
                if (enemyDamage <= 0) {
                    _message.value = "像打儿子一样就打过了"
                    return
                }
                val playerHits = ceil(enemy.blood / playerDamage.toDouble()).toInt()
                val enemyHits = ceil(player.blood / enemyDamage.toDouble()).toInt()
                if (playerHits <= enemyHits) {
                    _message.value = "你将损失${(playerHits - 1) * enemyDamage}点血量!"
                } else {
                    // The amount shown can exceed the player's current blood; it is one more than
                    // the total the enemy would deal, the least blood that wins.
                    _message.value =
                        "现在还打不过, 你需要${(playerHits - 1) * enemyDamage + 1}点血量, 去提升实力吧!"
                }
            }

            is GameIntent.OnShowQuestion -> _questionDialogMessage.value =
                intent.question

            is GameIntent.OnSelectChoice -> {
                // index selects from the results of the question shown now, so OnShowQuestion must
                // run first, and an index outside results throws.
                val (choice, index) = intent
                // Replaces the dialog with a Question that has only a desc. Its choices and
                // results are empty, so no further choice can be made from it. A "+" is added for
                // zero and positive deltas: blood -5 shows as -5, and attack 3 shows as +3.
                _questionDialogMessage.value = Question(
                    desc = _questionDialogMessage.value.results[index] +
                            "\n\n生命 : ${if (choice.blood >= 0) "+" else ""}${choice.blood}" +
                            "\n攻击 : ${if (choice.attack >= 0) "+" else ""}${choice.attack}" +
                            "\n防御 : ${if (choice.defend >= 0) "+" else ""}${choice.defend}" +
                            "\n金币 : ${if (choice.gold >= 0) "+" else ""}${choice.gold}\n"
                )
                // The choice's fields are added as deltas, so negative values lower the stats.
                _player.value = _player.value.copy(
                    blood = _player.value.blood + choice.blood,
                    attack = _player.value.attack + choice.attack,
                    defend = _player.value.defend + choice.defend,
                    gold = _player.value.gold + choice.gold
                )
                // Dying from a choice resets through OnGameFail recursively, without posting
                // PlayerFail.
                if (_player.value.blood <= 0) {
                    handleIntent(GameIntent.OnGameFail)
                }
            }

            is GameIntent.OnCreateShopItem -> {
                // The shop is rebuilt from the shared pool each time.
                _shopItems.clear()
                _shopItems.addAll(GodShopItems)
            }

            is GameIntent.OnBuyItem -> {
                val item = intent.creature
                // A price equal to the player's gold is allowed. Bought items stay in the shop, so
                // the same item can be bought again.
                if (item.gold > _player.value.gold) {
                    App.instance.eventBus.postEvent<GlobalEvent>(GlobalEvent.BuyNot, 0L)
                    return
                }
                _player.value = _player.value.copy(
                    blood = _player.value.blood + item.blood,
                    attack = _player.value.attack + item.attack,
                    defend = _player.value.defend + item.defend,
                    gold = _player.value.gold - item.gold
                )
                App.instance.eventBus.postEvent<GlobalEvent>(GlobalEvent.BuyCan, 0L)
            }

            is GameIntent.OnAddQuestion -> {
                // Replaces the whole list with the shared pool.
                _questions.clear()
                _questions.addAll(GodQuestions)
            }

            is GameIntent.OnRemoveQuestion -> {
                val q = intent.question
                // Matching is by data-class equality, which compares the contents of the choices
                // and results lists.
                _questions.remove(q)
            }

            is GameIntent.OnGameFail -> {
                // Clears the message, shop and questions, while the player stats and enemies stay
                // as they are.
                _message.value = ""
                _shopItems.clear()
                _questions.clear()
            }

            is GameIntent.OnChangeTheme -> {
                // The theme value is the current level index.
                _theme.value = Configuration.nowLevel
            }

            is GameIntent.OnGameWin -> {
                _win.value = false
            }
        }
    }

    companion object {
        sealed class GameIntent {
            data class OnBuyItem(val creature: Creature) : GameIntent()
            data class OnAddQuestion(val question: Question) : GameIntent()
            data class OnRemoveQuestion(val question: Question) : GameIntent()
            data class OnSelectChoice(val choice: Creature, val index: Int) : GameIntent()
            data class OnFight(val creature: Creature) : GameIntent()
            data class OnCreateEnemies(val count: Int = 1) : GameIntent()
            data class OnCreatePlayer(val creature: Creature) : GameIntent()
            data class OnShowMonsterMessage(val creature: Creature) : GameIntent()
            data class OnShowQuestion(val question: Question) : GameIntent()
            data class OnCreateShopItem(val count: Int = 1) : GameIntent()
            object OnGameFail : GameIntent()
            object OnGameWin : GameIntent()
            object OnChangeTheme : GameIntent()
            data class OnInitGame(val context: Context) : GameIntent()
        }

        sealed class GlobalEvent {
            object PlayerFail : GlobalEvent()
            object PlayerWin : GlobalEvent()
            object BuyCan : GlobalEvent()
            object BuyNot : GlobalEvent()
        }

        /**
         * Used for the player, monsters, shop items and question choices. For items and choices,
         * blood, attack, defend and gold are deltas, and for items gold is also the price.
         */
        @Parcelize
        data class Creature(
            val id: Int = 0,
            val name: String = "",
            val level: Int = 1,
            val blood: Int = 0,
            val attack: Int = 0,
            val defend: Int = 0,
            val gold: Int = 0
        ) : Parcelable

        /**
         * choices and results are matched by position: results[i] is the text shown after
         * choices[i] is picked.
         */
        @Parcelize
        data class Question(
            val id: Int = 0,
            val desc: String = "",
            val choices: MutableList<Creature> = mutableListOf(),
            val results: MutableList<String> = mutableListOf()
        ) : Parcelable

        /**
         * Companion-level pools live for the whole process and are shared by every GameViewModel.
         * Each parse clears a pool before refilling it.
         */
        val GodQuestions = mutableListOf<Question>()
        val GodShopItems = mutableListOf<Creature>()
        val GodMonsters = mutableListOf<Creature>()

        /**
         * Example: level 20 or 0 gives red and level 7 gives green. -10 also gives red, since -10
         * % 10 is 0.
         */
        fun levelColor(level: Int) = when (level % 10 == 0) {
            true -> Color(0xFFF44336)
            false -> Color(0xFF81C784)
        }

        /**
         * Any failure to open or read the asset yields an empty string, which parseToJsonArray
         * turns into an empty array, so the pool ends up empty.
         */
        private fun loadJsonFromAsset(context: Context, fileName: String): String {
            return try {
                context.assets.open(fileName).bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Empty text, malformed JSON or a non-array root all give an empty JsonArray instead of
         * throwing.
         */
        private fun parseToJsonArray(jsonString: String): JsonArray {
            return try {
                JsonParser.parseString(jsonString).asJsonArray
            } catch (e: Exception) {
                JsonArray()
            }
        }

        /**
         * If size is larger than the list, the receiver itself is returned. If size equals it, a
         * copy is returned in the original order, not shuffled. A negative size reaches take and
         * throws IllegalArgumentException.
         */
        fun <T> List<T>.randomSample(size: Int): List<T> {
            return when {
                size > this.size -> this
                size == 0 -> listOf()
                size == this.size -> this.toList()
                else -> this.shuffled().take(size)
            }
        }

        /**
         * Exceptions raised while mapping entries are not caught here, unlike the reading and
         * top-level parsing.
         */
        private fun parseQuestions(context: Context, filename: String) {
            GodQuestions.clear()
            val json = loadJsonFromAsset(context, filename)
            GodQuestions.addAll(
                parseToJsonArray(json).map { questionInfo ->
                    val question = questionInfo.asJsonObject
                    // Each entry needs desc, choices and results. id is never read, so every
                    // parsed question keeps id 0.
                    val desc = question["desc"].asString
                    val choices = question["choices"].asJsonArray
                    val results = question["results"].asJsonArray
                    Question(
                        desc = desc,
                        choices = choices.map { creatureInfo ->
                            val creature = creatureInfo.asJsonObject
                            // Choices read no level or id, so they keep the defaults 1 and 0.
                            Creature(
                                name = creature["name"].asString,
                                blood = creature["blood"].asInt,
                                attack = creature["attack"].asInt,
                                defend = creature["defend"].asInt,
                                gold = creature["gold"].asInt
                            )
                        }.toMutableList(),
                        results = results.map { it.asString }.toMutableList()
                    )
                }
            )
        }

        /**
         * Reads one fixed file for all levels, and generateConfiguration does not call it, so it
         * must be called separately before OnCreateShopItem.
         */
        fun parseShopItems(context: Context) {
            GodShopItems.clear()
            val json = loadJsonFromAsset(context, "shop_items.json")
            GodShopItems.addAll(
                parseToJsonArray(json).map { itemInfo ->
                    val item = itemInfo.asJsonObject
                    Creature(
                        name = item["name"].asString,
                        blood = item["blood"].asInt,
                        attack = item["attack"].asInt,
                        defend = item["defend"].asInt,
                        gold = item["gold"].asInt
                    )
                }
            )
        }

        /**
         * Monsters get no id, so two monsters with the same stats are equal and cannot be told
         * apart by remove.
         */
        private fun parseMonsters(context: Context, filename: String) {
            GodMonsters.clear()
            val json = loadJsonFromAsset(context, filename)
            GodMonsters.addAll(
                parseToJsonArray(json).map { monsterInfo ->
                    val monster = monsterInfo.asJsonObject
                    Creature(
                        name = monster["name"].asString,
                        level = monster["level"].asInt,
                        blood = monster["blood"].asInt,
                        attack = monster["attack"].asInt,
                        defend = monster["defend"].asInt,
                        gold = monster["gold"].asInt
                    )
                }
            )
        }

        /**
         * nowLevel must be a valid index into Configuration.cases, or the lookup throws. Monsters
         * and questions for that case are read from its own folder.
         */
        fun generateConfiguration(context: Context) {
            val root = "configuration/${Configuration.cases[Configuration.nowLevel]}/"
            parseMonsters(context, "${root}monsters.json")
            parseQuestions(context, "${root}questions.json")
        }
    }

}
