/*
 * Tagged event that delivers a column-list response model, which stays null until a sender assigns
 * it.
 */
package com.selrito.android.laidianxiu.model.event;

import com.selrito.android.laidianxiu.model.my.GetAllColumnListInterfaceActionModule;

public class RecommendFragmentEvent extends BaseEvent {


    public GetAllColumnListInterfaceActionModule allColumnListInterfaceActionModule;

    public RecommendFragmentEvent(String tag) {
        super(tag);
    }
}
