package com.example.monsters

fun example() {
    val eventBus = MyEventBusCore()
    val loginEvent = AppEvent.UserLoginEvent("user123")
    //普通post
    val eventFlow = eventBus.getEventFlow<AppEvent.UserLoginEvent>(isRetryOnFailure = true)
    eventBus.postEvent(loginEvent, 1000,eventFlow)

    // This acts on a fresh MyEventBusCore, not on eventBus above.
    MyEventBusCore().stickyEventFlows.remove(AppEvent.UserLoginEvent::class.java.name)
}
