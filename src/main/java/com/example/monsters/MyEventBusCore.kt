package com.example.monsters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * [ViewModel] component that implements event bus data storage and processing.
 */
class MyEventBusCore : ViewModel() {
    val eventFlows =
        ConcurrentHashMap<String, MutableSharedFlow<Any>>()     // Flows hold Any; values are checked against the reified type on receipt
    val stickyEventFlows = ConcurrentHashMap<String, MutableSharedFlow<Any>>()

    @PublishedApi
    internal fun <T> getEventFlow(eventClass: Class<T>, isSticky: Boolean): MutableSharedFlow<Any> {
        val storeMap = if (isSticky) stickyEventFlows else eventFlows
        return storeMap.getOrPut(eventClass.name) {
            // Sticky flows replay the latest value to new collectors. The 64 extra slots let emit
            // proceed without suspending while collectors lag.
            MutableSharedFlow(
                replay = if (isSticky) 1 else 0,
                extraBufferCapacity = 64
            )
        }
    }

    @PublishedApi
    @Suppress("UNCHECKED_CAST")
    internal inline fun <reified T> invokeReceivedSafely(value: Any, crossinline onReceived: (T) -> Unit) {
        if (value is T) {
            try {
                onReceived(value)
            } catch (e: Exception) {
                // Exceptions thrown by the receiver are ignored
            }
        }
    }

    /**
     * Lifecycle observe events (in a lifecycleScope coroutine).
     */
    inline fun <reified T> observeEvent(lifecycleOwner: LifecycleOwner,
                                        minState: Lifecycle.State = Lifecycle.State.STARTED,
                                        dispatcher: CoroutineDispatcher,
                                        isSticky: Boolean = false,
                                        noinline onReceived: (T) -> Unit
    ): Job = lifecycleOwner.lifecycleScope.launch {
        // Collection stops below minState and restarts on return, so a sticky flow delivers its
        // replayed value again after each restart.
        lifecycleOwner.repeatOnLifecycle(minState) {
            getEventFlow<T>(T::class.java, isSticky).collect {
                // Each value gets its own coroutine, so a slow receiver does not hold up collect,
                // but callbacks for successive values may finish out of order.
                launch(dispatcher) {
                    invokeReceivedSafely(it, onReceived)
                }
            }
        }
    }

    /**
     * Lifecycle-independent observe events, needs to manually manage coroutines
     */
    suspend inline fun <reified T> observeWithoutLifecycle(isSticky: Boolean = false, crossinline onReceived: (T) -> Unit) {
        getEventFlow<T>(T::class.java, isSticky).collect {
            invokeReceivedSafely(it, onReceived)
        }
    }

    /**
     * Post events
     *
     * @param event Event
     * @param timeMillis Delay, unit milliseconds
     * @param isSticky Whether it is a sticky event
     */
    inline fun <reified T : Any> postEvent(event: T, timeMillis: Long = 0L, isSticky: Boolean = false) {
        // The flow is looked up before the delay, so clearing this type meanwhile sends the event
        // to the removed flow.
        val flow = getEventFlow<T>(T::class.java, isSticky)
        // Delayed events still pending are dropped when the ViewModel is cleared.
        viewModelScope.launch {
            if (timeMillis > 0) {
                delay(timeMillis)      // Use delay to implement delayed event sending
            }
            flow.emit(event)
        }
    }

    /**
     * Clear sticky events
     */
    internal inline fun <reified T> clearStickyEvents() {
        // Observers still collecting the removed flow stay attached to it and miss events posted
        // afterwards, which go to a new flow.
        stickyEventFlows.remove(T::class.java.name)
    }

    internal inline fun <reified T> clearNormalEvents() {
        eventFlows.remove(T::class.java.name)
    }

    /**
     * Get the number of observers for events
     *
     * @return Sum of normal event observers and sticky event observers
     */
    inline fun <reified T> getObserverCount(): Int {
        val key = T::class.java.name
        return (stickyEventFlows[key]?.subscriptionCount?.value ?: 0) +
                (eventFlows[key]?.subscriptionCount?.value ?: 0)
    }
}
