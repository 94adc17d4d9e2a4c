/*
 * Serializable pairing of a cid string with five int values set by the constructor; class_name is
 * not assigned there and stays null until set directly.
 */
package com.dalverio.mozik.bean;

import java.io.Serializable;

public class Style implements Serializable
{
    public String cid;
    public String class_name;

    public int icon_play;
    public int icon_stop;
    public int icon_back;
    public int text_color;
    public int icon_collect;

    public Style(String cid, int icon_play, int icon_stop, int icon_back, int text_color, int icon_collect)
    {
        this.cid = cid;
        this.icon_play = icon_play;
        this.icon_stop = icon_stop;
        this.icon_back = icon_back;

        this.text_color = text_color;
        this.icon_collect = icon_collect;

    }
}
