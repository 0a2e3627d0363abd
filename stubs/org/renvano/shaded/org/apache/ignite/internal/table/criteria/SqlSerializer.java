package org.renvano.shaded.org.apache.ignite.internal.table.criteria;

import java.util.ArrayList;
import java.util.List;

import org.renvano.shaded.org.apache.ignite.table.criteria.Criteria;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded internal criteria-to-SQL writer; no registry serves it.
 * Writes criteria as SQL with every value as a {@code ?} parameter, e.g. {@code OLD.SIZE > ? AND CUR.PRICE = ?}.
 */
public class SqlSerializer {
    private final StringBuilder sql = new StringBuilder();

    private final List<Object> args = new ArrayList<>();

    private final @Nullable String qualifiedColumnError;

    private final @Nullable String simpleColumnError;

    private SqlSerializer(@Nullable String qualifiedColumnError, @Nullable String simpleColumnError) {
        this.qualifiedColumnError = qualifiedColumnError;
        this.simpleColumnError = simpleColumnError;
    }

    /**
     * Appends the criteria to the SQL and their values to the arguments.
     *
     * @param criteria Criteria.
     * @param context Unused.
     * @throws IllegalArgumentException With the matching error message when a refused kind of column name is met.
     */
    public void visit(Criteria criteria, @Nullable Object context) {
        if (criteria instanceof Criteria.And) {
            List<Criteria> parts = ((Criteria.And) criteria).criteria();

            for (int i = 0; i < parts.size(); i++) {
                sql.append(i == 0 ? "" : " AND ");
                visit(parts.get(i), context);
            }
        } else {
            Criteria.Column col = (Criteria.Column) criteria;
            String error = col.columnName().indexOf('.') >= 0 ? qualifiedColumnError : simpleColumnError;

            if (error != null) {
                throw new IllegalArgumentException(error);
            }

            sql.append(col.columnName()).append(' ').append(col.condition().operator()).append(" ?");
            args.add(col.condition().value());
        }
    }

    /** Returns the values of the parameters in order. */
    public Object[] getArguments() {
        return args.toArray();
    }

    /** Returns the SQL written so far. */
    @Override
    public String toString() {
        return sql.toString();
    }

    /** Builder of a serializer. */
    public static class Builder {
        private @Nullable String qualifiedColumnError;

        private @Nullable String simpleColumnError;

        /** Refuses qualified column names ({@code OLD.SIZE}) with the message when it isn't {@code null}. */
        public Builder qualifiedColumnError(@Nullable String message) {
            qualifiedColumnError = message;
            return this;
        }

        /** Refuses simple column names ({@code SIZE}) with the message when it isn't {@code null}. */
        public Builder simpleColumnError(@Nullable String message) {
            simpleColumnError = message;
            return this;
        }

        /** Builds the serializer. */
        public SqlSerializer build() {
            return new SqlSerializer(qualifiedColumnError, simpleColumnError);
        }
    }
}
