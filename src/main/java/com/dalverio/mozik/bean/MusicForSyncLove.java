/*
 * Carries one public String mid and nothing else; it starts as null.
 */
package com.dalverio.mozik.bean;

public class MusicForSyncLove {
    public String mid;
}
