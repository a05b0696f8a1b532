/*
 * Sample use of MyEventBusCore: posts a login event with 1000 as its second argument, then removes
 * that event type's sticky flow.
 */
package com.example.monsters

fun example() {
    val eventBus = MyEventBusCore()
    val loginEvent = AppEvent.UserLoginEvent("user123")
    //普通post
    eventBus.postEvent(loginEvent, 1000)

    // Acts on a new instance rather than eventBus, keyed by the event class's Java name.
    MyEventBusCore().stickyEventFlows.remove(AppEvent.UserLoginEvent::class.java.name)
}
