package com.elvador.sequence.activity.user

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.b.a.a_2
import com.b.a.i.e
import com.elvador.sequence.R
import com.elvador.sequence.activity.main.LoginActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.binding.ActivitySettingBinding
import com.elvador.sequence.util.FileUtils
import com.elvador.sequence.util.VersionUpdater
import com.pawegio.kandroid.b_2
import org.json.JSONObject

class SettingActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting)
        initView()
    }

    private fun initView() {
        binding.dataSize = "0 B"
        binding.cacheSize = FileUtils.formatSize(filesDir)
        binding.version = "0.0.3"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.version_tv -> checkVersion()
            R.id.cache_tv -> {
                FileUtils.clearDirectory(filesDir)
                binding.cacheSize = FileUtils.formatSize(filesDir)
            }
            R.id.forget_tv -> skipLogin(Intent(this, ForgetActivity::class.java)
                    .putExtra("title", "修改密码"))
            R.id.logoff_tv -> {
                account().logout()
                startActivity(Intent(this, LoginActivity::class.java))
                MainApplication.finishAllActivities()
            }
        }
    }

    private fun checkVersion() {
        a_2.a<JSONObject>(ApiUrls.versionUrl)
                .params("version", 3)
                .execute(VersionCallback())
    }

    inner class VersionCallback : BaseNetActivity.NetCallback() {

        override fun handleJson(response: e<JSONObject>, json: JSONObject) {
            val newVersion = json.optInt("new_version")
            if (newVersion == 3) {
                b_2.a(this@SettingActivity) {
                    a("暂无更新")
                    b("当前版本更新内容:\n" + json.optString("update_content"))
                    b("关闭") { dismiss() }
                }.c()
            } else {
                val lastVersion = json.optInt("last_version")
                val forceUpdate = json.optBoolean("force") || lastVersion > 3

                VersionUpdater.showUpdateDialog(this@SettingActivity,
                        newVersion,
                        json.optString("version_name"),
                        "http://203.0.113.10:8080" + json.optString("update_file"),
                        json.optString("update_content"),
                        forceUpdate)
            }
        }

        override fun onError(response: e<JSONObject>, error: Throwable) {
            Toast.makeText(this@SettingActivity, error.message!!, Toast.LENGTH_SHORT).show()
        }
    }
}
