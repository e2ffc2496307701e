/*
 * Keeps children's records in the Student table of the local DBFlow database, translating
 * ChildModel objects with StudentMapper for the IRepository interface. Single adds and updates
 * write on the calling thread. addAll saves its batch in an asynchronous transaction on
 * SchoolBusDataBase. query, querySingle and remove use the WHERE conditions of an
 * ISqlSpecification and treat a null spec as the whole table. Unlike the school and route
 * repositories, both remove branches here run synchronously.
 */
package com.dralaza.ourschoolbus.data.repository;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.dralaza.ourschoolbus.data.database.SchoolBusDataBase;
import com.dralaza.ourschoolbus.data.database.model.Student;
import com.dralaza.ourschoolbus.data.mapper.StudentMapper;
import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;
import com.dralaza.ourschoolbus.domain.model.ChildModel;

import java.util.ArrayList;
import java.util.List;

public class StudentRepository implements IRepository<ChildModel> {
    @Override
    public void add(ChildModel item) {

        // A null child is ignored. Otherwise it is converted and saved immediately.
        if (item != null) {
            Student student = StudentMapper.convertFromDomainModel(item);
            student.save();
        }
    }

    @Override
    public void addAll(List<ChildModel> items) {
        final List<Student> studentArrayList = new ArrayList<>();

        if (items == null || items.isEmpty())
            return;

        // Every child is mapped and queued, with no filtering by id.
        for (ChildModel childModel : items) {

            Student student = StudentMapper.convertFromDomainModel(childModel);
            studentArrayList.add(student);
        }
        // Each queued student is saved within the one transaction.
        ProcessModelTransaction<Student> work =
                new ProcessModelTransaction.Builder<>(
                        new ProcessModelTransaction.ProcessModel<Student>() {
                            @Override
                            public void processModel(Student model) {
                                model.save();
                            }
                        }).addAll(studentArrayList).build();
        // The transaction runs asynchronously after execute. Errors are printed only, and the
        // empty success callback gives the caller no completion signal.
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
    public void update(ChildModel item) {
        // DBFlow's update only changes an existing row matched by primary key. It does not insert,
        // unlike save in add.
        if (item != null) {
            Student student = StudentMapper.convertFromDomainModel(item);
            student.update();
        }

    }

    @Override
    public void updateAll(List<ChildModel> items) {

    }

    @Override
    public void remove(ISpecification spec) {
        // A spec of another ISpecification type throws ClassCastException here. A null spec
        // selects the delete-all branch.
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        if (sqlSpecification != null) {
            Delete.table(Student.class, sqlSpecification.whereSqlConditions());
        } else {
            // With no spec, every student row is deleted synchronously.
            Delete.table(Student.class);
        }
    }

    @Override
    public List<ChildModel> query(ISpecification spec) {
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        List<ChildModel> list = new ArrayList<>();
        List<Student> studList = null;

        if (sqlSpecification != null) {
            // The spec's WHERE conditions limit the rows read, while null reads them all.
            studList = new Select().from(Student.class).where(sqlSpecification.whereSqlConditions()).queryList();
        } else {
            studList = new Select().from(Student.class).queryList();
        }

        if (!studList.isEmpty()) {
            for (Student child : studList) {
                // Each Student row is mapped to a ChildModel. No rows leaves the list empty rather
                // than null.
                list.add(StudentMapper.convertToDomainModel(child));
            }
        }
        return list;
    }



    @Override
    public ChildModel querySingle(ISpecification spec) {
        List<ChildModel> models = query(spec);
        // A miss returns null. When several rows match, the first one returned is used.
        return models != null && models.size() > 0 ? models.get(0) : null;

    }
}
