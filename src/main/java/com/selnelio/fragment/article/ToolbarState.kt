/*
 * Holds filter values and mirrors the title, with a fixed suffix, onto any attached toolbar.
 */
package com.selnelio.fragment.article

import android.support.v7.widget.Toolbar

class ToolbarState {
    var toolbar: Toolbar? = null
    var title: String = ""
        set(value) {
            field = value
            toolbar?.title = value + "题材作品"
        }
    var serialize: Int = 0
    var sort: Int = 0
}
