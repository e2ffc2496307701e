/*
 * Presenter for a user profile screen that shows the stored user if there is one and otherwise
 * fetches it from the network. getUserProfileInfo asks the local UserRepository first; only when
 * that returns null and the device is online does it request the user with the saved auth token,
 * store the result and pass it to the view. Both paths leave the loaded profile in apiUserModel,
 * which enableEditMode hands to the activity presenter. init must run before any other method
 * because it sets the view and starts listening on RxBus, where event type 10 triggers a reload;
 * onDestroy releases both subscriptions.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.domain.mapper.UserModelMapper;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IUserProfileInfoFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IUserProfileInfoFragment;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserProfileInfoFragmentPresenterImpl implements IUserProfileInfoFragmentPresenter {

    private static final String TAG = UserProfileInfoFragmentPresenterImpl.class.getSimpleName();

    /**
     * Maps an event type to its handler; filled in init and read by the bus subscriber, so only
     * types with an entry get handled.
     */
    private HashMap<Integer, EventListener> eventListener;
    /**
     * Set by init and dereferenced by every other method, so calling them before init fails.
     */
    private IUserProfileInfoFragment view;
    /**
     * Created in subscribeOnRxEvent and released in onDestroy.
     */
    private Subscription rxBusSubscription;
    /** The profile request in flight, if any; released at destroy. */
    private Subscription userSubscription;
    /**
     * Last loaded profile, from the response body or rebuilt from the stored record; stays null
     * until a load succeeds.
     */
    private APIUserModel apiUserModel;

    /**
     * Does nothing; all setup happens in init.
     */
    public UserProfileInfoFragmentPresenterImpl() {

    }

    @Override
    public void init(IUserProfileInfoFragment view) {
        this.view = view;
        eventListener = new HashMap<>();
        // event type 10: reload the profile info
        eventListener.put(10, (BaseEvent event) -> {
            getUserProfileInfo();
        });

        // Runs after the map is filled, so every delivered event sees the reload handler.
        subscribeOnRxEvent();

    }

    @Override
    public void enableEditMode() {

        // Before any successful load there is nothing to edit, so the call does nothing.
        if (apiUserModel != null){

            view.getActivityPresenter().enableEditMode(apiUserModel);
        }
    }

    @Override
    public void getUserProfileInfo() {

        // Every branch below hides this progress again: at once when the data is local or the
        // device is offline, otherwise in the request's callbacks.
        view.showProgress();

        // A stored user wins: the network is only asked when the repository returns null.
        UserModel userModel = new UserRepository().querySingle(null);

        if (userModel == null) {

            if (NetworkUtils.isOnline(view.getContext())) {
                // The request is asynchronous, so each callback hides the progress itself.
                userSubscription = API.getInstance().getUser(new DataManager(view.getActivity()).getAuthToken())
                        .subscribe(
                                (Response<APIUserModel> apiUserModelResponse) -> {
                                    // Only code 200 counts as success; a 201 or 204, for example,
                                    // goes to the error-dialog branch.
                                    if (apiUserModelResponse.code() == 200) {
                                        view.hideProgress();

                                        // Caching the body here lets enableEditMode work after a
                                        // network load.
                                        apiUserModel = apiUserModelResponse.body();

                                        UserRepository userRepository = new UserRepository();
                                        // Storing the user makes the next getUserProfileInfo take
                                        // the local branch and skip the request.
                                        userRepository.add(UserModelMapper.convertFromApiModel(apiUserModel));

                                        view.setUserProfileInfo(apiUserModelResponse.body());
                                    } else {
                                        try {
                                            // Parses the JSON error body and shows it in a dialog.
                                            // If reading the body fails, the connection dialog shows.
                                            view.showInfoDialog(view.getContext().getString(R.string.error_text), new Gson().fromJson(apiUserModelResponse.errorBody().string(), APIErrorResponseModel.class).toString());
                                        } catch (IOException e) {
                                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                                    view.getContext().getString(R.string.check_internet_connections));
                                            e.printStackTrace();
                                        } finally {
                                            // Runs whether the error body was parsed or reading it
                                            // threw, so the progress never stays on after a
                                            // non-200 reply.
                                            view.hideProgress();
                                        }
                                    }
                                },
                                (Throwable throwable) -> {
                                    // A failed request ends here without a response, so progress
                                    // is hidden before choosing the dialog.
                                    view.hideProgress();
                                    // Connection failures show the connection dialog, other errors
                                    // a general one.
                                    if (throwable instanceof UnknownHostException
                                            || throwable instanceof ConnectException
                                            || throwable instanceof SocketTimeoutException) {
                                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                                view.getContext().getString(R.string.check_internet_connections));
                                    } else {
                                        view.showInfoDialog(view.getContext().getString(R.string.error_text),
                                                view.getContext().getString(R.string.request_failed_text));
                                    }
                                    throwable.printStackTrace();
                                }
                        );
            }
            else{
                // Offline with no stored user: no request is made and userSubscription stays
                // unset.
                view.hideProgress();
                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                        view.getContext().getString(R.string.check_internet_connections));
            }

        } else {
            //from db
            apiUserModel = new APIUserModel();
            // Copies the stored fields one by one so the view and enableEditMode get the same type
            // as from the network path.
            apiUserModel.setId(userModel.getId());
            apiUserModel.setName(userModel.getName());
            apiUserModel.setEmail(userModel.getEmail());
            apiUserModel.setImageId(userModel.getImageId());
            apiUserModel.setPhone_code(userModel.getPhoneCode());
            apiUserModel.setPhone_number(userModel.getPhone());
            apiUserModel.setAuthToken(userModel.getAuthToken());
            apiUserModel.setLat(userModel.getLat());
            apiUserModel.setLng(userModel.getLng());
            view.setUserProfileInfo(apiUserModel);
            // Hidden only after the view is filled, since this path is synchronous.
            view.hideProgress();
        }
    }



    @Override
    public void onDestroy() {
        // Both checks are needed: init may not have run, and userSubscription stays null when the
        // profile came from the store or the device was offline.
        if (rxBusSubscription != null) {
            rxBusSubscription.unsubscribe();
        }
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }
    }

    private void subscribeOnRxEvent() {
        // Events are taken on a new thread but delivered on the Android main thread, so handlers
        // can touch the view.
        rxBusSubscription = RxBus
                .instanceOf()
                .getEvents()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseEvent event) -> {

                    // Unregistered types are ignored: type 10 calls getUserProfileInfo, any other
                    // type falls through.
                    if (eventListener.containsKey(event.getEventType()))
                        eventListener.get(event.getEventType()).event(event);

                }, (Throwable throwable) -> {
                    // Under the Rx contract an error ends this subscription, so no later bus
                    // events reach this presenter.
                    throwable.printStackTrace();
                });
    }


}
