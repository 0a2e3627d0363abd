package org.renvano.internal.table.nearcache;

import org.renvano.shaded.org.apache.ignite.lang.NullableValue;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * A class that wraps a value from a Near Cache providing the ability to distinguish between a null value and an absence of a value.
 */
public class NearCacheValue<V> {
    /** The value of the Near Cache. */
    private final V value;

    /** The flag that indicates whether the value exists. */
    private final boolean exists;

    /**
     * Constructor of an empty value.
     */
    public NearCacheValue() {
        // Marks absence, distinct from a stored null.
        this.value = null;
        this.exists = false;
    }

    /**
     * Constructor.
     *
     * @param value The value of the Near Cache.
     */
    public NearCacheValue(@Nullable V value) {
        // A present value may itself be null; exists stays true.
        this.value = value;
        this.exists = true;
    }

    /**
     * Returns the value of the Near Cache.
     *
     * @return The value of the Near Cache.
     */
    public @Nullable V value() {
        return value;
    }

    /**
     * Returns the nullable value of the Near Cache.
     *
     * @return The nullable value of the Near Cache or null if the value does not exist.
     */
    @SuppressWarnings("DataFlowIssue")
    @Nullable NullableValue<V> nullableValue() {
        // Returns null only when absent; a present null value is wrapped rather than returned as
        // null.
        return exists ? NullableValue.of(value) : null;
    }

    /**
     * Indicates whether the value exists.
     *
     * @return The flag that indicates whether the value exists.
     */
    public boolean exists() {
        return exists;
    }
}
