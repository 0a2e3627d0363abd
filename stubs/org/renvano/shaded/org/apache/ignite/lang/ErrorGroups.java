package org.renvano.shaded.org.apache.ignite.lang;

/**
 * Stand-in for the shaded public API's error codes; no registry serves it.
 * A code holds its group number in the high 16 bits and its error number in the low 16.
 */
public final class ErrorGroups {
    private ErrorGroups() {
    }

    private static int code(int group, int error) {
        return group << 16 | error;
    }

    /** Common errors (group 1). */
    public static final class Common {
        /** The node is stopping. */
        public static final int NODE_STOPPING_ERR = code(1, 1);

        /** An unexpected internal error. */
        public static final int INTERNAL_ERR = code(1, 2);

        private Common() {
        }
    }

    /** Table errors (group 2). */
    public static final class Table {
        /** The table doesn't exist. */
        public static final int TABLE_NOT_FOUND_ERR = code(2, 1);

        private Table() {
        }
    }

    /** Replication errors (group 3). */
    public static final class Replicator {
        /** A replica didn't answer in time. */
        public static final int REPLICA_TIMEOUT_ERR = code(3, 1);

        /** A replica isn't ready. */
        public static final int REPLICA_UNAVAILABLE_ERR = code(3, 2);

        /** A replica is stopping. */
        public static final int REPLICA_STOPPING_ERR = code(3, 3);

        /** A replica is absent on the node. */
        public static final int REPLICA_ABSENT_ERR = code(3, 4);

        /** A replication group is overloaded. */
        public static final int GROUP_OVERLOADED_ERR = code(3, 5);

        /** A replication group is unavailable. */
        public static final int GROUP_UNAVAILABLE_ERR = code(3, 6);

        private Replicator() {
        }
    }

    /** Marshalling errors (group 4). */
    public static final class Marshalling {
        /** A row couldn't be marshalled or unmarshalled. */
        public static final int COMMON_ERR = code(4, 1);

        private Marshalling() {
        }
    }
}
