/*
 * Ties one mapper class to the model class of its table; KITTY_DATABASE_REGISTRY lists these
 * pairs, and reflection reads them at runtime.
 */
package net.talsaren.kitty.orm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.talsaren.kitty.orm.KittyMapper;
import net.talsaren.kitty.orm.KittyModel;

@Retention(RetentionPolicy.RUNTIME)
public @interface KITTY_REGISTRY_PAIR {
    Class<? extends KittyMapper> mapper();
    Class<? extends KittyModel> model();
}
