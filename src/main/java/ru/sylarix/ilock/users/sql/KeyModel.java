/*
 * Kitty ORM row for the keys table, also used as the app's IKeyModel. It stores a key's code
 * bytes, name, creation time and active flag, and uses KeyMapper for extended queries. Fields
 * marked @Expose are turned into JSON by toJsonString and read back by fromJsonString.
 * generateAppLink wraps that JSON in URL-safe Base64, and fromAppLink reverses the same steps.
 */
package ru.sylarix.ilock.users.sql;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import net.talsaren.kitty.orm.KittyModel;
import net.talsaren.kitty.orm.annotations.KITTY_EXTENDED_CRUD;
import net.talsaren.kitty.orm.annotations.column.KITTY_COLUMN;
import net.talsaren.kitty.orm.annotations.column.constraints.DEFAULT;
import net.talsaren.kitty.orm.annotations.column.constraints.NOT_NULL;
import net.talsaren.kitty.orm.annotations.table.KITTY_TABLE;
import net.talsaren.kitty.orm.enums.TypeAffinities;

import ru.sylarix.ilock.model.IKeyModel;

@KITTY_EXTENDED_CRUD(extendedCrudController = KeyMapper.class)
@KITTY_TABLE(tableName = "keys")
public class KeyModel extends KittyModel implements IKeyModel {

    @Expose
    @KITTY_COLUMN(columnName = "id",
            columnAffinity = TypeAffinities.INTEGER,
            isIPK = true, columnOrder = 0)
    public Long id;


    @Expose
    @NOT_NULL
    @KITTY_COLUMN(columnName = "code",
            columnAffinity = TypeAffinities.NONE,
            columnOrder = 1)
    public byte[] code;


    @Expose
    @KITTY_COLUMN(columnName = "name",
            columnAffinity = TypeAffinities.TEXT, columnOrder = 2)
    public String name;


    /**
     * columnOrder decides the column position, so this field is column 4 while isActive, declared
     * below it, is column 3.
     */
    @Expose
    @NOT_NULL
    @KITTY_COLUMN(columnName = "creation_timestamp",
            columnAffinity = TypeAffinities.INTEGER, columnOrder = 4)
    public Long creationTimestamp;


    /**
     * A Boolean, so a row read without a value leaves it null.
     */
    @Expose
    @NOT_NULL
    @DEFAULT
    @KITTY_COLUMN(columnName = "active",
            columnAffinity = TypeAffinities.INTEGER, columnOrder = 3)
    public Boolean isActive;


    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setCode(byte[] code) {
        this.code = code;
    }

    @Override
    public byte[] getCode() {
        return code;
    }

    @Override
    public byte[] getDeviceCode() {
        // Works on a copy, so the stored code stays unchanged; a null code throws a
        // NullPointerException here.
        byte[] deviceKey = Arrays.copyOf(code, code.length);
        // Reverses the bytes by swapping both ends toward the middle, e.g. {1,2,3,4,5} becomes
        // {5,4,3,2,1}, with the middle byte 3 left in place.
        for (int i = 0; i < deviceKey.length/2; i++) {
            byte buf = deviceKey[i];
            deviceKey[i] = deviceKey[deviceKey.length - 1 - i];
            deviceKey[deviceKey.length - 1 - i] = buf;
        }
        return deviceKey;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setCreationTimestamp(Long timestamp) {
        this.creationTimestamp = timestamp;
    }

    @Override
    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public boolean isActive() {
        // Unboxing throws a NullPointerException if isActive was never set.
        return isActive;
    }

    @Override
    public String toJsonString() {
        // Only fields with @Expose are written; all five column fields carry it, so the JSON holds
        // id, code, name, creationTimestamp and isActive.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(this);
    }

    @Override
    public void fromJsonString(String jsonKey) {
        // A null input clears the four other fields but leaves isActive as it was.
        if (jsonKey == null) {
            id = null;
            code = null;
            name = null;
            creationTimestamp = null;
        } else {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            // Parses into a temporary object of the runtime class, then copies each field, so this
            // object keeps its identity.
            KeyModel key = gson.fromJson(jsonKey, getClass());
            this.code = key.code;
            this.name = key.name;
            this.id = key.id;
            this.creationTimestamp = key.creationTimestamp;
            this.isActive = key.isActive;
        }
    }

    @Override
    public String generateAppLink() throws UnsupportedEncodingException{
        // The JSON is encoded as UTF-8 and then as URL-safe Base64 with no padding or line breaks,
        // so the link text can go in a URL.
        return Base64.encodeToString(this.toJsonString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void fromAppLink(String appLink) throws UnsupportedEncodingException {
        // Uses the same flags as generateAppLink; input that is not valid Base64 makes decode
        // throw IllegalArgumentException.
        byte[] keyJsonBuf = Base64.decode(appLink, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        fromJsonString(new String(keyJsonBuf, "UTF-8"));
    }

    @Override
    public String toString() {
        // Plain Gson without the @Expose filter writes every field, including code, unlike
        // toLogString.
        return new GsonBuilder()
                .create()
                .toJson(this);
    }

    /**
     * The code is left out, so the key itself never reaches the log.
     */
    @Override
    public String toLogString() {
        return "id: " + id + "; name: " + name + "; creationTimestamp: " + creationTimestamp + "; active: " + isActive;
    }
}
