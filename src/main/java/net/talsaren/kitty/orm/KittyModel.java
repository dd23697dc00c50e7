package net.talsaren.kitty.orm;

/**
 * A row of a table. Public fields marked with KITTY_COLUMN are the columns; a model needs a public
 * constructor without arguments.
 */
public abstract class KittyModel {

    /** The text the ORM logs for this row. */
    public abstract String toLogString();
}
