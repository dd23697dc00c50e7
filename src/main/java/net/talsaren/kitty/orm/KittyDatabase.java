/*
 * Reads its annotations from the runtime subclass and finds or creates one SQLiteOpenHelper per
 * database path. It then builds one mapper per registered model by reflection, each sharing that
 * helper. Tables are made in onCreate, which runs only when the database file is first created, at
 * the fixed version 1. getMapper then hands out the mapper for an exact model class.
 */
package net.talsaren.kitty.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import net.talsaren.kitty.orm.annotations.KITTY_DATABASE;
import net.talsaren.kitty.orm.annotations.KITTY_DATABASE_REGISTRY;
import net.talsaren.kitty.orm.annotations.KITTY_REGISTRY_PAIR;
import net.talsaren.kitty.orm.configuration.conf.KittyTableConfiguration;

/**
 * A SQLite database described by the subclass's KITTY_DATABASE and KITTY_DATABASE_REGISTRY: one
 * table per registered model, created when the file is first opened. All instances for one file
 * share one connection, so they can be made as often as needed.
 */
public class KittyDatabase {
    /**
     * Keyed by the full database path and guarded by its own lock, so every instance in the
     * process shares a helper per file.
     */
    private static final Map<String, SQLiteOpenHelper> HELPERS = new HashMap<>();

    private final Map<Class<?>, KittyMapper> mappers = new HashMap<>();

    public KittyDatabase(Context context) {
        KITTY_DATABASE database = getClass().getAnnotation(KITTY_DATABASE.class);
        // The subclass must carry both annotations, or getAnnotation gives null and construction
        // throws.
        KITTY_REGISTRY_PAIR[] pairs = getClass().getAnnotation(KITTY_DATABASE_REGISTRY.class).domainPairs();
        // A null tag turns off logging in the mappers, whose log method checks for null.
        String logTag = database.isLoggingOn() ? database.logTag() : null;
        String path = context.getDatabasePath(database.databaseName()).getPath();
        SQLiteOpenHelper helper;
        synchronized (HELPERS) {
            helper = HELPERS.get(path);
            if (helper == null) {
                helper = new SQLiteOpenHelper(context.getApplicationContext(), database.databaseName(), null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // pairs and logTag come from the instance that created this helper. Later
                        // instances for the same path reuse it as it is.
                        for (KITTY_REGISTRY_PAIR pair : pairs) {
                            db.execSQL(new KittyTableConfiguration(pair.model(), this, logTag).createTable);
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
                HELPERS.put(path, helper);
            }
        }
        try {
            for (KITTY_REGISTRY_PAIR pair : pairs) {
                // Each mapper class needs a public constructor taking configuration, model and
                // name, and each model needs a public no-argument constructor. The name is null,
                // so reads go to the table.
                mappers.put(pair.model(), pair.mapper()
                        .getConstructor(KittyTableConfiguration.class, KittyModel.class, String.class)
                        .newInstance(new KittyTableConfiguration(pair.model(), helper, logTag),
                                pair.model().getConstructor().newInstance(), null));
            }
        } catch (ReflectiveOperationException e) {
            // Any reflective failure aborts the whole constructor as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The mapper registered for the model. */
    public <M extends KittyModel> KittyMapper getMapper(Class<M> modelClass) {
        // The lookup is by exact class, so a subclass of a registered model is not found.
        KittyMapper mapper = mappers.get(modelClass);
        if (mapper == null) {
            throw new IllegalArgumentException(modelClass + " is not registered");
        }
        return mapper;
    }
}
