/*
 * Stores and reads bus rows in the local DBFlow database, mapping between BusModel and BusTable
 * through BusMapper. A single add is saved at once, while batch adds run in an asynchronous
 * transaction. Remove and query accept an ISqlSpecification whose WHERE conditions filter the
 * table, or null to act on every row. Queries apply no ordering or limit, so querySingle returns
 * whichever matching row the database yields first, or null when none match.
 */
package com.dralaza.ourschoolbus.data.repository;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.dralaza.ourschoolbus.data.database.SchoolBusDataBase;
import com.dralaza.ourschoolbus.data.database.model.BusTable;
import com.dralaza.ourschoolbus.data.mapper.BusMapper;
import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;
import com.dralaza.ourschoolbus.domain.model.BusModel;

import java.util.ArrayList;
import java.util.List;

public class BusRepository implements IRepository<BusModel> {
    @Override
    public void add(BusModel item) {
        // A null item is skipped; otherwise the mapped BusTable row is saved on the calling
        // thread.
        if (item != null) {
            BusTable bus = BusMapper.convertFromDomainModel(item);
            bus.save();
        }
    }

    @Override
    public void addAll(List<BusModel> items) {
        final List<BusTable> list = new ArrayList<>();

        // Null or empty input returns without starting a transaction.
        if (items != null && !items.isEmpty()) {
            for (BusModel busModel : items) {
                list.add(BusMapper.convertFromDomainModel(busModel));
            }

            // The save runs asynchronously, so callers cannot rely on the rows existing when this
            // method returns; errors are only printed.
            FlowManager.getDatabase(SchoolBusDataBase.class)
                    .beginTransactionAsync(new ProcessModelTransaction.Builder<BusTable>(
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
        // Any specification type other than ISqlSpecification fails this cast; null selects the
        // delete-all branch.
        ISqlSpecification sqlSpec = (ISqlSpecification) specification;

        if (sqlSpec != null) {
            // Deletes only rows matching the WHERE conditions; the else branch removes every
            // BusTable row through an async() delete.
            Delete.table(BusTable.class, sqlSpec.whereSqlConditions());
        } else {
            SQLite.delete(BusTable.class)
                    .async()
                    .execute();
        }
    }

    @Override
    public void update(BusModel item) {
        //not implemented yet
    }

    @Override
    public void updateAll(List<BusModel> items) {
        //not implemented yet
    }

    @Override
    public List<BusModel> query(ISpecification specification) {
        ISqlSpecification sqlSpec = (ISqlSpecification) specification;
        List<BusTable> busList;
        List<BusModel> list = new ArrayList<>();

        // Unlike the location repository, no orderBy or limit is added, so row order is whatever
        // the database returns.
        if (sqlSpec != null) {
            busList = new Select().from(BusTable.class)
                    .where(sqlSpec.whereSqlConditions())
                    .queryList();

        } else {
            busList = new Select().from(BusTable.class)
                    .queryList();
        }

        if (!busList.isEmpty()) {
            for (BusTable bus : busList) {
                list.add(BusMapper.convertToDomainModel(bus));
            }
        }

        return list;
    }

    @Override
    public BusModel querySingle(ISpecification specification) {
        List<BusModel> list = query(specification);
        // Returns the first row of the unordered query result, or null for an empty result.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
