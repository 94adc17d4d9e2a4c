/*
 * Declares a public class with no fields, methods or behaviour of its own.
 */
package com.dalverio.mozik.bean;

public class MusicSyncDeleteUtils {
}
