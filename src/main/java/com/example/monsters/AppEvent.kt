/*
 * Closed set of events posted through MyEventBusCore; a when over these subclasses needs no else
 * branch.
 */
package com.example.monsters

sealed class AppEvent {
    // 用户登录事件
    data class UserLoginEvent(val userId: String) : AppEvent()

    // 网络断开事件
    object NetworkDisconnected : AppEvent()

    // 自定义任务完成事件
    data class TaskCompleted(val taskId: Int, val result: String) : AppEvent()
}
