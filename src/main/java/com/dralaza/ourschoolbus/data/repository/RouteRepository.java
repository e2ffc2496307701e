/*
 * Stores and reads bus routes in the local DBFlow database behind the IRepository interface,
 * converting between RouteEntity domain objects and Route table rows with RouteMapper. A single
 * add saves at once on the calling thread. addAll filters its batch and saves it in an
 * asynchronous transaction on SchoolBusDataBase, so rows may not exist yet when it returns. query
 * and remove take a spec that must also be an ISqlSpecification, and a null spec selects or
 * deletes every row. querySingle builds on query and takes its first result.
 */
package com.dralaza.ourschoolbus.data.repository;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.dralaza.ourschoolbus.data.database.SchoolBusDataBase;
import com.dralaza.ourschoolbus.data.database.model.Route;
import com.dralaza.ourschoolbus.data.mapper.RouteMapper;
import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;

import java.util.ArrayList;
import java.util.List;

public class RouteRepository implements IRepository<RouteEntity> {

    @Override
    public void add(RouteEntity item) {
        // The item is mapped once here just to check that the mapper accepts it, and again below
        // for saving. A null from the mapper makes the whole call a no-op.
        if (item == null || RouteMapper.convertFrom(item) == null)
            return;

        Route route = RouteMapper.convertFrom(item);
        // DBFlow's save inserts the row or replaces the stored one with the same primary key.
        route.save();
    }

    @Override
    public void addAll(List<RouteEntity> items) {

        List<Route> routeList = new ArrayList<Route>();

        // Null or empty input returns before any transaction is built.
        if (items == null || items.isEmpty())
            return;

        // Only routes with a valid id are stored
        for (RouteEntity routeEntity : items) {
            Route route = RouteMapper.convertFrom(routeEntity);
            // The rule is routeId > 0, so an id of 0 or below is dropped silently. For example,
            // entities with ids 5, 0 and 7 produce two saved rows.
            if (route == null || !(route.routeId > 0))
                continue;
            routeList.add(route);
        }

        // processModel is called once for each collected route, and every save runs inside the
        // same transaction.
        ProcessModelTransaction<Route> work =
                new ProcessModelTransaction.Builder<>(
                        new ProcessModelTransaction.ProcessModel<Route>() {
                            @Override
                            public void processModel(Route result) {
                                result.save();
                            }
                        }).addAll(routeList).build();
        // The work runs off the calling thread once execute is called. Errors are only printed and
        // the success callback is empty, so the caller gets no result either way.
        Transaction processTransaction = FlowManager.getDatabase(SchoolBusDataBase.class)
                .beginTransactionAsync(work).error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        if (error != null) {
                            error.printStackTrace();
                        }
                    }
                })
                .success(new Transaction.Success() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                    }
                })
                .build();
        processTransaction.execute();
    }


    @Override
    public void update(RouteEntity item) {

    }

    @Override
    public void updateAll(List<RouteEntity> items) {

    }


    @Override
    public void remove(ISpecification spec) {
        // A spec of another ISpecification type throws ClassCastException here. A null spec passes
        // the cast and leads to the delete-all branch.
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        if (sqlSpecification != null) {
            // The filtered delete runs synchronously, while the unfiltered branch below queues a
            // full-table delete to run asynchronously.
            Delete.table(Route.class, sqlSpecification.whereSqlConditions());
        } else {
            SQLite.delete(Route.class).async().execute();
        }

    }

    @Override
    public List<RouteEntity> query(ISpecification spec) {
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        List<RouteEntity> list = new ArrayList<>();
        List<Route> routeList = null;

        if (sqlSpecification != null) {
            // A spec narrows the select with its WHERE conditions, while null reads the whole
            // table.
            routeList = new Select().from(Route.class).where(sqlSpecification.whereSqlConditions()).queryList();
        } else {
            routeList = new Select().from(Route.class).queryList();
        }

        if (!routeList.isEmpty()) {
            for (Route route : routeList) {
                // Each row is mapped back to a RouteEntity. No rows gives an empty list rather
                // than null.
                list.add(RouteMapper.toDomainModel(route));
            }
        }
        return list;
    }

    @Override
    public RouteEntity querySingle(ISpecification spec) {

        List<RouteEntity> routeEntities = query(spec);
        // A miss yields RouteEntity.undefinedInstance() instead of null, so callers test for that
        // instance. When several rows match, the first row returned is used.
        return routeEntities != null && routeEntities.size() > 0 ? routeEntities.get(0) : RouteEntity.undefinedInstance();

    }
}
