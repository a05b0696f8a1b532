/*
 * Tests MyEventBusCore directly on the Robolectric main looper. It covers lifecycle-bound and
 * plain observers, observer counting, delayed and sticky posts, and recovery after an observer
 * throws. Plain observers run in MainScope coroutines, so each launch is followed by idle() before
 * any post, which lets collection begin first. The scope is cancelled after each test.
 */
package com.example.monsters

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.example.monsters.AppEvent.UserLoginEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyEventBusCoreTest {
    /**
     * A fresh bus is made per test instance, separate from App's bus.
     */
    private val bus = MyEventBusCore()
    private val scope = MainScope()
    private val login = UserLoginEvent("user123")

    /**
     * A minimal LifecycleOwner whose state the test sets by hand.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @After
    fun stop() = scope.cancel()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun anEventReachesLifecycleAndPlainObserversAndIsCounted() {
        // STARTED makes the lifecycle-bound observer active before the event is posted.
        owner.registry.currentState = Lifecycle.State.STARTED
        val bound = mutableListOf<UserLoginEvent>()
        val plain = mutableListOf<UserLoginEvent>()
        bus.observeEvent<UserLoginEvent>(owner, dispatcher = Dispatchers.Main) { bound += it }
        scope.launch { bus.observeWithoutLifecycle<UserLoginEvent> { plain += it } }
        // The sticky observer handles nothing, but it still counts toward the total.
        scope.launch { bus.observeWithoutLifecycle<UserLoginEvent>(isSticky = true) { } }
        idle()
        // The total is one lifecycle-bound observer plus two plain ones.
        assertEquals(3, bus.getObserverCount<UserLoginEvent>())

        bus.postEvent(login)
        idle()
        assertEquals(listOf(login), bound)
        assertEquals(listOf(login), plain)
    }

    @Test
    fun aDelayedEventArrivesOnlyAfterItsDelay() {
        val received = mutableListOf<UserLoginEvent>()
        scope.launch { bus.observeWithoutLifecycle<UserLoginEvent> { received += it } }
        idle()
        bus.postEvent(login, 1000)
        // idleFor advances the looper clock: at 999 ms nothing has arrived, and the final 1 ms
        // reaches exactly 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(emptyList<UserLoginEvent>(), received)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf(login), received)
    }

    @Test
    fun aStickyEventReplaysToALateObserverUntilCleared() {
        // The event is posted before any observer exists, so only a sticky replay can deliver it.
        bus.postEvent(login, isSticky = true)
        idle()
        val late = mutableListOf<UserLoginEvent>()
        scope.launch { bus.observeWithoutLifecycle<UserLoginEvent>(isSticky = true) { late += it } }
        idle()
        assertEquals(listOf(login), late)

        // Once the sticky events are cleared, a new sticky observer receives nothing.
        bus.clearStickyEvents<UserLoginEvent>()
        val later = mutableListOf<UserLoginEvent>()
        scope.launch { bus.observeWithoutLifecycle<UserLoginEvent>(isSticky = true) { later += it } }
        idle()
        assertEquals(emptyList<UserLoginEvent>(), later)
    }

    @Test
    fun anObserverThatThrowsStillGetsTheNextEvent() {
        val received = mutableListOf<UserLoginEvent>()
        scope.launch {
            bus.observeWithoutLifecycle<UserLoginEvent> {
                received += it
                // It throws on the first event only, and the second event is still delivered, so
                // the throw does not end collection.
                if (received.size == 1) throw IllegalStateException("first")
            }
        }
        idle()
        bus.postEvent(login)
        idle()
        bus.postEvent(UserLoginEvent("user456"))
        idle()
        assertEquals(listOf(login, UserLoginEvent("user456")), received)
    }

    @Test
    fun exampleRuns() {
        // Runs example() and advances the clock past its 1000 ms delay; the test passes as long as
        // nothing throws.
        example()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
