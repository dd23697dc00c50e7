/*
 * Builds the schema of one table from a model class by reflection. The constructor collects the
 * public fields annotated KITTY_COLUMN and sorts them by columnOrder. It then writes the CREATE
 * TABLE statement with NOT NULL, DEFAULT and an optional UNIQUE_T constraint, and keeps it in
 * final fields. Each Column then carries values both ways: put copies a model field into
 * ContentValues for a write, and read copies the cursor's current row back into the field.
 * column() finds a Column by its field name or its column name.
 */
package net.talsaren.kitty.orm.configuration.conf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.talsaren.kitty.orm.KittyModel;
import net.talsaren.kitty.orm.annotations.column.KITTY_COLUMN;
import net.talsaren.kitty.orm.annotations.column.constraints.DEFAULT;
import net.talsaren.kitty.orm.annotations.column.constraints.NOT_NULL;
import net.talsaren.kitty.orm.annotations.table.KITTY_TABLE;
import net.talsaren.kitty.orm.annotations.table.constraints.UNIQUE_T;
import net.talsaren.kitty.orm.enums.TypeAffinities;

/**
 * The schema of one table, read from its model's annotations, and the database it lives in.
 */
public class KittyTableConfiguration {
    public final SQLiteOpenHelper helper;
    /** Null when logging is off. */
    public final String logTag;
    public final String tableName;
    /** In columnOrder. */
    public final List<Column> columns = new ArrayList<>();
    /** The integer primary key, or null. */
    public final Column ipk;
    public final String createTable;

    public KittyTableConfiguration(Class<? extends KittyModel> model, SQLiteOpenHelper helper, String logTag) {
        this.helper = helper;
        this.logTag = logTag;
        tableName = model.getAnnotation(KITTY_TABLE.class).tableName();
        // getFields returns only public fields, inherited ones included, so an annotated
        // non-public field never becomes a column.
        for (Field field : model.getFields()) {
            if (field.isAnnotationPresent(KITTY_COLUMN.class)) {
                columns.add(new Column(field));
            }
        }
        // getFields gives no fixed order, so this sort sets the column order of the statement. The
        // sort is stable, so fields with equal columnOrder keep their reflection order.
        columns.sort(Comparator.comparingInt(column -> column.order));
        Column key = null;
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
        for (Column column : columns) {
            // The key column is declared exactly INTEGER PRIMARY KEY, whatever its affinity,
            // because only that spelling makes SQLite treat it as the rowid.
            if (column.isIPK) {
                key = column;
            }
            // For example, an IPK column "id" gives "id INTEGER PRIMARY KEY, ", and a TEXT column
            // "name" with NOT_NULL and DEFAULT gives "name TEXT NOT NULL DEFAULT '', ".
            sql.append(column.name).append(column.isIPK ? " INTEGER PRIMARY KEY" : " " + column.affinity.sqlType)
                    .append(column.field.isAnnotationPresent(NOT_NULL.class) ? " NOT NULL" : "")
                    .append(column.field.isAnnotationPresent(DEFAULT.class) ? " DEFAULT " + column.affinity.zero : "")
                    .append(", ");
        }
        ipk = key;
        // With at least one column, this removes the ", " left after the last column.
        sql.setLength(sql.length() - 2);
        UNIQUE_T unique = model.getAnnotation(UNIQUE_T.class);
        if (unique != null) {
            // For example, name "u", columns {"a", "b"} and REPLACE append ", CONSTRAINT u UNIQUE
            // (a, b) ON CONFLICT REPLACE".
            sql.append(", CONSTRAINT ").append(unique.name()).append(" UNIQUE (").append(String.join(", ", unique.columns()))
                    .append(") ON CONFLICT ").append(unique.onConflict().name());
        }
        createTable = sql.append(")").toString();
    }

    /** The column of a field (byFieldName) or of a column name. */
    public Column column(String name, boolean byFieldName) {
        // Scans in columnOrder and returns the first match.
        for (Column column : columns) {
            if (name.equals(byFieldName ? column.field.getName() : column.name)) {
                return column;
            }
        }
        // An unknown name is an error here rather than a null result.
        throw new IllegalArgumentException("No column " + name + " in " + tableName);
    }

    public static class Column {
        public final Field field;
        public final String name;
        public final TypeAffinities affinity;
        public final boolean isIPK;
        final int order;

        Column(Field field) {
            KITTY_COLUMN annotation = field.getAnnotation(KITTY_COLUMN.class);
            this.field = field;
            name = annotation.columnName();
            affinity = annotation.columnAffinity();
            isIPK = annotation.isIPK();
            order = annotation.columnOrder();
        }

        /**
         * Values of primitive fields come back boxed; an access failure is rethrown unchecked.
         */
        public Object get(KittyModel model) {
            try {
                return field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Booleans are stored as 1 and 0. */
        public void put(ContentValues values, KittyModel model) {
            // Each Number is stored through longValue, so a Double 2.5 is written as 2. Values of
            // any unlisted type are stored as their toString text.
            Object value = get(model);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else {
                values.put(name, value.toString());
            }
        }

        /** Sets the field from the cursor's current row; a null leaves a primitive field as it is. */
        public void read(Cursor cursor, KittyModel model) {
            // This throws if the cursor's projection lacks this column name.
            int index = cursor.getColumnIndexOrThrow(name);
            Class<?> type = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == Long.class || type == long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == Integer.class || type == int.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == Boolean.class || type == boolean.class) {
                    // Any nonzero value reads as true, which matches the 1 and 0 that put writes.
                    field.set(model, cursor.getLong(index) != 0);
                } else if (type == byte[].class) {
                    field.set(model, cursor.getBlob(index));
                } else {
                    // Every other field type is read as text, so only fields that accept a String
                    // can be set here.
                    field.set(model, cursor.getString(index));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
