/*
 * Appends four strings to the caller's StringBuilder in argument order, adding no separators
 * between them.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

public final class QueryStrings {
    public static void appendAll(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }
}
