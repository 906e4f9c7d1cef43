/*
 * Holds observable display state (visibility, title, note, a score starting at 0.0) for one entry
 * identified by its uid and cid.
 */
package com.elvador.sequence.activity.period

import android.databinding.ObservableBoolean
import android.databinding.ObservableDouble
import android.databinding.ObservableField

class CompareModel(val uid: Int, val cid: Int){
    val visible = ObservableBoolean()
    val title = ObservableField<String>()
    val note = ObservableField<String>()
    val score = ObservableDouble(0.0)
    /**
     * Only uid and cid decide equality, so editing the observable fields never changes an
     * instance's identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompareModel) return false
        if (uid != other.uid) return false
        if (cid != other.cid) return false
        return true
    }

    /**
     * For example, uid 2 and cid 5 hash to 31*2+5 = 67.
     */
    override fun hashCode(): Int {
        var result = uid
        result = 31 * result + cid
        return result
    }

    override fun toString(): String {
        return "CompareModel(uid=$uid, cid=$cid)"
    }


}
