/*
 * Converts between the User database row and the UserModel domain object, copying all 14 fields
 * one to one: userId becomes the model's id, and name, contact details, image, school, location,
 * auth token, user role, GCM token and notify distance keep their names.
 */
package com.dralaza.ourschoolbus.data.mapper;

import com.dralaza.ourschoolbus.data.database.model.User;
import com.dralaza.ourschoolbus.domain.model.UserModel;

public class UserMapper {

    public static UserModel convertToDomainModel(User user){
        UserModel userModel = new UserModel();
        userModel.setId(user.userId);
        userModel.setName(user.name);
        userModel.setAddress(user.address);
        userModel.setEmail(user.email);
        userModel.setPhoneCode(user.phoneCode);
        userModel.setPhone(user.phone);
        userModel.setImageId(user.imageId);
        // Session values such as the auth token, role and GCM token sit on the same object as the
        // profile, so a converted model carries them too.
        userModel.setAuthToken(user.authToken);
        userModel.setSchoolId(user.schoolId);
        userModel.setLat(user.lat);
        userModel.setLng(user.lng);
        userModel.setUserRole(user.userRole);
        userModel.setGcmToken(user.gcmToken);
        userModel.setNotifyDistance(user.notifyDistance);
        return userModel;
    }

    /**
     * Mirror of convertToDomainModel; the argument must not be null, and a field left out of
     * either method is dropped on a round trip.
     */
    public static User convertFromDomainModel(UserModel userModel){
        User user = new User();
        user.userId = userModel.getId();
        user.name = userModel.getName();
        user.lat = userModel.getLat();
        user.lng = userModel.getLng();
        user.address = userModel.getAddress();
        user.email = userModel.getEmail();
        user.phone = userModel.getPhone();
        user.phoneCode = userModel.getPhoneCode();
        user.imageId = userModel.getImageId();
        user.schoolId = userModel.getSchoolId();
        user.authToken = userModel.getAuthToken();
        user.userRole = userModel.getUserRole();
        user.gcmToken = userModel.getGcmToken();
        user.notifyDistance = userModel.getNotifyDistance();
        return user;
    }
}
