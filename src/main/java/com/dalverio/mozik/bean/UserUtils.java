/*
 * Copies a UserInfo to and from stored key-value parameters through SpUtils, one string per field.
 * setUser writes fourteen fields under lowercase keys such as uid, uuid and hxid, and getUser
 * reads the same keys back into a fresh UserInfo. The key strings in the two methods must match
 * for a round trip. platform is neither written nor read, so getUser leaves it at the UserInfo
 * default "".
 */
package com.dalverio.mozik.bean;

import android.content.Context;

import com.dalverio.mozik.utils.SpUtils;

public class UserUtils {
    /**
     * Each key here has a matching getParam call in getUser, so renaming only one side breaks the
     * round trip.
     */
    public static void setUser(Context context, UserInfo userInfo) {
        SpUtils.setParam(context, "uid", userInfo.UID);
        SpUtils.setParam(context, "uuid", userInfo.UUID);
        SpUtils.setParam(context, "userid", userInfo.userid);
        SpUtils.setParam(context, "city", userInfo.city);
        SpUtils.setParam(context, "createtime", userInfo.createtime);
        SpUtils.setParam(context, "description", userInfo.description);
        SpUtils.setParam(context, "gender", userInfo.gender);
        SpUtils.setParam(context, "hxid", userInfo.HXID);
        SpUtils.setParam(context, "hxpassword", userInfo.hxpassword);
        SpUtils.setParam(context, "location", userInfo.location);
        SpUtils.setParam(context, "username", userInfo.username);
        SpUtils.setParam(context, "avatar_url", userInfo.avatar_url);
        SpUtils.setParam(context, "updatetime", userInfo.updatetime);
        SpUtils.setParam(context, "province", userInfo.province);

    }

    /**
     * Builds a new UserInfo on every call and passes "" as the default for each key; the (String)
     * casts throw ClassCastException if a key holds a value that is not a String.
     */
    public static UserInfo getUser(Context context) {
        UserInfo userInfo = new UserInfo();
        userInfo.UID = (String) SpUtils.getParam(context, "uid", "");
        userInfo.UUID = (String) SpUtils.getParam(context, "uuid", "");
        userInfo.userid = (String) SpUtils.getParam(context, "userid", "");
        userInfo.city = (String) SpUtils.getParam(context, "city", "");
        userInfo.createtime = (String) SpUtils.getParam(context, "createtime", "");
        userInfo.description = (String) SpUtils.getParam(context, "description", "");
        userInfo.gender = (String) SpUtils.getParam(context, "gender", "");
        userInfo.HXID = (String) SpUtils.getParam(context, "hxid", "");
        userInfo.hxpassword = (String) SpUtils.getParam(context, "hxpassword", "");
        userInfo.username = (String) SpUtils.getParam(context, "username", "");
        userInfo.location = (String) SpUtils.getParam(context, "location", "");
        userInfo.avatar_url = (String) SpUtils.getParam(context, "avatar_url", "");
        userInfo.province = (String) SpUtils.getParam(context, "province", "");
        userInfo.updatetime = (String) SpUtils.getParam(context, "updatetime", "");
        return userInfo;
    }
}
