/*
 * SQL sort directions; sql holds the keyword that ORDER BY uses.
 */
package net.talsaren.kitty.orm.enums;

public enum AscDesc {
    ASCENDING("ASC"), DESCENDING("DESC");

    public final String sql;

    AscDesc(String sql) {
        this.sql = sql;
    }
}
