/*
 * Settings screen that shows data and cache sizes and a version label, and handles taps to check
 * for updates, clear the cache, open password change or log off. onClick dispatches by view id.
 * The version check sends an OkGo request, and VersionCallback compares the server's versions with
 * 3 to show either a no-update alert or an update dialog. The binding is created in onCreate
 * before initView, and every handler writes through it.
 */
package com.elvador.sequence.activity.user

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.elvador.sequence.R
import com.elvador.sequence.activity.main.LoginActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.binding.ActivitySettingBinding
import com.elvador.sequence.util.clearDirectory
import com.elvador.sequence.util.formatSize
import com.elvador.sequence.util.VersionUpdater
import com.pawegio.kandroid.alert
import org.json.JSONObject

class SettingActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting)
        initView()
    }

    private fun initView() {
        // The data size and version labels are fixed text; only the cache size is measured.
        binding.setDataSize("0 B")
        binding.setCacheSize(cacheDir.formatSize())
        binding.setVersion("0.0.3")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.version_tv -> checkVersion()
            R.id.cache_tv -> {
                cacheDir.clearDirectory()
                // Measures again after clearing, so the label shows what is left in cacheDir.
                binding.setCacheSize(cacheDir.formatSize())
            }
            R.id.forget_tv -> skipLogin(Intent(this, ForgetActivity::class.java)
                    .putExtra("title", "修改密码"))
            R.id.logoff_tv -> {
                user.reset()
                startActivity(Intent(this, LoginActivity::class.java))
                MainApplication.finishAll()
            }
        }
    }

    private fun checkVersion() {
        OkGo.get<JSONObject>(ApiUrls.versionUrl)
                .params("version", 3)
                .execute(VersionCallback())
    }

    /**
     * Inner so it can show dialogs and toasts on the enclosing activity.
     */
    inner class VersionCallback : BaseNetActivity.NetCallback() {

        override fun handleJson(response: Response<JSONObject>, json: JSONObject) {
            val newVersion = json.optInt("new_version")
            if (newVersion == 3) {
                this@SettingActivity.alert {
                    title("暂无更新")
                    message("当前版本更新内容:\n" + json.optString("update_content"))
                    positiveButton("关闭") { dismiss() }
                }.show()
            } else {
                val lastVersion = json.optInt("last_version")
                // An update is forced when the server sets force or when last_version is above 3;
                // for example new 5 with last 4 gives true, while new 5 with last 2 and force
                // false gives false.
                val forceUpdate = json.optBoolean("force") || lastVersion > 3

                VersionUpdater.showUpdateDialog(this@SettingActivity,
                        newVersion,
                        json.optString("version_name"),
                        ApiUrls.host("http://203.0.113.10:8080") + json.optString("update_file"),
                        json.optString("update_content"),
                        forceUpdate)
            }
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            // Falls back to a fixed text when the throwable has no message.
            Toast.makeText(this@SettingActivity, error.message ?: "请求出错!!!", Toast.LENGTH_SHORT).show()
        }
    }
}
