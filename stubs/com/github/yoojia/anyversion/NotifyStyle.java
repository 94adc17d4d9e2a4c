// Stand-in for the AnyVersion update library: how a found update would be shown.
package com.github.yoojia.anyversion;

public enum NotifyStyle {
    Dialog
}
