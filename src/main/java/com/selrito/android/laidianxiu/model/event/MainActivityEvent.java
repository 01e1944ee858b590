/*
 * Untagged event with a single clickHome flag, outside the BaseEvent hierarchy.
 */
package com.selrito.android.laidianxiu.model.event;

public class MainActivityEvent {

    public boolean clickHome;

}
