// Stand-in for SlideAndDragListView: the buttons a row shows when swiped.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    final List<MenuItem> items = new ArrayList<MenuItem>();

    /** The two flags (buttons over the row, transparent row while sliding) do not change this stand-in. */
    public Menu(boolean wannaOver, boolean wannaTransparent) {
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
