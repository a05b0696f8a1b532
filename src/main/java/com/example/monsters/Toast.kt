/*
 * Shows a transient message by adding a rounded, semi-transparent black FrameLayout holding a text
 * view onto the activity's content view. A short linear scale-up and an accelerating fade start
 * together. A main-thread delayed task then cancels both animations, removes the container and
 * invokes the optional callback after delay milliseconds. Padding scales with screen size, and
 * each call adds its own container, so overlapping toasts pile up in the centre.
 */
package com.example.monsters

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Outline
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.postDelayed

fun Activity.toast(
    message: String = "",
    delay: Long = 3000,
    callback: (() -> Unit)? = null
) {
    // 获取根视图
    val decorView = window.decorView
    // The container is centred within this content area via its CENTER gravity.
    val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)
    val screenWidth = resources.displayMetrics.widthPixels
    val screenHeight = resources.displayMetrics.heightPixels

    // 创建外层容器（圆角背景）
    val container = FrameLayout(this).apply {
        // 设置半透明黑色背景
        setBackgroundColor(Color.argb(204, 0, 0, 0))

        // 设置容器的宽高和属性
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            // Margins are raw pixels, not dp.
            setMargins(20, 20, 20, 20)
        }

        // 使用ViewOutlineProvider实现圆角
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                if (view != null&& outline != null) {
                    // The radius is half the width, recomputed on each outline request, so it
                    // follows the view's measured size.
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        view.width * 0.5f
                    )
                }
            }

        }
    }

    // 创建文本视图
    val textView = AppCompatTextView(this).apply {
        text = message
        gravity = Gravity.CENTER
        setTextColor(Color.argb(237, 255, 255, 255)) // 文本颜色
        // Padding below is a fraction of screen size: on a 1080x2400 screen, 1080*0.063 truncates
        // to 68 px horizontally and 2400*0.017 to 40 px vertically.
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // 设置内边距
        setPadding(
            (screenWidth * 0.063).toInt(),
            (screenHeight * 0.017).toInt(),
            (screenWidth * 0.063).toInt(),
            (screenHeight * 0.017).toInt()
        )
        // 将文本视图添加到容器
        container.addView(this)
    }

    // 将容器添加到根视图
    rootView.addView(container)

    // Bound to mainLooper so the removal runs on the UI thread that owns rootView.
    val mainHandler = Handler(mainLooper)

    // 创建缩放动画
    val scaleAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // With the default 3000 ms delay, the pop-in lasts 3000/23 = 130 ms after integer
        // division.
        duration = delay / 23  // 总时长的1/23
        repeatCount = 0         // 不重复
        interpolator = LinearInterpolator() // 线性插值器
        addUpdateListener { animation ->
            // 更新容器的缩放比例
            container.scaleX = animation.animatedValue as Float
            container.scaleY = animation.animatedValue as Float
        }
    }

    // 创建透明度渐变动画
    val alphaAnimator = ValueAnimator.ofFloat(1f, 1f, 0f).apply {
        // The keyframes 1,1,0 hold full opacity until the interpolated fraction reaches 0.5. With
        // the accelerating t² curve that happens at about 71% of delay, roughly 2121 ms of 3000,
        // and then the fade runs.
        duration = delay        // 总时长等于显示时长
        repeatCount = 0         // 不重复
        interpolator = AccelerateInterpolator() // 加速插值器
        addUpdateListener { animation ->
            // 更新容器的透明度
            container.alpha = animation.animatedValue as Float
        }
    }

    // 开始动画
    scaleAnimator.start()
    alphaAnimator.start()

    // 设置定时器移除视图
    mainHandler.postDelayed(delay) {
        // 停止动画
        scaleAnimator.cancel()
        // Both are cancelled before removal so no update listener keeps changing a detached view.
        alphaAnimator.cancel()
        rootView.removeView(container)
        // The callback runs on the main thread, after the container is gone.
        callback?.invoke()
    }
}
