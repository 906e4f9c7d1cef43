/*
 * Shows one full-screen help image, picked by index from the help_img resource array. newInstance
 * stores the index in the arguments, and both the index and the array are read lazily when the
 * view is built.
 */
package com.elvador.sequence.fragment.centre

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elvador.sequence.R
import com.elvador.sequence.fragment.main.BaseFragment

class HelpFragment : BaseFragment() {

    companion object {

        fun newInstance(index: Int): HelpFragment {
            val bundle = Bundle()
            bundle.putInt("index", index)
            return HelpFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Defaults to -1 when the fragment was created without an index argument.
     */
    private val index by lazy { arguments.getInt("index", -1) }
    private val images by lazy { resources.obtainTypedArray(R.array.help_img) }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        return with(ImageView(context)) {
            setImageResource(images.getResourceId(index, 0))
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The TypedArray is released here rather than in onDestroyView, because a view recreated
        // for the same instance reuses the lazily obtained array.
        images.recycle()
    }

}
