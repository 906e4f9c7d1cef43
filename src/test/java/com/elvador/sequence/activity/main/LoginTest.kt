/*
 * Drives LoginActivity under Robolectric against the server StandIns starts: fields are filled by
 * their hints, views are tapped by id name or text, and results are read from toasts, the next
 * started activity and the shared MainApplication.user. The companion talks to that server
 * directly over OkHttp, so a test can register an account, read the SMS code the server keeps, or
 * check a changed password without using the screen. Each test opens its own activity through
 * open(). logout() runs after each test, resets the user and cancels the screen's countdown timer,
 * so no login and no real-time ticks carry into the next test.
 */
package com.elvador.sequence.activity.main

import android.app.Activity
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.elvador.sequence.StandIns
import com.elvador.sequence.started
import com.elvador.sequence.stopCountdown
import com.elvador.sequence.waitFor
import com.elvador.sequence.activity.user.InfoEditActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.util.md5
import com.elvador.stub.server.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }

        /** The SMS code the stand-in server keeps for a phone. */
        @Suppress("UNCHECKED_CAST")
        fun code(phone: String): String? = (StubServer::class.java.getDeclaredField("codes")
                .apply { isAccessible = true }.get(null) as Map<String, String>)[phone]

        /** Posts a form straight to the stand-in server. */
        fun post(path: String, vararg params: Pair<String, Any>, token: String = ""): JSONObject {
            // Each pair becomes a form field through toString(), so an Int posts as its digits;
            // "mobile" to "13800000001" adds mobile=13800000001.
            val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second.toString()) } }.build()
            // The token header is sent even when empty, and every path is put under /sequence/ of
            // the server address.
            val request = Request.Builder().url("${StandIns.server}/sequence/$path").header("token", token).post(body).build()
            // The call runs synchronously on the test thread, and the whole body is parsed as one
            // JSON object; a body that is not JSON throws here.
            return JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
        }

        /** Registers a phone with the given password on the stand-in server; returns the login answer. */
        fun register(phone: String, password: String = "123456"): JSONObject {
            // The verify request makes the server keep a code for the phone, which code() reads
            // back for the register form; the password is sent as its md5.
            post("user/verify", "mobile" to phone)
            return post("user/register", "mobile" to phone, "password" to password.md5(), "verify" to code(phone)!!)
        }
    }

    /**
     * Getters, so each use reads the current application and the current shared user.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = MainApplication.user
    /**
     * Set by open(); a test that never opens the screen leaves it unset, and logout() checks this
     * before stopping the countdown.
     */
    private lateinit var login: Activity

    @After
    fun logout() {
        // MainApplication.user is shared by all tests, so a login left over here would change what
        // the next test sees.
        user.reset()
        if (::login.isInitialized) login.stopCountdown()
    }

    private fun open() {
        // setup() creates, starts, resumes and shows the activity, so its views are attached and
        // visible before find() walks them.
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /** The shown view with that id name, text or hint. */
    private fun find(key: String, root: View = login.window.decorView): View? {
        // A view that is not VISIBLE hides its whole subtree, so the fields of a form that is not
        // shown are skipped.
        if (root.visibility != View.VISIBLE) return null
        // An id of zero or less, such as View.NO_ID, has no resource entry, so only positive ids
        // are looked up by name.
        val name = if (root.id > 0) app.resources.getResourceEntryName(root.id) else null
        // find("button") matches the view whose id is named button, and find("手机号") matches the
        // field with that hint or text.
        if (name == key || (root is TextView && (root.text.toString() == key || root.hint?.toString() == key))) return root
        // The walk is depth-first in child order and returns the first match; a matching parent
        // wins over its children.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(key, root.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Throws ClassCastException if the first match is not an EditText, for example a label with
     * the same text.
     */
    private fun type(hint: String, text: String) = (find(hint) as EditText).setText(text)

    private fun tap(key: String) {
        find(key)!!.performClick()
        // Runs the tasks the click posted, so a toast or activity start it causes can be seen
        // right after.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls until the latest toast has exactly this text, because the server's reply is handled
     * off the main thread.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    private fun loginAs(phone: String, password: String) {
        type("手机号", phone)
        type("密码", password)
        tap("button")
    }

    @Test
    fun wrongPasswordIsRefusedAndALoginOpensMainOrTheProfileWhenIncomplete() {
        open()
        // Phone 13800000004 logs in with 123456 further down, so 654321 is a wrong password and
        // the screen stays open.
        loginAs("13800000004", "654321")
        toast("手机号或密码错误!!!")
        assertFalse(login.isFinishing)

        loginAs("13800000001", "123456")
        // A user whose profile is complete is sent to MainActivity, and the login screen finishes.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertTrue(login.isFinishing)
        assertEquals(1, user.uid)
        assertEquals("墨客", user.name.get())
        assertEquals("13800000001", user.mobile.get())
        // The avatar is held as an absolute URL under the server address.
        assertTrue(user.avatar.get()!!.startsWith(StandIns.server + "/sequence/files/face/"))
        assertFalse(user.token.isNullOrEmpty())

        // A fresh activity is needed because the first one finished; user 4 goes to
        // InfoEditActivity with the login extra set.
        open()
        loginAs("13800000004", "123456")
        val profile = started()
        assertEquals(InfoEditActivity::class.java.name, profile.component!!.className)
        assertTrue(profile.getBooleanExtra("login", false))
        assertEquals(4, user.uid)
    }

    @Test
    fun registerSendsTheCodeCountsDownShowsTheTreatyAndOpensTheProfile() {
        open()
        tap("register")
        type("手机号", "13912340001")
        tap("获取验证码")
        toast("验证码发送成功!!!")
        // The countdown starts at 60 s when the code is sent, and a tick may pass before the wait
        // sees it, so both 59 and 58 are accepted.
        val send = waitFor { find("重发(59秒)") ?: find("重发(58秒)") } as Button
        assertFalse(send.isClickable)

        tap("treaty")
        val treaty = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(treaty.isShowing)
        // The whole treaty file must show as the text of a single view in the dialog.
        val text = app.assets.open("treaty.txt").readBytes().toString(Charsets.UTF_8)
        assertTrue(text.isNotBlank() && find(text, treaty.window!!.decorView) != null)
        treaty.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { treaty.takeIf { !it.isShowing } }

        // Reads the code the server made for this phone, as a user would from the SMS.
        type("验证码", code("13912340001")!!)
        type("密码(至少6位)", "abc123")
        type("确认密码", "abc123")
        (find("我已阅读并同意") as CheckBox).isChecked = true
        tap("button")
        val profile = started()
        assertEquals(InfoEditActivity::class.java.name, profile.component!!.className)
        assertTrue(profile.getBooleanExtra("login", false))
        // Users 1 to 4 already exist on the server, so a new account gets a higher uid.
        assertTrue(user.uid > 4)
        // A direct login with the md5 of the new password returns the same uid, so the server
        // stored that password.
        assertEquals(user.uid, post("user/login", "mobile" to "13912340001", "password" to "abc123".md5()).optInt("uid"))
    }

    @Test
    fun forgetFormResetsThePasswordAndLogsIn() {
        // The account is made over HTTP with password 123456, so only the forget form is used on
        // the screen.
        val uid = register("13912340002").optInt("uid")
        open()
        tap("forget")
        // The forget form hides the view with text 登录.
        assertNull(find("登录"))
        type("手机号", "13912340002")
        tap("获取验证码")
        toast("验证码发送成功!!!")
        type("验证码", code("13912340002")!!)
        type("新密码(至少6位)", "654321")
        type("确认新密码", "654321")
        tap("button")
        assertEquals(InfoEditActivity::class.java.name, started().component!!.className)
        assertEquals(uid, user.uid)
        // The old password is now refused and the new one is accepted for the same uid.
        assertEquals("手机号或密码错误!!!", post("user/login", "mobile" to "13912340002", "password" to "123456".md5()).optString("message"))
        assertEquals(uid, post("user/login", "mobile" to "13912340002", "password" to "654321".md5()).optInt("uid"))
    }

    @Test
    fun registerFormRulesAndARegisteredPhoneAreRefused() {
        open()
        tap("register")
        // Each check clears the toast record, taps submit, and expects exactly this toast and no
        // started activity.
        fun refused(message: String) {
            ShadowToast.reset()
            tap("button")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(app).nextStartedActivity)
        }
        refused("手机号不能为空!")
        // Prefixes 128 and 168 are refused, as are numbers of 10 and 12 digits; a 138 number of 11
        // digits passes.
        for (bad in listOf("12800000000", "16800000000", "1380000000", "138000000012")) {
            type("手机号", bad)
            refused("手机号格式不正确!")
        }
        type("手机号", "13800000003")
        refused("验证码不能为空!")
        type("验证码", "123456")
        refused("密码不能为空!")
        // Five characters are refused; the six of 123456 then pass.
        type("密码(至少6位)", "12345")
        refused("密码长度必须大于6位!")
        type("密码(至少6位)", "123456")
        type("确认密码", "123457")
        refused("两次输入密码不一致!")
        type("确认密码", "123456")
        (find("我已阅读并同意") as CheckBox).isChecked = false
        refused("请同意协议再注册!")

        (find("我已阅读并同意") as CheckBox).isChecked = true
        // 13800000003 is already registered on the server, so the form is refused and the screen
        // returns to the login form.
        tap("button")
        toast("当前用户已注册请直接登录!")
        assertTrue(find("登录") != null)
        assertNull(find("注册"))
    }

    @Test
    fun theCodeIsOnlyRequestedForAValidPhoneAndTheForgetFormNeedsIt() {
        open()
        tap("forget")
        ShadowToast.reset()
        tap("获取验证码")
        assertEquals("手机号不能为空!!!", ShadowToast.getTextOfLatestToast())
        // 199 fails the format check, so no request is sent: the button stays clickable and the
        // server holds no code for this phone.
        type("手机号", "19912340003")
        tap("获取验证码")
        assertEquals("手机号格式不正确!!!", ShadowToast.getTextOfLatestToast())
        assertTrue(find("获取验证码")!!.isClickable)
        assertNull(code("19912340003"))

        type("手机号", "13800000004")
        type("新密码(至少6位)", "654321")
        type("确认新密码", "654321")
        // Without a code the forget form is refused before any request, and nothing is started.
        tap("button")
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
