package net.talsaren.kitty.orm.enums;

/**
 * Column affinities with the declared type that gives each in SQLite (NONE is a blob column) and
 * the zero value a bare DEFAULT writes.
 */
public enum TypeAffinities {
    INTEGER("INTEGER", "0"), TEXT("TEXT", "''"), NONE("BLOB", "X''");

    public final String sqlType;
    public final String zero;

    TypeAffinities(String sqlType, String zero) {
        this.sqlType = sqlType;
        this.zero = zero;
    }
}
