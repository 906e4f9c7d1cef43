/*
 * Shows and edits the signed-in user's profile. On creation it fetches the current values into a
 * UserInfoViewModel bound to the layout, and the button posts them back. Tapping the avatar starts
 * image selection through PhotoPicker. The result arrives via onActivityResult and is kept in
 * infoModel.faceFile, so the next submit uploads it as a file. Both requests carry the token
 * header and a sign parameter computed from the parameters added so far. A successful submit
 * copies the nick, avatar and perfect flag into user and closes the screen, opening MainActivity
 * first when the activity was launched with the "login" extra.
 */
package com.elvador.sequence.activity.user

import jp.wasabeef.glide.transformations.CropCircleTransformation
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvador.sequence.R
import com.elvador.sequence.activity.main.MainActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity
import com.elvador.sequence.binding.ActivityInfoEditBinding
import com.elvador.sequence.util.PhotoPicker
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONObject
import java.io.File

class InfoEditActivity : BaseActivity() {

    private lateinit var binding: ActivityInfoEditBinding
    /**
     * Bound to the layout in initViews, so values that LoadCallback sets on its fields appear on
     * screen, and edits are read back from it on submit.
     */
    private val infoModel = UserInfoViewModel()
    // True when opened from login; back navigation is then blocked
    val isPerfect: Boolean by lazy { intent.getBooleanExtra("login", false) }
    /**
     * Created on first use, either by the avatar tap or by a returning result. The listener stores
     * the picked file for upload and shows it in the avatar view with memory and disk caching
     * skipped, so Glide decodes the file afresh each time.
     */
    private val photoPicker by lazy {
        PhotoPicker(this@InfoEditActivity, object : PhotoPicker.PhotoListener {
            override fun onPhotoPicked(outputFile: File, bitmap: Bitmap) {
                infoModel.faceFile = outputFile
                Glide.with(this@InfoEditActivity).load(outputFile).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .bitmapTransform(CropCircleTransformation(this@InfoEditActivity)).into(binding.avatar)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_info_edit)
        initViews()
        // Called with the default save = false, so opening the screen only loads the current
        // profile.
        submitInfo()
    }

    private fun initViews() {
        binding.setViewModel(infoModel)
        setToolbar(binding.toolbar, "个人信息")
        if (isPerfect) setBackEnabled(false)
    }

    /**
     * With save false it fetches the profile by uid. With save true it first checks the nick, then
     * posts the edited fields.
     */
    private fun submitInfo(save: Boolean = false) {
        if (save) {
            if (validateNick()) {
                val request = OkGo.post<JSONObject>(ApiUrls.infoUrl)
                // The sign covers only the parameters added before it
                request.headers("token", user.token)
                        .params("nick", infoModel.nick.get())
                        .params("gender", if (infoModel.male.get()) 0 else 1)
                        .params("sign", getRequestSign(request.params))
                        .params("name", infoModel.name.get())
                        .params("email", infoModel.email.get())
                        .params("resume", infoModel.resume.get())
                // faceFile stays null until onPhotoPicked runs, so without a new pick no face part
                // is sent.
                if (infoModel.faceFile != null)
                    request.params("face", infoModel.faceFile)
                request.execute(SubmitCallback())
            }
        } else {
            val request = OkGo.get<JSONObject>(ApiUrls.infoUrl)
            request.headers("token", user.token)
                    .params("uid", user.uid)
                    .params("sign", getRequestSign(request.params))
                    .execute(LoadCallback())
        }
    }

    /**
     * A null or empty nick shows a toast and blocks the submit. No other field is checked.
     */
    private fun validateNick(): Boolean {
        if (infoModel.nick.get().isNullOrEmpty()) {
            Toast.makeText(this, "笔名不能为空", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button -> submitInfo(true)
            R.id.face -> photoPicker.pickImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded with no filtering here. The call also creates photoPicker
        // if it has not been used yet.
        photoPicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true swallows the key. Together with setBackEnabled(false), this keeps the
        // screen open until SubmitCallback finishes it. All other keys go to super.
        return if (isPerfect && keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    private inner class SubmitCallback : BaseNetActivity.NetCallback() {

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            Toast.makeText(this@InfoEditActivity, "信息提交成功!!!", Toast.LENGTH_SHORT).show()
            // Both the plain flag and its observable copy are set, so code reading either one sees
            // the user as logged in.
            user.loggedIn = true
            user.loggedInObservable.set(true)
            user.name.set(infoModel.nick.get())
            val face = json.optString("face")
            // optString gives an empty string for a missing key, so the avatar URL only changes
            // when the server returned a path. That path is appended to a fixed host prefix.
            if (!face.isNullOrEmpty()) {
                user.avatar.set(ApiUrls.host("http://203.0.113.10:8080") + face)
            }
            // Only the login flow continues to MainActivity. Otherwise finish simply returns to
            // the previous screen.
            if (isPerfect) startActivity(Intent(this@InfoEditActivity, MainActivity::class.java))
            finish()
        }

        override fun onError(response: Response<JSONObject>, ex: Throwable) {
            Toast.makeText(this@InfoEditActivity, "信息提交失败!!!", Toast.LENGTH_SHORT).show()
        }
    }

    private inner class LoadCallback : BaseNetActivity.NetCallback() {

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            val nick = json.optString("nick")
            infoModel.nick.set(nick)
            // A non-empty loaded nick disables nickEdit, so that field can only be filled in
            // while no nick exists yet.
            if (!nick.isNullOrEmpty()) binding.nickEdit.isEnabled = false
            val face = json.optString("face")
            if (!face.isNullOrEmpty()) {
                user.avatar.set(ApiUrls.host("http://203.0.113.10:8080") + face)
                infoModel.face.set(ApiUrls.host("http://203.0.113.10:8080") + face)
            }
            infoModel.name.set(json.optString("name"))
            infoModel.email.set(json.optString("email"))
            // Gender 0 maps to male, which matches the value sent on submit. A missing gender also
            // reads as 0 through optInt.
            infoModel.male.set(json.optInt("gender") == 0)
            infoModel.resume.set(json.optString("resume"))
        }
    }
}
