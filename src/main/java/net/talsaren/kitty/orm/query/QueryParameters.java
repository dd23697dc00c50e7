package net.talsaren.kitty.orm.query;

import net.talsaren.kitty.orm.enums.AscDesc;

/**
 * Ordering of a select: column names and the direction.
 */
public class QueryParameters {
    private String[] orderByColumns;
    private AscDesc orderAscDesc = AscDesc.ASCENDING;

    public QueryParameters setOrderByColumns(String... columns) {
        orderByColumns = columns;
        return this;
    }

    public QueryParameters setOrderAscDesc(AscDesc ascDesc) {
        orderAscDesc = ascDesc;
        return this;
    }

    /** The ORDER BY clause without the keywords, or null for no order. */
    public String orderBy() {
        return orderByColumns == null ? null : String.join(" " + orderAscDesc.sql + ", ", orderByColumns) + " " + orderAscDesc.sql;
    }
}
