/*
 * Stores and reads driver rows in the local DBFlow database, mapping between DriverModel and
 * Driver through DriverMapper. A single add is saved immediately, and batch adds go through an
 * asynchronous transaction. Remove and query take an ISqlSpecification for a filtered WHERE
 * clause, or null to cover the whole table. querySingle differs from the other repositories in
 * that it returns DriverModel.undefinedInstance() rather than null when nothing matches.
 */
package com.dralaza.ourschoolbus.data.repository;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.dralaza.ourschoolbus.data.database.SchoolBusDataBase;
import com.dralaza.ourschoolbus.data.database.model.Driver;
import com.dralaza.ourschoolbus.data.mapper.DriverMapper;
import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;
import com.dralaza.ourschoolbus.domain.model.DriverModel;

import java.util.ArrayList;
import java.util.List;

public class DriverRepository implements IRepository<DriverModel> {

    @Override
    public void add(DriverModel item) {
        // A null item is ignored; a non-null one is mapped and saved on the calling thread.
        if (item != null) {
            Driver driver = DriverMapper.convertFromDomainModel(item);
            driver.save();
        }
    }

    @Override
    public void addAll(List<DriverModel> items) {
        final List<Driver> list = new ArrayList<>();

        // Null or empty lists do nothing; otherwise every model is converted before the
        // transaction is built.
        if (items != null && !items.isEmpty()) {
            for (DriverModel driverModel : items) {
                list.add(DriverMapper.convertFromDomainModel(driverModel));
            }

            // The rows are saved in one asynchronous transaction, so the method returns before
            // they are stored, and a failure is only printed.
            FlowManager.getDatabase(SchoolBusDataBase.class)
                    .beginTransactionAsync(new ProcessModelTransaction.Builder<Driver>(
                            BaseModel::save).addAll(list).build())
                    .error((transaction, error) -> {
                        if (error != null) {
                            error.printStackTrace();
                        }
                    })
                    .success(transaction -> {

                    }).build().execute();
        }
    }

    @Override
    public void remove(ISpecification specification) {
        // Passing a specification that is not an ISqlSpecification throws ClassCastException; null
        // leads to deleting every row.
        ISqlSpecification sqlSpec = (ISqlSpecification) specification;

        if (sqlSpec != null) {
            // The filtered delete covers only matching rows, while the else branch empties the
            // Driver table through an async() delete.
            Delete.table(Driver.class, sqlSpec.whereSqlConditions());
        } else {
            SQLite.delete(Driver.class)
                    .async()
                    .execute();
        }
    }

    @Override
    public void update(DriverModel item) {
        //not implemented yet
    }

    @Override
    public void updateAll(List<DriverModel> items) {
        //not implemented yet
    }

    @Override
    public List<DriverModel> query(ISpecification specification) {
        ISqlSpecification sqlSpec = (ISqlSpecification) specification;
        List<Driver> driverList;
        List<DriverModel> list = new ArrayList<>();

        // No ordering is applied, so results come in the database's own row order.
        if (sqlSpec != null) {
            driverList = new Select().from(Driver.class)
                    .where(sqlSpec.whereSqlConditions())
                    .queryList();

        } else {
            driverList = new Select().from(Driver.class)
                    .queryList();
        }

        if (!driverList.isEmpty()) {
            for (Driver driver : driverList) {
                list.add(DriverMapper.convertToDomainModel(driver));
            }
        }

        return list;
    }

    @Override
    public DriverModel querySingle(ISpecification specification) {
        List<DriverModel> driverList = query(specification);

        // The first row of the unordered result is returned when at least one driver matches.
        if (driverList != null && !driverList.isEmpty()) {
            return driverList.get(0);
        }

        // An empty result yields DriverModel.undefinedInstance() instead of null, so callers get a
        // value to check rather than a null.
        return DriverModel.undefinedInstance();
    }
}
