/*
 * Callback handed a SwipeMenu to build; implementers decide what it contains.
 */
package com.dalsaza.project.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
