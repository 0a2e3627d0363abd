package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.Set;

import org.renvano.shaded.org.apache.ignite.table.TableRowEventType;

/**
 * Continuous query utilities.
 */
public final class ContinuousQueryUtils {
    private ContinuousQueryUtils() {
    }

    /**
     * Encodes event types as a bit mask, bit {@code 1 << ordinal} per type.
     *
     * @param eventTypes Event types.
     * @return Bit mask.
     */
    public static byte encodeEventTypes(Set<TableRowEventType> eventTypes) {
        int mask = 0;

        for (TableRowEventType type : eventTypes) {
            mask |= 1 << type.ordinal();
        }

        return (byte) mask;
    }
}
