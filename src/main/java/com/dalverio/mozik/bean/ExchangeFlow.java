/*
 * Holds six public String fields; toString joins them with commas in declaration order and prints
 * null for unset ones.
 */
package com.dalverio.mozik.bean;

public class ExchangeFlow {
    public String id;
    public String name;
    public String pic;
    public String link;
    public String scheme;
    public String type;


    @Override
    public String toString() {
        return id + "," + name + "," + pic + "," + link + "," + scheme + "," + type;
    }

}
