package org.renvano.shaded.org.apache.ignite.table.criteria;

import java.util.List;

/**
 * Stand-in for the shaded public API's query criteria; no registry serves it.
 * An expression tree of column conditions joined by AND, e.g.
 * {@code and(columnValue("OLD.SIZE", greaterThan(10)), columnValue("CUR.PRICE", equalTo(20)))}.
 */
public interface Criteria {
    /** A column's value meets the condition. */
    static Criteria columnValue(String columnName, Condition condition) {
        return new Column(columnName, condition);
    }

    /** All the given criteria hold. */
    static Criteria and(Criteria... criteria) {
        return new And(List.of(criteria));
    }

    /** The value equals the given one. */
    static Condition equalTo(Object value) {
        return new Condition("=", value);
    }

    /** The value is greater than the given one. */
    static Condition greaterThan(Object value) {
        return new Condition(">", value);
    }

    /** A comparison with a value. */
    final class Condition {
        private final String operator;

        private final Object value;

        Condition(String operator, Object value) {
            this.operator = operator;
            this.value = value;
        }

        /** Returns the SQL operator. */
        public String operator() {
            return operator;
        }

        /** Returns the value compared with. */
        public Object value() {
            return value;
        }
    }

    /** A column with its condition. */
    final class Column implements Criteria {
        private final String columnName;

        private final Condition condition;

        Column(String columnName, Condition condition) {
            this.columnName = columnName;
            this.condition = condition;
        }

        /** Returns the column name as given. */
        public String columnName() {
            return columnName;
        }

        /** Returns the condition. */
        public Condition condition() {
            return condition;
        }
    }

    /** A conjunction. */
    final class And implements Criteria {
        private final List<Criteria> criteria;

        And(List<Criteria> criteria) {
            this.criteria = criteria;
        }

        /** Returns the joined criteria. */
        public List<Criteria> criteria() {
            return criteria;
        }
    }
}
