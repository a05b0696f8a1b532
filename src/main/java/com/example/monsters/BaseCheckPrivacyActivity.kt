/*
 * Base activity that keeps a privacy-consent flag in a SharedPreferences file named by the
 * subclass's getName(). getIsAgreePrivacy calls the subclass's showPrivacyDialog when the flag is
 * unset or false, and setIsAgreePrivacy records the answer.
 */
package com.example.monsters

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

abstract class BaseCheckPrivacyActivity : AppCompatActivity() {
    /**
     * Also the preferences file name, so subclasses returning different names keep separate
     * consent flags.
     */
    abstract fun getName(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    abstract fun showPrivacyDialog()
    // 检查是否同意隐私协议
    protected fun getIsAgreePrivacy() {
        // A missing key reads as false, so the dialog appears until setIsAgreePrivacy(true) has
        // been stored.
        val isAgreePrivacy = getSharedPreferences(getName(), Context.MODE_PRIVATE)
            .getBoolean("isAgreePrivacy", false)
        if(!isAgreePrivacy){
            showPrivacyDialog()
        }
    }
    // 存储隐私协议同意状态
    protected fun setIsAgreePrivacy(value: Boolean) {
        val sharedPreferences = getSharedPreferences(getName(), Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("isAgreePrivacy", value)
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        editor.apply()
    }
}
