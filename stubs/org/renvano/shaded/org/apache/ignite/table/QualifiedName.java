package org.renvano.shaded.org.apache.ignite.table;

import org.renvano.shaded.org.apache.ignite.lang.util.IgniteNameUtils;

/**
 * Stand-in for the shaded public API's schema-qualified object name; no registry serves it.
 */
public final class QualifiedName {
    private final String schemaName;

    private final String objectName;

    private QualifiedName(String schemaName, String objectName) {
        this.schemaName = schemaName;
        this.objectName = objectName;
    }

    /** Creates a name; both parts go through {@link IgniteNameUtils#parseIdentifier(String)}. */
    public static QualifiedName of(String schemaName, String objectName) {
        return new QualifiedName(IgniteNameUtils.parseIdentifier(schemaName), IgniteNameUtils.parseIdentifier(objectName));
    }

    /** Returns the name as {@code SCHEMA.NAME}. */
    public String toCanonicalForm() {
        return schemaName + '.' + objectName;
    }
}
