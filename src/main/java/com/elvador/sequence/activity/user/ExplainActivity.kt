/*
 * Inflates a fixed layout and adds no behaviour beyond what BaseActivity already provides.
 */
package com.elvador.sequence.activity.user

import android.os.Bundle
import com.elvador.sequence.R
import com.elvador.sequence.base.BaseActivity

class ExplainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain)
    }
}
