/*
 * Shows a non-cancellable update dialog when the server's version number exceeds a built-in
 * threshold; otherwise it just calls the listener so the caller can continue. The dialog title is
 * built by hand and shows the current and remote version names. When the update is forced, either
 * button ends the app through MainApplication.finishAll. When it is not, either button calls the
 * listener.
 */
package com.elvador.sequence.util

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.MainApplication
import com.pawegio.kandroid.alert
import java.util.Timer

object VersionUpdater {

    private val minForceVersion = 3
    private val currentVersion = "0.0.3"
    private val timer by lazy { Timer() }

    fun showUpdateDialog(
            activity: BaseActivity,
            remoteVersion: Int,
            versionName: String,
            url: String,
            msg: String,
            isForce: Boolean = false,
            listener: (() -> Unit)? = null
    ) {
        // Uses a strict comparison: a remote version of 3 skips the dialog, while 4 shows it.
        // isForce does not affect this check.
        if (minForceVersion < remoteVersion) {
            activity.alert {
                customTitle(buildLayout(activity, versionName, isForce))
                message(msg)
                cancellable(false)
                positiveButton("更新") {
                    // Opens the update URL with ACTION_VIEW, so the system picks the app that
                    // handles the link.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    if (isForce)
                        MainApplication.finishAll()
                    else listener?.invoke()
                }
                negativeButton(
                        if (isForce) "取消"
                        else "跳过"
                ) {
                    dismiss()
                    if (isForce)
                        MainApplication.finishAll()
                    else listener?.invoke()
                }
            }.show()
        } else {
            listener?.invoke()
        }
    }

    private fun buildLayout(context: BaseActivity, versionName: String,isForce: Boolean): LinearLayout {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val titleLayout = LinearLayout(context)
        titleLayout.orientation = LinearLayout.HORIZONTAL
        titleLayout.gravity = Gravity.CENTER_VERTICAL
        val title = TextView(context)
        title.text = "版本更新"
        title.textSize = 18f
        title.setTextColor(Color.BLACK)
        titleLayout.addView(title)
        if (isForce) {
            val tip = TextView(context)
            tip.text = "(重要更新)"
            tip.textSize = 14f
            tip.setTextColor(Color.RED)
            titleLayout.addView(tip)
        }
        val version = TextView(context)
        version.textSize = 16f
        // With "0.0.3" and a versionName of "v1.0.4", this gives "v0.0.3 >> v1.0.4", because
        // digitsOnly strips the leading v so it is not doubled.
        version.text = "v${currentVersion.digitsOnly()} >> v${versionName.digitsOnly()}"
        version.setTextColor(context.resources.getColor(R.color.textBlack))
        root.addView(titleLayout)
        root.addView(version)
        // setPadding takes pixels, so the spacing varies with screen density.
        root.setPadding(60, 30, 0, 0)
        return root
    }
}
