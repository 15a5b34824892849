/*
 * An interface without members, standing only as a type name.
 */
package com.drabenex.xmediator.core.domain.native_;

public interface NativeAd {
}
