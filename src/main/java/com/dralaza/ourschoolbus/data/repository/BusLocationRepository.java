/*
 * Stores and reads bus location records in the local DBFlow database, converting between the
 * domain BusLocationModel and the BusLocation table row through BusLocationMapper in both
 * directions. A single add is saved at once, while a batch is saved in an asynchronous
 * transaction. Removal and queries take a specification that must be an ISqlSpecification or null,
 * and null means the whole table. Query results come newest first by timeInMSeconds, optionally
 * capped by the public queryLimit field, and querySingle builds on query to return the latest
 * matching location.
 */
package com.dralaza.ourschoolbus.data.repository;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.dralaza.ourschoolbus.data.database.SchoolBusDataBase;
import com.dralaza.ourschoolbus.data.database.model.BusLocation;
import com.dralaza.ourschoolbus.data.database.model.BusLocation_Table;
import com.dralaza.ourschoolbus.data.mapper.BusLocationMapper;
import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository for access local data base for {@link BusLocation} entities.
 *
 * @see IRepository
 * @see BusLocation
 */
public class BusLocationRepository implements IRepository<BusLocationModel> {

    /**
     * Maximum number of rows returned by a filtered query; 0 means no limit.
     */
    public int queryLimit;

    @Override
    public void add(BusLocationModel item) {
        // A null item is ignored; otherwise the mapped row is written with save on the calling
        // thread.
        if (item != null) {
            BusLocation busLocation = BusLocationMapper.convertFromDomainModel(item);
            busLocation.save();
        }
    }

    @Override
    public void addAll(List<BusLocationModel> items) {
        final List<BusLocation> list = new ArrayList<>();

        // Null or empty input does nothing; otherwise every model is mapped first so the
        // transaction holds only table rows.
        if (items != null && !items.isEmpty()) {
            for (BusLocationModel locationModel : items) {
                list.add(BusLocationMapper.convertFromDomainModel(locationModel));
            }

            // The batch is saved in one asynchronous transaction, so the method returns before the
            // rows are written, and a failure is only printed, never reported to the caller.
            FlowManager.getDatabase(SchoolBusDataBase.class)
                    .beginTransactionAsync(new ProcessModelTransaction.Builder<BusLocation>(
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
        // A specification that is not an ISqlSpecification throws ClassCastException here; null
        // passes the cast and selects the delete-all branch.
        ISqlSpecification sqlSpec = (ISqlSpecification) specification;

        if (sqlSpec != null) {
            // Deletes only the rows matching the specification's WHERE conditions, while the
            // branch below queues a delete of every row through async().
            Delete.table(BusLocation.class, sqlSpec.whereSqlConditions());
        } else {
            SQLite.delete(BusLocation.class)
                    .async()
                    .execute();
        }
    }

    @Override
    public void update(BusLocationModel item) {
        //not implemented yet
    }

    @Override
    public void updateAll(List<BusLocationModel> items) {
        //not implemented yet
    }

    @Override
    public List<BusLocationModel> query(ISpecification specification) {
        ISqlSpecification sqlSpec = (ISqlSpecification) specification;
        List<BusLocation> busLocationList;
        List<BusLocationModel> list = new ArrayList<>();

        if (sqlSpec != null) {
            // A queryLimit of 0 leaves the result uncapped; with queryLimit 5 and ten matching
            // rows, only the five with the largest timeInMSeconds are returned, because orderBy
            // with false sorts descending.
            if (queryLimit != 0) {
                busLocationList = new Select().from(BusLocation.class)
                        .where(sqlSpec.whereSqlConditions())
                        .orderBy(BusLocation_Table.timeInMSeconds, false)
                        .limit(queryLimit)
                        .queryList();

            } else {
                busLocationList = new Select().from(BusLocation.class)
                        .where(sqlSpec.whereSqlConditions())
                        .orderBy(BusLocation_Table.timeInMSeconds, false)
                        .queryList();
            }
        } else {
            // Without a specification every row is returned newest first, and queryLimit is not
            // applied on this path.
            busLocationList = new Select().from(BusLocation.class)
                    .orderBy(BusLocation_Table.timeInMSeconds, false)
                    .queryList();
        }

        if (!busLocationList.isEmpty()) {
            for (BusLocation location : busLocationList) {
                list.add(BusLocationMapper.convertToDomainModel(location));
            }
        }

        return list;
    }

    @Override
    public BusLocationModel querySingle(ISpecification specification) {
        List<BusLocationModel> locations = query(specification);

        BusLocationModel lastUpdatedLocation = null;
        if (locations != null && !locations.isEmpty()) {
            // Since query sorts by timeInMSeconds descending, the first element is the most
            // recently recorded matching location; null is returned when nothing matches.
            lastUpdatedLocation = locations.get(0);
        }

        return lastUpdatedLocation;
    }
}
