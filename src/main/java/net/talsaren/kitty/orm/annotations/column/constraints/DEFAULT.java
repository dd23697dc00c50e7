package net.talsaren.kitty.orm.annotations.column.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The column defaults to the zero value of its affinity (0, '' or an empty blob); an insert with a
 * null field leaves the column out and gets that value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DEFAULT {
}
