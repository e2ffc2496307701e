/*
 * Persists schools in the local DBFlow database for the IRepository interface, mapping SchoolModel
 * objects to SchoolsTable rows with SchoolMapper and back again. add saves one school on the
 * calling thread. addAll maps the whole list and saves it in an asynchronous transaction on
 * SchoolBusDataBase, so the rows may not be written when it returns. query and remove accept an
 * ISqlSpecification whose WHERE conditions narrow the rows, and null means the whole table.
 * querySingle reduces query's list to its first element, or null.
 */
package com.dralaza.ourschoolbus.data.repository;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.dralaza.ourschoolbus.data.database.SchoolBusDataBase;
import com.dralaza.ourschoolbus.data.database.model.SchoolsTable;
import com.dralaza.ourschoolbus.data.mapper.SchoolMapper;
import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;

import java.util.ArrayList;
import java.util.List;

public class SchoolsRepository implements IRepository<SchoolModel> {
    @Override
    public void add(SchoolModel item) {

        // A null school is ignored. Otherwise it is converted and saved right away.
        if (item != null) {
            SchoolsTable school = SchoolMapper.convertFromDomainModel(item);
            school.save();
        }
    }

    @Override
    public void addAll(List<SchoolModel> items) {
        final List<SchoolsTable> schoolList = new ArrayList<>();

        if (items == null || items.isEmpty())
            return;

        // Schools are not filtered by id here, so every mapped school is queued for saving.
        for (SchoolModel schoolModel : items) {

            SchoolsTable school = SchoolMapper.convertFromDomainModel(schoolModel);
            schoolList.add(school);
        }
        // The transaction calls save on each queued school in turn.
        ProcessModelTransaction<SchoolsTable> work =
                new ProcessModelTransaction.Builder<>(
                        new ProcessModelTransaction.ProcessModel<SchoolsTable>() {
                            @Override
                            public void processModel(SchoolsTable model) {
                                model.save();
                            }
                        }).addAll(schoolList).build();
        // The work starts asynchronously when execute is called. Failures are printed, and success
        // is not reported back to the caller.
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
    public void update(SchoolModel item) {

    }

    @Override
    public void updateAll(List<SchoolModel> items) {

    }

    @Override
    public void remove(ISpecification spec) {
        // A spec of another ISpecification type throws ClassCastException here. Null leads to
        // deleting every school.
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        if (sqlSpecification != null) {
            // The filtered delete runs at once, while the delete-all branch below is handed to
            // DBFlow's async execution.
            Delete.table(SchoolsTable.class, sqlSpecification.whereSqlConditions());
        } else {
            SQLite.delete(SchoolsTable.class).async().execute();
        }
    }

    @Override
    public List<SchoolModel> query(ISpecification spec) {
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        List<SchoolModel> list = new ArrayList<>();
        List<SchoolsTable> schoolList = null;

        if (sqlSpecification != null) {
            // Only rows matching the spec's conditions are loaded. With no spec, the whole table
            // is read.
            schoolList = new Select().from(SchoolsTable.class).where(sqlSpecification.whereSqlConditions()).queryList();
        } else {
            schoolList = new Select().from(SchoolsTable.class).queryList();
        }

        if (!schoolList.isEmpty()) {
            for (SchoolsTable school : schoolList) {
                // Each row becomes a SchoolModel. An empty table or no match returns an empty
                // list.
                list.add(SchoolMapper.convertToDomainModel(school));
            }
        }
        return list;
    }



    @Override
    public SchoolModel querySingle(ISpecification spec) {
        List<SchoolModel> models = query(spec);
        // A miss returns null, so callers must check for it. Otherwise the first row returned
        // wins.
        return models.size() > 0 ? models.get(0) : null;

    }
}
