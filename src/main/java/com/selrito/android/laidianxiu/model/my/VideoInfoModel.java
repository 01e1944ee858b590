/*
 * Plain holder for one video: a data string, duration and size.
 */
package com.selrito.android.laidianxiu.model.my;

public class VideoInfoModel {

    public String data;
    public long duration;
    public long size;

}
