/*
 * Response model whose nested app_data holds a version string, a comment and a URL.
 */
package com.selrito.android.laidianxiu.model.my;

public class VersionModel extends BaseResponseModel {


    public AppDataBean app_data;

    public static class AppDataBean {

        public String app_version;
        public String comment;
        public String url;


    }
}
