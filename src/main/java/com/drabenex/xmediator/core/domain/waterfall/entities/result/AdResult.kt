package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * A loaded ad. The higher eCPM is the better result; results with the same eCPM are equal.
 */
data class AdResult(val ecpm: Float) : Comparable<AdResult> {
    override fun compareTo(other: AdResult): Int = ecpm.compareTo(other.ecpm)
}
