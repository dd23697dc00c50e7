package net.talsaren.kitty.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.talsaren.kitty.orm.configuration.conf.KittyTableConfiguration;
import net.talsaren.kitty.orm.configuration.conf.KittyTableConfiguration.Column;
import net.talsaren.kitty.orm.query.QueryParameters;

/**
 * Reads and writes the rows of one table. Where clauses name columns and take their values as
 * "?" arguments.
 */
public class KittyMapper<M extends KittyModel> {
    /** Update mode: the given names are the model's field names (else column names). */
    private static final int FIELD_NAMES = 101;

    private final KittyTableConfiguration configuration;
    private final Class<? extends KittyModel> modelClass;
    /** Selects read from the view when one is given, else from the table. */
    private final String source;

    public KittyMapper(KittyTableConfiguration configuration, M model, String viewName) {
        this.configuration = configuration;
        modelClass = model.getClass();
        source = viewName != null ? viewName : configuration.tableName;
    }

    private SQLiteDatabase db() {
        return configuration.helper.getWritableDatabase();
    }

    private void log(String what, Object detail) {
        if (configuration.logTag != null) {
            Log.d(configuration.logTag, what + " " + configuration.tableName + ": " + detail);
        }
    }

    /** Null fields are left out, so the id and DEFAULT columns get their values. Returns the new id. */
    public long insert(M model) {
        ContentValues values = new ContentValues();
        for (Column column : configuration.columns) {
            if (column.get(model) != null) {
                column.put(values, model);
            }
        }
        log("insert", model.toLogString());
        return db().insertOrThrow(configuration.tableName, configuration.ipk == null ? null : configuration.ipk.name, values);
    }

    /** All or none. */
    public void insertInTransaction(List<M> models) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (M model : models) {
                insert(model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes every column of the row with the model's id. */
    public long update(M model) {
        return update(model, configuration.ipk.name + " = ?", configuration.ipk.get(model));
    }

    /** Writes every column but the id to the rows that match. */
    public long update(M model, String where, Object... args) {
        List<Column> columns = new ArrayList<>(configuration.columns);
        columns.remove(configuration.ipk);
        return update(model, columns, where, args);
    }

    /** Writes only the named columns to the rows that match; mode 101 names them by field. */
    public long update(M model, String[] fields, int mode, String where, Object... args) {
        List<Column> columns = new ArrayList<>();
        for (String field : fields) {
            columns.add(configuration.column(field, mode == FIELD_NAMES));
        }
        return update(model, columns, where, args);
    }

    private long update(M model, List<Column> columns, String where, Object[] args) {
        ContentValues values = new ContentValues();
        for (Column column : columns) {
            column.put(values, model);
        }
        log("update where " + where, values);
        return db().update(configuration.tableName, values, where, strings(args));
    }

    public void updateInTransaction(List<M> models) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (M model : models) {
                update(model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public long delete(M model) {
        return deleteByIPK((Long) configuration.ipk.get(model));
    }

    public long deleteByIPK(Long id) {
        log("delete", id);
        return db().delete(configuration.tableName, configuration.ipk.name + " = ?", strings(new Object[]{id}));
    }

    public long deleteAll() {
        log("delete", "all");
        return db().delete(configuration.tableName, null, null);
    }

    public List<M> findAll() {
        return select(null, null, null);
    }

    public List<M> findAll(QueryParameters parameters) {
        return select(null, null, parameters.orderBy());
    }

    /** An empty list when nothing matches. */
    public List<M> findWhere(String where, Object... args) {
        return select(where, args, null);
    }

    @SuppressWarnings("unchecked")
    private List<M> select(String where, Object[] args, String orderBy) {
        ArrayList<M> rows = new ArrayList<>();
        try (Cursor cursor = db().query(source, null, where, strings(args), null, null, orderBy)) {
            while (cursor.moveToNext()) {
                M row = (M) modelClass.getConstructor().newInstance();
                for (Column column : configuration.columns) {
                    column.read(cursor, row);
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** Binds booleans as 1 and 0, like the columns hold them. */
    private static String[] strings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
        }
        return strings;
    }

    /** Opens a transaction on this thread; finishTransaction commits it. */
    public void startTransaction() {
        db().beginTransaction();
    }

    /** Commits the open transaction of this thread, if there is one. */
    public void finishTransaction() {
        SQLiteDatabase db = db();
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /** Closes the database; the next call opens it again. */
    public void close() {
        configuration.helper.close();
    }
}
