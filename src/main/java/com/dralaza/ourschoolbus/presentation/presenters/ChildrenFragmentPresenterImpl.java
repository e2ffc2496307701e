/*
 * Shows the list of students from the local repository and starts a sync when that list is null or
 * empty. The view then refreshes when an RxBus event of type 17 arrives. init has to run before
 * getChildList, because it creates the repository and the listener map and starts the bus
 * subscription. Events are dispatched by type through that map on the main thread. destroy ends
 * the subscription.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.util.Log;

import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncStudents;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.navigator.NavigatorManager;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChildrenFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildrenFragment;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChildrenFragmentPresenterImpl implements IChildrenFragmentPresenter {

    private static final String TAG = ChildrenFragmentPresenterImpl.class.getSimpleName();
    private IChildrenFragment view;

    private StudentRepository repository;
    /**
     * Maps an event type to its handler; events whose type has no entry are ignored.
     */
    private HashMap<Integer, EventListener> eventListener;
    private Subscription rxBusSubscription;


    @Override
    public void init(IChildrenFragment view) {
        this.view = view;
        repository = new StudentRepository();
        eventListener = new HashMap<>();
        // 17: student data has been updated
        eventListener.put(17, event -> {
            // The event carries no list, so the data is queried again with the same query(null)
            // that getChildList uses.
            List<ChildModel> data = repository.query(null);
            view.getChildList(data);
            // Hides the progress that getChildList left showing while the sync ran.
            view.hideProgress();
        });
        subscribeOnRxEvent(); // subscribe on RxBus events
    }

    @Override
    public void addChild() {
        Log.wtf(TAG, "onOptionsItemSelected: -----> [ADD CHILD]");
        new NavigatorManager().openAddChildScreen(view.getContext());
    }

    @Override
    public void getChildList() {
        view.showProgress();
        List<ChildModel> data = repository.query(null);
        // A null or empty result starts a sync and leaves progress showing; only the event-17
        // handler hides it.
        if (data == null || data.isEmpty()) {
            new SyncStudents(view.getContext()).start();
        } else {
            view.getChildList(data);
            view.hideProgress();
        }
    }

    @Override
    public void onChildItemClick(int studentId) {
        new NavigatorManager().openChildDetailScreen(view.getContext(), studentId);
    }

    @Override
    public void destroy() {
        // Null if init never ran.
        if (rxBusSubscription != null) {
            rxBusSubscription.unsubscribe();
        }
    }

    private void subscribeOnRxEvent() {
        // Listeners are observed on the main thread so they can update the view directly.
        rxBusSubscription = RxBus.instanceOf().getEvents()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> {
                if (eventListener.containsKey(event.getEventType())) {
                    eventListener.get(event.getEventType()).event(event);
                }
            }, throwable -> {
                // After onError the RxJava subscription terminates, so no further events reach the
                // listeners.
                throwable.printStackTrace();
            });
    }
}
