/*
 * Response model listing review entries in audit_ary. Each AuditAryBean holds string ids, column
 * name, content, type and media URLs, all null until something fills them.
 */
package com.selrito.android.laidianxiu.model.my;

import java.util.List;

public class VideoReviewModel extends BaseResponseModel {

    public List<AuditAryBean> audit_ary;

    public static class AuditAryBean {

        public String id;

        public String column_name;

        public String audit_content;

        public String user_id;

        public String audit_type;

        public String video_url;

        public String image_url;


    }
}
