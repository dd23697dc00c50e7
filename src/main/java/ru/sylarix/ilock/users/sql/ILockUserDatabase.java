/*
 * Kitty ORM database for user data, named ilock_user_internal. The registry pairs FilterMapper
 * with FilterModel and KeyMapper with KeyModel, so each table is reached through its own mapper.
 */
package ru.sylarix.ilock.users.sql;

import android.content.Context;

import net.talsaren.kitty.orm.KittyDatabase;
import net.talsaren.kitty.orm.annotations.KITTY_DATABASE;
import net.talsaren.kitty.orm.annotations.KITTY_DATABASE_REGISTRY;
import net.talsaren.kitty.orm.annotations.KITTY_REGISTRY_PAIR;

/**
 * Logging is on with tag ILOCK:USER:DB and production mode is off.
 */
@KITTY_DATABASE(
        databaseName = "ilock_user_internal",
        isLoggingOn = true,
        isProductionOn = false,
        logTag = "ILOCK:USER:DB",
        domainPackageNames = "ru.sylarix.ilock.user.sql" )
@KITTY_DATABASE_REGISTRY (
        domainPairs = {
                @KITTY_REGISTRY_PAIR ( mapper = FilterMapper.class, model = FilterModel.class ),
                @KITTY_REGISTRY_PAIR ( mapper = KeyMapper.class, model = KeyModel.class )
        })
public class ILockUserDatabase extends KittyDatabase {
    // Takes an Android Context and hands it to KittyDatabase, which opens the database.
    public ILockUserDatabase(Context context) {
        super(context);
    }
}
