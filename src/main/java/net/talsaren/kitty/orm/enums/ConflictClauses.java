package net.talsaren.kitty.orm.enums;

/**
 * SQLite's conflict resolution, written into the schema by its name.
 */
public enum ConflictClauses {
    REPLACE
}
