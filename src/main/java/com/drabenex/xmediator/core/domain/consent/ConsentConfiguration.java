/*
 * An interface with no members, so it serves only as a type.
 */
package com.drabenex.xmediator.core.domain.consent;

public interface ConsentConfiguration {
}
