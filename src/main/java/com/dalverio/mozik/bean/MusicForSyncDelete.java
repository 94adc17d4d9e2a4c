/*
 * Holds a single public String mid, which is null until assigned.
 */
package com.dalverio.mozik.bean;

public class MusicForSyncDelete {
    public String mid;
}
