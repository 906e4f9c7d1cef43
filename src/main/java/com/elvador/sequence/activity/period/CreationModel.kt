package com.elvador.sequence.activity.period

/**
 * Default period is 36 hours: 36 * 3600 * 1000 = 129600000 ms.
 */
class CreationModel(var periodTime: Long = 36 * 3600 * 1000L) {
    var randomUid: Int = -1
    var describe: String = ""
    var subtitle: String = ""
    var cid = -1
    var randomCid:Int = -1
    /**
     * Equality uses only periodTime; two models differing in cid, describe or the random entry compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreationModel) return false

        if (periodTime != other.periodTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the high 32 bits into the low ones, matching Long.hashCode.
        return (periodTime xor (periodTime ushr 32)).toInt()
    }

    override fun toString(): String {
        return "CreationModel(periodTime=$periodTime)"
    }


}
