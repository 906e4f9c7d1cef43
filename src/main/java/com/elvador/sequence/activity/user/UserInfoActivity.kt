/*
 * Profile screen for the user whose id arrives as the uid extra. onCreate binds the layout, builds
 * the related and collected works fragments for that uid, and hands them to a ViewPager linked to
 * the tab layout. It then requests the profile with the user's token and a sign. InfoCallback
 * copies the reply into the UserInfoViewModel that the layout observes, and collapses the app bar.
 */
package com.elvador.sequence.activity.user

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity
import com.elvador.sequence.binding.ActivityUserInfoBinding
import com.selnelio.fragment.article.CollectFragment
import com.selnelio.fragment.article.RelatedFragment
import com.elvador.sequence.fragment.main.BaseFragment
import org.json.JSONObject

class UserInfoActivity : BaseActivity() {

    /**
     * ViewModel
     */
    private val viewModel = UserInfoViewModel()
    /**
     * DataBinding
     */
    private lateinit var binding: ActivityUserInfoBinding

    /**
     * 用户 ID
     */
    val uid: Int by lazy {
        // Gives -1 when the extra is absent; it is read lazily on first use in initViewModel.
        intent.getIntExtra("uid", -1)
    }
    /**
     * 用户的Fragment
     */
    private val fragments: MutableList<BaseFragment> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_info)
        initViewModel()
        initViewPager()
        loadUserInfo()
    }

    /**
     * Must run before initViewPager, because the adapter is built from this list and the order
     * here is the tab order, with related works first.
     */
    private fun initViewModel() {
        // 绑定ViewModel
        binding.setViewModel(viewModel)

        // 初始化并添加RelatedFragment
        fragments += RelatedFragment
                .create(uid)
                .setTitle("相关作品")
        // 初始化并添加CollectFragment
        fragments += CollectFragment.create(uid)
                .setTitle("收藏作品")
    }

    private fun initViewPager() {
        // 初始化ViewPager
        attachPager(binding.pager)
        // 绑定TabLayout与ViewPager
        binding.tabLayout.setupWithViewPager(binding.pager)
        // Setting the adapter last still fills the tabs, since setupWithViewPager by default
        // refreshes them when the adapter changes.
        binding.pager.adapter = createPagerAdapter(fragments)
    }

    /**
     * 加载用户相关信息
     */
    private fun loadUserInfo() {
        // Kept in a variable so the sign can read its params; the sign argument is evaluated after
        // uid has been added.
        val request = OkGo.get<JSONObject>(ApiUrls.infoUrl)
        request.headers("token", user.token)
                .params("uid", uid)
                .params("sign", getRequestSign(request.params))
                .execute(InfoCallback())
    }

    inner class InfoCallback : BaseNetActivity.NetCallback() {

        override fun handleJson(response: Response<JSONObject>, json: JSONObject) {
            viewModel.nick.set(json.optString("nick"))
            viewModel.face.set(ApiUrls.host("http://203.0.113.10:8080") + json.optString("face"))
            viewModel.resume.set(json.optString("resume"))
            // A gender of 0, or a missing value, which optInt reads as 0, gives the first label;
            // any other number gives the second.
            viewModel.gender.set(if (json.optInt("gender") == 0) "男" else "女")
            binding.appBar.setExpanded(false)
        }
    }
}
