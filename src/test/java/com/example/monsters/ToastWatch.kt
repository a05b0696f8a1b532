package com.example.monsters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Records the texts of the toasts that Activity.toast adds over the activity's content and removes. */
class ToastWatch(activity: Activity) : ViewGroup.OnHierarchyChangeListener {
    val shown = mutableListOf<String>()
    val removed = mutableListOf<String>()

    init {
        activity.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(this)
    }

    private fun text(view: View) = ((view as ViewGroup).getChildAt(0) as TextView).text.toString()

    override fun onChildViewAdded(parent: View, child: View) {
        shown += text(child)
    }

    override fun onChildViewRemoved(parent: View, child: View) {
        removed += text(child)
    }
}
