/*
 * Kitty ORM row for the filters table: a priority, a name, an optional uid, and flags marking a
 * built-in and an active filter. The table-level unique constraint on name and uid keeps one row
 * per pair.
 */
package ru.sylarix.ilock.users.sql;

import net.talsaren.kitty.orm.KittyModel;
import net.talsaren.kitty.orm.annotations.column.KITTY_COLUMN;
import net.talsaren.kitty.orm.annotations.column.constraints.NOT_NULL;
import net.talsaren.kitty.orm.annotations.table.KITTY_TABLE;
import net.talsaren.kitty.orm.annotations.table.constraints.UNIQUE_T;
import net.talsaren.kitty.orm.enums.ConflictClauses;
import net.talsaren.kitty.orm.enums.TypeAffinities;

import ru.sylarix.ilock.device.ilock.DeviceFilter;
import ru.sylarix.ilock.util.IBLEFilterModel;

/**
 * With REPLACE on conflict, inserting a row whose name and uid match an existing row deletes the
 * old row and stores the new one instead of failing.
 */
@KITTY_TABLE(tableName = "filters")
@UNIQUE_T(name = "filter_unq_name_uid",
        columns = "name, uid",
        onConflict = ConflictClauses.REPLACE)
public class FilterModel extends KittyModel implements IBLEFilterModel {


    /**
     * Integer primary key; a null id on insert lets the database assign one.
     */
    @KITTY_COLUMN(columnName = "id",
            columnAffinity = TypeAffinities.INTEGER,
            isIPK = true, columnOrder = 0)
    public Long id;

    /**
     * A plain int, so a filter built without a priority is stored with priority 0 and sorts first
     * in ascending order.
     */
    @KITTY_COLUMN(columnName = "priority", columnOrder = 1, columnAffinity = TypeAffinities.INTEGER)
    public int priority;

    @NOT_NULL
    @KITTY_COLUMN(columnName = "name", columnOrder = 2, columnAffinity = TypeAffinities.TEXT)
    public String name;


    @KITTY_COLUMN(columnName = "uid", columnOrder = 3, columnAffinity = TypeAffinities.TEXT)
    public String uid;

    /**
     * Booleans are stored in INTEGER columns.
     */
    @KITTY_COLUMN(columnName = "builtin", columnOrder = 4, columnAffinity = TypeAffinities.INTEGER)
    public boolean isBuiltInFilter;

    @NOT_NULL
    @KITTY_COLUMN(columnName = "active", columnOrder = 5, columnAffinity = TypeAffinities.INTEGER)
    public boolean isFilterActive;

    @Override
    public String toString() {
        // isFilterActive is left out of this text, so log lines made by toLogString do not show
        // whether a filter is on.
        return
                "id: " + id + "; "
                + "name: " + name + "; "
                + "uid: " + uid + "; "
                + "priority: " + priority + "; "
                + "isBuiltIn filter: " + isBuiltInFilter;
    }

    @Override
    public String toLogString() {
        return toString();
    }

    @Override
    public DeviceFilter toDeviceFilter () {
        // Only name, uid and the active flag are carried over; priority, id and the built-in flag
        // are dropped.
        return new DeviceFilter(name, uid, isFilterActive);
    }
}
