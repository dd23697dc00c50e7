/*
 * Kitty ORM mapper for the filters table that also serves as the IBLEFilterRepository. Repository
 * calls ending in BF forward to the inherited insert, update and delete methods after casting to
 * FilterModel. getDeviceFilters reads every row in priority order and turns each row into a
 * DeviceFilter.
 */
package ru.sylarix.ilock.users.sql;

import java.util.ArrayList;
import java.util.List;

import net.talsaren.kitty.orm.KittyMapper;
import net.talsaren.kitty.orm.KittyModel;
import net.talsaren.kitty.orm.configuration.conf.KittyTableConfiguration;
import net.talsaren.kitty.orm.enums.AscDesc;
import net.talsaren.kitty.orm.query.QueryParameters;

import ru.sylarix.ilock.device.ilock.DeviceFilter;
import ru.sylarix.ilock.util.IBLEFilterModel;
import ru.sylarix.ilock.util.IBLEFilterRepository;

public class FilterMapper extends KittyMapper implements IBLEFilterRepository {

    public <M extends KittyModel> FilterMapper(KittyTableConfiguration configuration, M model, String viewName) {
        super(configuration, model, viewName);
    }

    @Override
    public ArrayList<IBLEFilterModel> findAllFilters() {
        // Rows come back sorted by priority from low to high, e.g. priorities 5, 1, 3 are returned
        // as 1, 3, 5.
        QueryParameters params = new QueryParameters(); params.setOrderByColumns("priority"); params.setOrderAscDesc(AscDesc.ASCENDING);
        // The raw cast turns the mapper's model list into a list of IBLEFilterModel without any
        // check; it holds because this mapper is registered with FilterModel.
        return (ArrayList) findAll(params);
    }

    @Override
    public void insertInTransactionBF(List<? extends IBLEFilterModel> filterModelList) {
        insertInTransaction(filterModelList);
    }

    @Override
    public long deleteBF(IBLEFilterModel object) {
        // Throws ClassCastException if given any IBLEFilterModel that is not a FilterModel; the
        // same holds for insertBF and updateBF.
        return delete((FilterModel)object);
    }

    @Override
    public long insertBF(IBLEFilterModel object) {
        return insert((FilterModel)object);
    }

    @Override
    public long updateBF(IBLEFilterModel object) {
        return update((FilterModel)object);
    }

    @Override
    public void updateInTransactionBF(List<? extends IBLEFilterModel> collection) {
        updateInTransaction(collection);
    }

    @Override
    public ArrayList<DeviceFilter> getDeviceFilters() {
        // Reuses findAllFilters, so the device filters keep the ascending priority order.
        List<IBLEFilterModel> filterModels = findAllFilters();
        ArrayList<DeviceFilter> deviceFilters = new ArrayList<>();
        for (IBLEFilterModel filterModel : filterModels) {
            deviceFilters.add(((FilterModel)filterModel).toDeviceFilter());
        }
        return deviceFilters;
    }
}
