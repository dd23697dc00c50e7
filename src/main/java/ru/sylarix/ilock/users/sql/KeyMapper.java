/*
 * Kitty ORM mapper for the keys table. Besides the inherited queries, it switches the active key,
 * finds the active key, clears all active flags, and lists keys with the newest id first.
 */
package ru.sylarix.ilock.users.sql;

import java.util.List;

import net.talsaren.kitty.orm.KittyMapper;
import net.talsaren.kitty.orm.KittyModel;
import net.talsaren.kitty.orm.configuration.conf.KittyTableConfiguration;
import net.talsaren.kitty.orm.enums.AscDesc;
import net.talsaren.kitty.orm.query.QueryParameters;

public class KeyMapper extends KittyMapper {

    public <M extends KittyModel> KeyMapper(KittyTableConfiguration iKeyKittyTableConfiguration, M iKeyModel, String s) {
        super(iKeyKittyTableConfiguration, iKeyModel, s);
    }

    /**
     * Closes any open transaction first, then clears every row's flag and sets only the given id
     * within one transaction, so two keys are never active together. A null or unknown id leaves
     * no key active.
     */
    public void setActive(Long id){
        finishTransaction(); startTransaction();
        KeyModel keyModel = new KeyModel();
        keyModel.isActive = false;
        update(keyModel, new String[]{"isActive"}, 101, "1 = 1");
        keyModel.isActive = true;
        update(keyModel, new String[]{"isActive"}, 101, "id = ?", id);
        finishTransaction();
    }

    public KeyModel getActiveKey () {
        // Returns the first matching row, or null when no key is active.
        List<KeyModel> keyModel = findWhere("active = ?", 1);
        if (keyModel.isEmpty()) {
            return null;
        }
        return keyModel.get(0);
    }

    /**
     * Clears the flag on every row with one update and no transaction of its own.
     */
    public void setInactiveAll () {
        KeyModel keyModel = new KeyModel();
        keyModel.isActive = false;
        update(keyModel, new String[]{"isActive"}, 101, "1 = 1");
    }

    /**
     * Sorted by id from high to low, e.g. ids 1, 2, 3 come back as 3, 2, 1.
     */
    public List<KeyModel> getAllIdDescending() {
        return findAll(new QueryParameters().setOrderAscDesc(AscDesc.DESCENDING).setOrderByColumns("id"));
    }
}
