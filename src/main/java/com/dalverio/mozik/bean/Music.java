/*
 * Serializable song record with six public String fields and one int download field, all set
 * directly.
 */
package com.dalverio.mozik.bean;

import java.io.Serializable;

public class Music implements Serializable {
    public String location;
    public String url;
    public String singer_name;
    public int download;
    public String song_name;
    public String mkey;
    public String id;
}
