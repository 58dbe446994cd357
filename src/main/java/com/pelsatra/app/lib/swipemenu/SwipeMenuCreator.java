/*
 * Callback that fills in a SwipeMenu passed to its create method.
 */
package com.pelsatra.app.lib.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
