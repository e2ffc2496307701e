package com.dralaza.ourschoolbus.domain.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The logged-in user: profile data from the server plus the session data kept on the phone
 * (auth token, role, GCM token, notify distance).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserModel {
    private int id;
    private String name;
    private String address;
    private String email;
    private String phoneCode;
    private String phone;
    private String imageId;
    private String authToken;
    private String schoolId;
    private double lat;
    private double lng;
    private String userRole;
    private String gcmToken;
    private double notifyDistance;
}
