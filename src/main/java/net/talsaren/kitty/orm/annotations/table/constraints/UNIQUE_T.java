package net.talsaren.kitty.orm.annotations.table.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.talsaren.kitty.orm.enums.ConflictClauses;

/**
 * Table constraint: CONSTRAINT name UNIQUE (columns) ON CONFLICT onConflict. The column names are
 * written as given, so one string may list several.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UNIQUE_T {
    String name();
    String[] columns();
    ConflictClauses onConflict();
}
