/*
 * Marks a column field so that the CREATE TABLE built by KittyTableConfiguration declares that
 * column NOT NULL.
 */
package net.talsaren.kitty.orm.annotations.column.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NOT_NULL {
}
