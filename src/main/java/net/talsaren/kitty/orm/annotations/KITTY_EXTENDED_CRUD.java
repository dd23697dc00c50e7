package net.talsaren.kitty.orm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.talsaren.kitty.orm.KittyMapper;

/**
 * Names the mapper that adds its own queries for this model.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KITTY_EXTENDED_CRUD {
    Class<? extends KittyMapper> extendedCrudController();
}
