/*
 * Plain holder of three public String fields: id, smallpic and pic.
 */
package com.dalverio.mozik.bean;

public class BackgroundImage {
    public String id;
    public String smallpic;
    public String pic;
}
