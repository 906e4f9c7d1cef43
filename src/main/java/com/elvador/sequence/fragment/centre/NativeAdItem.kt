/*
 * List row for one native ad: observable text and image URL for binding, plus the ad itself so
 * clicks can be forwarded to it.
 */
package com.elvador.sequence.fragment.centre

import android.databinding.ObservableField
import com.elvador.ad.natives.NativeAdInfo

class NativeAdItem {

    var ad: NativeAdInfo? = null
    val title: ObservableField<String> = ObservableField()
    val description: ObservableField<String> = ObservableField()
    val imageUrl: ObservableField<String> = ObservableField()

}
