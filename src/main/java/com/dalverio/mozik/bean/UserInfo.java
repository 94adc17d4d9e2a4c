/*
 * Serializable user profile of fifteen String fields, each starting as "" so that a new instance
 * has no null fields; UserUtils stores and reloads all of them except platform.
 */
package com.dalverio.mozik.bean;

import java.io.Serializable;

public class UserInfo implements Serializable
{

    public String UID = "";
    public String UUID = "";
    public String HXID = "";
    public String userid = "";
    public String username = "";
    public String hxpassword = "";
    public String gender = "";
    public String avatar_url = "";
    public String city = "";
    public String province = "";
    public String platform = "";
    public String location = "";
    public String description = "";
    public String createtime = "";
    public String updatetime = "";

}
