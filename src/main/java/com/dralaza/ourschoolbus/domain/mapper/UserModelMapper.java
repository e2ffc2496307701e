/*
 * Copies an API user record field by field into the user domain model through one static method,
 * returning null for a null record.
 */
package com.dralaza.ourschoolbus.domain.mapper;

import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.models.APIUserModel;

/**
 * Converts from APIUserModel to UserModel
 */
public class UserModelMapper {

    public UserModelMapper(){
        //does nothing.
    }

    public static UserModel convertFromApiModel(APIUserModel apiUserModel){
        if(apiUserModel == null)
            return null;

        UserModel userModel = new UserModel();

        userModel.setId(apiUserModel.getId());
        userModel.setName(apiUserModel.getName());
        userModel.setAddress(apiUserModel.getAddress());
        userModel.setEmail(apiUserModel.getEmail());
        userModel.setPhoneCode(apiUserModel.getPhone_code());
        userModel.setPhone(apiUserModel.getPhone_number());
        userModel.setImageId(apiUserModel.getImageId());
        userModel.setSchoolId(apiUserModel.getSchoolId());
        // Latitude and longitude are copied as they are, with no parsing and no -200.0 placeholder
        // as used in the child mapper.
        userModel.setLat(apiUserModel.getLat());
        userModel.setLng(apiUserModel.getLng());

        return userModel;
    }
}
