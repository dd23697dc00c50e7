package net.talsaren.kitty.orm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the SQLite file of a KittyDatabase. With isLoggingOn every statement is logged under logTag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KITTY_DATABASE {
    String databaseName();
    boolean isLoggingOn();
    boolean isProductionOn();
    String logTag();
    String[] domainPackageNames();
}
