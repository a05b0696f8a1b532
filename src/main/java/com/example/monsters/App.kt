/*
 * Application subclass that, on startup, publishes itself through the companion's instance and has
 * GameViewModel parse shop items. It also wraps the previous default uncaught-exception handler so
 * that crashes whose message names both StrictFrameLayout and FloatingIconView are swallowed
 * instead of forwarded.
 */
package com.example.monsters

import android.app.Application

class App : Application() {
    val eventBus: MyEventBusCore by lazy { MyEventBusCore() }

    override fun onCreate() {
        super.onCreate()
        instance = this
        GameViewModel.parseShopItems(this)

        // Captured before the replacement so other exceptions still reach it; if it is null, every
        // exception is dropped.
        val systemHandler = Thread.getDefaultUncaughtExceptionHandler()

        // 添加线程异常监听
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            if (!isMiuiSpecificError(ex)) {
                // 传递给系统处理器继续处理
                systemHandler?.uncaughtException(thread, ex)
            }
        }
    }

    /**
     * 检测MIUI特定异常（根据异常信息识别）
     */
    private fun isMiuiSpecificError(throwable: Throwable): Boolean {
        return throwable.message?.contains("StrictFrameLayout") == true
                && throwable.message?.contains("FloatingIconView") == true
    }
    companion object {
        /**
         * lateinit: reading it before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }
}
