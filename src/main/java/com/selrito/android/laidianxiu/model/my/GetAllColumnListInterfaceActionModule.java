/*
 * Read-only response model holding a list of column entries, each of which exposes only a name;
 * there are no setters.
 */
package com.selrito.android.laidianxiu.model.my;

import java.util.List;

public class GetAllColumnListInterfaceActionModule extends BaseResponseModel {

    private List<ColumnAryBean> column_ary;

    public List<ColumnAryBean> getColumn_ary() {
        return column_ary;
    }

    public static class ColumnAryBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
