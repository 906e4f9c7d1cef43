/*
 * Identifies an item only by uid and cid. The observable type, title and sketch fields play no
 * part in equality or hashing.
 */
package com.elvador.sequence.activity.works

import android.databinding.ObservableField

class FrameKey(val uid: Int, val cid: Int) {
    val type = ObservableField<String>()
    val title = ObservableField<String>()
    val sketch = ObservableField<String>()

    override fun equals(other: Any?) = this === other || (other is FrameKey && uid == other.uid && cid == other.cid)
    /**
     * For example, uid 2 and cid 5 hash to 67.
     */
    override fun hashCode() = 31 * uid + cid
    override fun toString() = "FramerModer(uid=$uid, cid=$cid)"
}
