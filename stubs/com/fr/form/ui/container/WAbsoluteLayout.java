// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui.container;

import com.fr.form.ui.Widget;

import java.awt.Rectangle;

/**
 * Stand-in for the form engine's absolute layout: children placed at given bounds.
 */
public class WAbsoluteLayout extends WLayout {

    /**
     * A widget with its bounds relative to the parent layout.
     */
    public static class BoundsWidget extends Widget {
        private final Widget widget;
        private final Rectangle bounds;

        public BoundsWidget(Widget widget, Rectangle bounds) {
            this.widget = widget;
            this.bounds = bounds;
        }

        public Rectangle getBounds() {
            return bounds;
        }

        public Widget getWidget() {
            return widget;
        }
    }
}
