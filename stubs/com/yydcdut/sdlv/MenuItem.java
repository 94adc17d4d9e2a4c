// Stand-in for SlideAndDragListView: one row button (width in pixels, side, icon, background).
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    final int width;
    final int direction;
    final Drawable icon;
    final Drawable background;

    private MenuItem(Builder b) {
        width = b.width;
        direction = b.direction;
        icon = b.icon;
        background = b.background;
    }

    /**
     * Unlike the library's Builder, this one has no text setters such as setText, setTextColor or
     * setTextSize.
     */
    public static class Builder {
        private int width;
        private int direction = DIRECTION_RIGHT;
        private Drawable icon;
        private Drawable background;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
