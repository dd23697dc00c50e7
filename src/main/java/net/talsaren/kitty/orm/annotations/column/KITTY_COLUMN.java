package net.talsaren.kitty.orm.annotations.column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.talsaren.kitty.orm.enums.TypeAffinities;

/**
 * Maps a public field to a column. Columns are laid out by columnOrder; isIPK makes the column the
 * integer primary key (the rowid: a null value on insert gets the next id).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface KITTY_COLUMN {
    String columnName();
    TypeAffinities columnAffinity();
    boolean isIPK() default false;
    int columnOrder();
}
