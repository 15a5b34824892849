package com.drabenex.xmediator.core.api

class Banner {
    /**
     * Every size other than Mrec and Tablet is a phone size.
     */
    enum class Size { Phone, LargePhone, Tablet, Mrec }
}
