/*
 * Stores the app's user record in the local DBFlow User table, mapping UserModel objects through
 * UserMapper. update and querySingle treat the table as holding one user. update merges the set
 * fields into the first stored row, and querySingle without a spec creates and saves an empty user
 * when none exists. addAll saves on the calling thread while a FlowContentObserver batches the
 * change notifications. remove deletes the matching rows, or all of them when the spec is null.
 */
package com.dralaza.ourschoolbus.data.repository;

import com.raizlabs.android.dbflow.runtime.FlowContentObserver;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.dralaza.ourschoolbus.data.database.model.User;
import com.dralaza.ourschoolbus.data.mapper.UserMapper;
import com.dralaza.ourschoolbus.data.repository.specification.ISpecification;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;
import com.dralaza.ourschoolbus.domain.model.UserModel;

import java.util.List;

public class UserRepository implements IRepository<UserModel> {
    @Override
    public void add(UserModel item) {

        // A null model is ignored. Otherwise it is saved at once, inserting or replacing by
        // primary key.
        if (item != null) {
            User user = UserMapper.convertFromDomainModel(item);
            user.save();
        }
    }

    @Override
    public void addAll(List<UserModel> items) {

        if (items == null || items.isEmpty())
            return;
        // Inside the observer transaction, change notifications are held back while each user is
        // saved on this thread. endTransactionAndNotify then sends them together.
        FlowContentObserver observer = new FlowContentObserver();
        observer.beginTransaction();
        for (UserModel userModel : items) {

            User user = UserMapper.convertFromDomainModel(userModel);
            user.save();
        }
        observer.endTransactionAndNotify();
    }

    @Override
    public void update(UserModel item) {
        if (item != null) {
            User user = UserMapper.convertFromDomainModel(item);
            // The select has no WHERE clause, so the merge target is whichever user row comes back
            // first, whatever key the incoming user has.
            User storedUser = new Select().from(User.class).querySingle();

            // Merge only the fields that are set into the stored user
            if(storedUser!=null){

                // Text fields are copied only when non-null. For example, an update carrying just
                // a new authToken leaves the stored name, email, phone and the other fields
                // unchanged.
                if(user.authToken!=null){
                    storedUser.authToken = user.authToken;
                }

                if(user.userRole!=null){
                    storedUser.userRole = user.userRole;
                }

                if(user.name!=null){
                    storedUser.name = user.name;
                }

                if(user.email!=null){
                    storedUser.email = user.email;
                }

                if(user.address!=null){
                    storedUser.address = user.address;
                }

                if(user.phoneCode!=null){
                    storedUser.phoneCode = user.phoneCode;
                }

                if(user.phone!=null){
                    storedUser.phone = user.phone;
                }

                if(user.gcmToken!=null){
                    storedUser.gcmToken = user.gcmToken;
                }

                // Numeric fields treat 0 as unset. An incoming lat or lng of 0 keeps the stored
                // value rather than overwriting it.
                if(user.lat!= 0){
                    storedUser.lat = user.lat;
                }

                if(user.lng!=0){
                    storedUser.lng = user.lng;
                }

                if(user.imageId!=null){
                    storedUser.imageId = user.imageId;
                }

                if(user.schoolId!=null) {
                    storedUser.schoolId = user.schoolId;
                }

                // notifyDistance follows the same rule, so 0 leaves the stored distance as it was.
                if(user.notifyDistance!=0)
                {
                    storedUser.notifyDistance = user.notifyDistance;
                }
                // The merged row was loaded from the table, so update writes it back in place.
                storedUser.update();
            }else{
                // With no stored user, the mapped incoming user is saved whole, including its null
                // and zero fields.
                user.save();
            }

        }

    }

    @Override
    public void updateAll(List<UserModel> items) {

    }

    @Override
    public void remove(ISpecification spec) {
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        if(sqlSpecification!=null){
            Delete.table(User.class,sqlSpecification.whereSqlConditions());
        }else {
            Delete.table(User.class);
        }
    }

    @Override
    public List<UserModel> query(ISpecification spec) {
        return null;
    }

    @Override
    public UserModel querySingle(ISpecification spec) {
        // A spec of another ISpecification type throws ClassCastException here. A null spec reads
        // without conditions.
        ISqlSpecification sqlSpecification = (ISqlSpecification) spec;
        User user = null;
        if(sqlSpecification!=null){
             // With a spec, the first matching row is read. Without one, the first row in the
             // table is read.
             user = new Select().from(User.class).where(sqlSpecification.whereSqlConditions()).querySingle();
        }else {
            user = new Select().from(User.class).querySingle();
        }
        if(user!=null){
            // A found row is mapped back to a UserModel.
            return UserMapper.convertToDomainModel(user);
        }else {
            // No stored user yet: create and store an empty one
            User emptyUser = new User();
            // This read also writes. The empty user is saved, so later calls find it. A spec that
            // matches nothing gets an empty user that is not stored.
            if(sqlSpecification==null) emptyUser.save();
            // On a miss the caller still gets the mapping of a fresh User rather than null.
            return UserMapper.convertToDomainModel(emptyUser);
        }
    }
}
