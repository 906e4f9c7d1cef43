/*
 * Base activity for reading screens that downloads files into app storage and runs a reward flow.
 * showAlert builds the two dialogs once and picks a random amount between minPoints and the whole
 * points. The confirm button then posts that amount through postReward. The points field is a
 * local copy of the user's points: it is read at construction and replaced only when the server
 * returns a positive total. uid and cid come from the launching intent.
 */
package com.elvador.sequence.base

import android.annotation.SuppressLint
import android.widget.Toast
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.model.SessionManager
import com.pawegio.kandroid.KAlertDialogBuilder
import com.pawegio.kandroid.alert
import com.pawegio.kandroid.runAsync
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.util.Random

@SuppressLint("Registered")
/**
 * 阅读用的activity
 */
open class ReadBaseActivity : BaseActivity() {
    /**
     * 最低打赏积分
     */
    val minPoints = user.buyCount

    /**
     * 用户拥有的点数
     */
    var points = MainApplication.user.points.get()

    /**
     * This is lazy because the intent is not yet attached while field initializers run; the value
     * is -1 when the extra is absent.
     */
    private val uidLazy: Lazy<Int> = lazy { intent.getIntExtra("uid", -1) }

    val uid: Int by uidLazy

    private val cidLazy = lazy { intent.getIntExtra("cid", -1) }

    val cid: Int by cidLazy

    /**
     * 打赏对话框
     */
    private var rewardDialog: KAlertDialogBuilder? = null

    /**
     * 积分不足对话框
     */
    private var insufficientDialog: KAlertDialogBuilder? = null

    /**
     * 随机打赏金额
     */
    private var randomReward = 0

    /**
     * 下载文件
     */
    fun loadFile(
            url: String,
            catalog: String,
            fileName: String,
            listener: (file: File) -> Unit,
            cache: Boolean = false
    ) {
        // For catalog "book" and fileName "1.txt" without cache, this yields filesDir/book/1.txt,
        // with missing folders and an empty file created first.
        val dirPath = if (cache) cacheDir else filesDir
        File(dirPath.path + "/$catalog").run {
            if (!exists())
                mkdirs()
            File(path + "/$fileName").also { file ->
                if (!file.exists())
                    file.createNewFile()
                //异步下载文件
                runAsync {
                    try {
                        // This runs off the main thread, so listener is called on that background
                        // thread too. Any failure, including a bad URL, shows a toast on the UI
                        // thread and ends the session.
                        file.writeBytes(URL(url).readBytes())
                        listener(file)
                    } catch (e: Exception) {
                        runOnUiThread {
                            Toast.makeText(this@ReadBaseActivity, "当前作品状态改变，现已退出作品", Toast.LENGTH_LONG).show()
                            SessionManager.instance.finishAll()
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化对话框
     * @param submit 打赏通知
     */
    open fun initDialogs(submit: ((reward: Int) -> Unit)?, compare: Boolean) {
        //积分不足对话框
        insufficientDialog = this@ReadBaseActivity.alert {
            title("积分不足")//标题
            message("当前积分不足无法进行打赏!!!")//内容
            cancellable(false)//不可取消
            positiveButton("取消打赏") { dismiss() }
        }

        //打赏对话框
        rewardDialog = this@ReadBaseActivity.alert {
            title("作品打赏")//标题
            cancellable(false)//不可取消
            // submit and compare are captured here, so the values from the first showAlert call
            // stay in use for every later confirm.
            positiveButton("确定") { postReward(submit, compare) }
            negativeButton("取消") { dismiss() }
            neutralButton("随机") {
                // Picks a fresh amount and shows the dialog again with the updated message.
                randomReward = Random().nextInt(points.toInt() - minPoints) + minPoints
                message(buildRewardMessage(randomReward))
                show()
            }
        }
    }

    /**
     * randomReward is the amount last shown in the dialog.
     */
    private fun postReward(submit: ((reward: Int) -> Unit)?, compare: Boolean) {
        com.lzy.okgo.OkGo.post<JSONObject>(ApiUrls.rewardUrl).apply {
            headers("token", user.token)
            params("uid", uid)
            params("cid", cid)
            params("reward", randomReward)
            params("compare", compare)
            // The sign is computed from the params added above, so it has to be added after them.
            params("sign", getRequestSign(params))
        }.execute(object : NetCallback() {
            override fun onSuccess(response: com.lzy.okgo.model.Response<JSONObject>, json: JSONObject) {
                val total = json.optDouble("total", -1.0)
                // A total of zero or less, including the -1.0 default when the field is missing,
                // counts as failure and leaves the points as they were.
                if (total > 0) {
                    // points is replaced by the server total, so the next random amount and
                    // message use the new balance.
                    points = total
                    user.points.set(points)//更新点数信息
                    submit?.invoke(randomReward)
                    rewardDialog?.dismiss()
                    val msg = json.optString("message")
                    if (msg.isNotEmpty()) {
                        // chance is only updated when the server also sends a message.
                        user.chance.set(json.optInt("chance"))
                        Toast.makeText(this@ReadBaseActivity, msg, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ReadBaseActivity, "打赏成功!!!", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@ReadBaseActivity, "打赏失败!!!", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(response: com.lzy.okgo.model.Response<JSONObject>, error: Throwable) {
                val msg = error.message
                // This one server message is shown as is; every other error gets the generic
                // failure toast.
                if (msg == "初始用户不能为正式章节打赏!!!") {
                    Toast.makeText(this@ReadBaseActivity, msg!!, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ReadBaseActivity, "打赏失败!!!", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 显示打赏对话框
     */
    fun showAlert(submit: ((reward: Int) -> Unit)? = null, compare: Boolean) {
        if (rewardDialog == null)
            initDialogs(submit, compare)//初始化对话框
        // The strict comparison of the whole points also keeps the nextInt bound positive.
        if (points.toInt() > minPoints) {//点数大于打赏数
            // With 8.5 points and minPoints 2, the whole points are 8, so nextInt(6) + 2 gives an
            // amount from 2 to 7.
            randomReward = Random().nextInt(points.toInt() - minPoints) + minPoints
            rewardDialog!!.message(buildRewardMessage(randomReward))
            rewardDialog!!.show()
        } else {//点数不足
            // This branch is reached whenever the whole points do not exceed minPoints, for
            // example 2.9 points with minPoints 2.
            insufficientDialog!!.message("您当前拥有${points}积分\n打赏积分需要大于${minPoints}积分")
            insufficientDialog!!.show()
        }
    }

    private fun buildRewardMessage(reward: Int): String {
        return "您当前拥有 $points 积分\n本次打赏将消耗 $reward 积分"
    }
}
