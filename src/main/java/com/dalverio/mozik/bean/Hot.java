/*
 * Plain holder of six public String fields with no behaviour; each is null until assigned.
 */
package com.dalverio.mozik.bean;

public class Hot
{
    public String id;
    public String name;
    public String data1;
    public String data2;
    public String ntype;
    public String url;
}
