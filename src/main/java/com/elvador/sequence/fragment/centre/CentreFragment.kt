/*
 * Shows the user centre screen. The layout is inflated through data binding with the shared user
 * object as its view model, and it is bound again when the fragment becomes visible while
 * user.needRefresh is set. Clicks on the info, works, integral and message entries open their
 * activities through skipLogin. Charts, help, setting and explain are started directly with
 * startActivity. The binding created in onCreateView is reused by setUserVisibleHint.
 */
package com.elvador.sequence.fragment.centre

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvador.sequence.R
import com.elvador.sequence.activity.user.ChartsActivity
import com.elvador.sequence.activity.user.ExplainActivity
import com.elvador.sequence.activity.user.HelpActivity
import com.elvador.sequence.activity.user.InfoEditActivity
import com.elvador.sequence.activity.user.IntegralActivity
import com.elvador.sequence.activity.user.MessageActivity
import com.elvador.sequence.activity.user.SettingActivity
import com.elvador.sequence.activity.works.WorksActivity
import com.elvador.sequence.binding.FragmentCentreBinding
import com.elvador.sequence.fragment.main.BaseFragment

class CentreFragment : BaseFragment() {

    private lateinit var binding: FragmentCentreBinding

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_centre, container, false)
        binding.setViewModel(user)
        return binding.root
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Rebinds only when the page is shown and a refresh is pending, then clears the flag so
        // later visibility changes do not rebind until something sets it again.
        if(isVisibleToUser && user.needRefresh){
            binding.setViewModel(user)
            user.needRefresh = false
        }
    }

    override fun onClick(v: View?) {
        // v may be null; v?.id is then null, matches no branch, and nothing starts.
        when (v?.id) {
            R.id.info -> skipLogin(Intent(context, InfoEditActivity::class.java))
            R.id.works -> skipLogin(Intent(context, WorksActivity::class.java))
            R.id.integral -> skipLogin(Intent(context, IntegralActivity::class.java))
            R.id.message -> skipLogin(Intent(context, MessageActivity::class.java))

            R.id.charts -> startActivity(Intent(context, ChartsActivity::class.java))
            R.id.help -> startActivity(Intent(context, HelpActivity::class.java))

            R.id.setting -> startActivity(Intent(context, SettingActivity::class.java))
            R.id.explain -> startActivity(Intent(context, ExplainActivity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
