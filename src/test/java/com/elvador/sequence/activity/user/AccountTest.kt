/*
 * Covers profile editing, another user's profile, the settings screen and the password change.
 * Each screen is driven through its views, found by id name, text or hint. Users are registered
 * through LoginTest's helpers and their uid and token written into MainApplication.user directly,
 * without the login screen. Results are read back from the server with a plain synchronous OkHttp
 * GET on the same base URL. After each test newVersion returns to 3 and the user is reset.
 */
package com.elvador.sequence.activity.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.support.design.widget.TabLayout
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.elvador.ExRecyclerView
import com.elvador.UniversalAdapter
import com.elvador.sequence.StandIns
import com.elvador.sequence.started
import com.elvador.sequence.stopCountdown
import com.elvador.sequence.waitFor
import com.elvador.sequence.activity.main.LoginActivity
import com.elvador.sequence.activity.main.LoginTest.Companion.code
import com.elvador.sequence.activity.main.LoginTest.Companion.post
import com.elvador.sequence.activity.main.LoginTest.Companion.register
import com.elvador.sequence.activity.main.MainActivity
import com.elvador.sequence.activity.works.CatalogActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.util.md5
import com.elvador.stub.server.StubServer
import com.selnelio.fragment.article.ArticleModel
import com.selnelio.fragment.article.RelatedModel
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = MainApplication.user

    @After
    fun restore() {
        StubServer.newVersion = 3
        user.reset()
    }

    /**
     * Runs synchronously on the test thread and returns the raw body bytes of the server path.
     */
    private fun get(path: String): ByteArray =
            OkHttpClient().newCall(Request.Builder().url(StandIns.server + path).build()).execute().body()!!.bytes()

    /** Logs a freshly registered phone in, as the login screen would. */
    private fun loggedIn(phone: String): JSONObject = register(phone).also {
        // Copies uid and token from the register response into the shared user, which the screens
        // below read as the logged-in user.
        user.uid = it.optInt("uid")
        user.token = it.optString("token")
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
            Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The shown view with that id name, text or hint. */
    private fun find(root: View, key: String): View? {
        // Views that are not VISIBLE are skipped with their subtrees, so a key matches only what
        // is shown.
        if (root.visibility != View.VISIBLE) return null
        // Views with no id get no name; runCatching turns a failed lookup, such as an id from
        // outside the app's resources, into null.
        val name = if (root.id > 0) runCatching { app.resources.getResourceEntryName(root.id) }.getOrNull() else null
        if (name == key || (root is TextView && (root.text.toString() == key || root.hint?.toString() == key))) return root
        // Depth-first; the first match wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), key)?.let { return it }
        return null
    }

    private fun Activity.find(key: String) = find(window.decorView, key)

    private fun Activity.type(hint: String, text: String) = (find(hint) as EditText).setText(text)

    private fun Activity.tap(key: String) {
        find(key)!!.performClick()
        // Idling after the click lets posted work such as toasts, dialogs and started activities
        // run before the next check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.views(): List<View> =
            listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()

    private inline fun <reified T : View> View.all(): List<T> = views().filterIsInstance<T>()

    /**
     * Waits until the latest toast equals the text; an earlier, different toast does not satisfy
     * it.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    @Test
    fun profileLoadsTakesAGalleryAvatarAndSubmitsEveryFieldWithBackBlockedInLoginMode() {
        val me = loggedIn("13912340003")
        // Seeds the server profile so the edit screen has values to load.
        post("user/info", "name" to "张三", "email" to "zs@example.com", "resume" to "旧简介", token = me.optString("token"))
        val edit = start(InfoEditActivity::class.java, Intent().putExtra("login", true))
        // The resume field filling marks the end of the async profile load; the other fields are
        // checked after it.
        waitFor { (edit.find("个人简介") as EditText).text.toString().takeIf { it == "旧简介" } }
        assertEquals("张三", (edit.find("姓名") as EditText).text.toString())
        assertEquals("zs@example.com", (edit.find("邮箱") as EditText).text.toString())
        assertTrue((edit.find("男") as RadioButton).isChecked)

        // In login mode both back events are sent and the screen stays open.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(edit.isFinishing)

        // Tapping the face view starts an ACTION_PICK for a result.
        edit.tap("face")
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val red = File(edit.cacheDir, "red.png")
        // Every pixel of a 64×64 image is 0xc81e1e, i.e. red 200, green 30, blue 30.
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 64, 64, IntArray(64 * 64) { 0xc81e1e }, 0, 64) }, "png", red)
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(red)))
        // Returning the file as the pick result makes the screen write face.jpg into its cache.
        assertTrue(File(edit.cacheDir, "face.jpg").length() > 0)

        edit.type("昵称", "新笔名")
        edit.tap("女")
        edit.type("姓名", "李四")
        edit.type("邮箱", "ls@example.com")
        edit.type("个人简介", "新简介")
        edit.tap("button")
        toast("信息提交成功!!!")
        // Submitting opens the main screen, finishes the editor and updates the user's name.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertTrue(edit.isFinishing)
        assertEquals("新笔名", user.name.get())
        val saved = JSONObject(String(get("/sequence/user/info?uid=${me.optInt("uid")}")))
        assertEquals(listOf("新笔名", "1", "李四", "ls@example.com", "新简介"),
                listOf("nick", "gender", "name", "email", "resume").map { saved.optString(it) })
        // user.avatar is the server base URL joined to the stored face path.
        assertEquals(StandIns.server + saved.optString("face"), user.avatar.get())
        // The upload kept the exact bytes of face.jpg.
        assertArrayEquals(File(edit.cacheDir, "face.jpg").readBytes(), get(saved.optString("face")))
        val centre = Color(ImageIO.read(get(saved.optString("face")).inputStream()).getRGB(150, 150))
        // Reading pixel (150, 150) requires the stored image to be at least 151 px per side,
        // larger than the 64 px source; its colour must stay near red after JPEG encoding.
        assertTrue(centre.red > 180 && centre.green < 60 && centre.blue < 60)
        val again = start(InfoEditActivity::class.java)
        // Reopening without the login extra loads the saved gender again.
        waitFor { (again.find("女") as RadioButton).isChecked.takeIf { it } }
    }

    @Test
    fun anotherUsersProfileShowsNickAvatarResumeGenderAndTheirWorksOpeningTheCatalog() {
        val info = start(UserInfoActivity::class.java, Intent().putExtra("uid", 1))
        val root = info.window.decorView
        // Nick and gender appear together in one text.
        waitFor { info.find("墨客(男)") }
        assertEquals("墨客", root.all<Toolbar>().first().title)
        assertTrue(info.find("我是墨客") != null)
        // Waits until Glide has put a bitmap into the first ImageView.
        waitFor { root.all<ImageView>().first().drawable?.current as? GlideBitmapDrawable }
        val tabs = root.all<TabLayout>().first()
        assertEquals(listOf("相关作品", "收藏作品"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Waits until both lists have items, then destructures them in view order: related works
        // first, collected second.
        val (related, collects) = waitFor { root.all<ExRecyclerView>().takeIf { it.size == 2 && it.all { l -> l.adapter!!.itemCount > 0 } } }
        val works = (related.adapter as UniversalAdapter<RelatedModel>).items.orEmpty()
        assertTrue(works.map { it.title.get() }.containsAll(listOf("星海归途", "城南旧梦")))
        val collected = JSONObject(String(get("/sequence/works/collects?uid=1"))).optJSONArray("data")!!
        // The collected tab must list the server's collects for uid 1 in the same order.
        assertEquals((0 until collected.length()).map { collected.optJSONObject(it).optString("title") },
                (collects.adapter as UniversalAdapter<ArticleModel>).items.orEmpty().map { it.title.get() })

        val row = waitFor { related.getChildAt(0) }
        related.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        // Same down-and-up tap as a user would make on the first row.
        related.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        val catalog = started()
        assertEquals(CatalogActivity::class.java.name, catalog.component!!.className)
        assertEquals(works[0].wid, catalog.getIntExtra("wid", -1))
        // The catalog gets the tapped work's wid and title.
        assertEquals(works[0].title.get(), catalog.getStringExtra("title"))
    }

    @Test
    fun settingsShowAndClearTheCacheCheckTheVersionAndLogOffClosingEveryScreenThenLogInAgain() {
        // 2048 bytes in the cache is shown as 2 KB; the file in filesDir checks that clearing
        // touches only the cache.
        File(app.cacheDir, "chapter.txt").writeBytes(ByteArray(2048))
        File(app.filesDir, "kept.txt").writeText("kept")
        loggedIn("13912340005")
        // The controller is kept so the main screen can be taken through its lifecycle after
        // log-off.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        val setting = start(SettingActivity::class.java)
        assertTrue(setting.find("2 KB") != null)
        setting.tap("cache_tv")
        assertTrue(setting.find("0 B") != null && !File(app.cacheDir, "chapter.txt").exists() && File(app.filesDir, "kept.txt").exists())

        setting.tap("version_tv")
        val none = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        // With newVersion 3 the check reports no update.
        assertTrue(find(none.window!!.decorView, "暂无更新") != null)
        none.dismiss()
        StubServer.newVersion = 4
        setting.tap("version_tv")
        // At 4 the update dialog appears; requiring a different instance from the dismissed one
        // stops the old dialog from satisfying the wait.
        val update = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== none } }
        assertTrue(find(update.window!!.decorView, "版本更新") != null && find(update.window!!.decorView, "v0.0.3 >> v0.0.4") != null)
        update.dismiss()

        setting.tap("logoff_tv")
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        // Log-off finishes every registered screen, here main and settings, clears the token and
        // opens login.
        assertTrue(main.isFinishing && setting.isFinishing)
        assertNull(user.token)

        home.pause().stop().destroy()
        val login = start(LoginActivity::class.java)
        login.type("手机号", "13800000002")
        login.type("密码", "123456")
        login.tap("button")
        // Logging in again afterwards still reaches the main screen.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun passwordIsChangedFromSettingsWithTheToolbarTitleFromTheExtra() {
        val me = loggedIn("13912340006")
        start(SettingActivity::class.java).tap("forget_tv")
        // Passing the intent settings started gives the screen the extra that sets the title to
        // the change-password form.
        val change = start(ForgetActivity::class.java, started())
        assertEquals("修改密码", change.window.decorView.all<Toolbar>().first().title)
        change.type("手机号", "13912340006")
        change.tap("获取验证码")
        toast("验证码发送成功!!!")
        // code() supplies the verification code issued for that phone.
        change.type("验证码", code("13912340006")!!)
        change.type("新密码", "abcdef")
        change.type("确认新密码", "abcdef")
        change.tap("button")
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals(me.optInt("uid"), user.uid)
        // The avatar is only the server base URL, since this user never set a face.
        assertEquals(StandIns.server, user.avatar.get())
        // The server now accepts the new password, sent as its md5, for the same uid.
        assertEquals(me.optInt("uid"), post("user/login", "mobile" to "13912340006", "password" to "abcdef".md5()).optInt("uid"))
        change.stopCountdown()
    }

    @Test
    fun changePasswordNeedsALoginAndRefusesBadInput() {
        start(SettingActivity::class.java).tap("forget_tv")
        // Without a login the forget entry leads to login instead.
        assertEquals(LoginActivity::class.java.name, started().component!!.className)

        val change = start(ForgetActivity::class.java)
        fun refused(message: String) {
            // Resetting before each tap means the assertion sees only that tap's message.
            ShadowToast.reset()
            change.tap("button")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        refused("手机号不能为空!")
        // Refused examples: numbers starting 154 or 171, and a 10-digit number; an 11-digit number
        // starting 177 passes.
        for (bad in listOf("15400000000", "17100000000", "1390000000")) {
            change.type("手机号", bad)
            refused("手机号格式不正确!")
        }
        change.type("手机号", "17700000000")
        refused("验证码不能为空!")
        change.type("验证码", "123456")
        change.type("新密码", "abcde")
        // Five characters are refused; abcdef passes this check.
        refused("密码长度必须大于6位!")
        change.type("新密码", "abcdef")
        change.type("确认新密码", "abcdeg")
        refused("两次输入密码不一致!")
        // None of the refused submissions started a screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
