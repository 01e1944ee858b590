/*
 * A RecyclerView adapter that lists uploaded videos with their audit status. audit_type "1", "2"
 * and "3" map to pass, in review and failure. The holder's click listener is set once per holder
 * and reads the model field that bindData refreshes on each bind. Clicking an in-review or failed
 * item posts a VideoReviewEvent through EventBusUtils carrying a toast message, and the failure
 * message includes audit_content.
 */
package com.selrito.android.laidianxiu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoReviewEvent;
import com.selrito.android.laidianxiu.model.my.VideoReviewModel;
import com.selrito.android.laidianxiu.util.GlideUtil;

import java.util.List;

public class VideoReviewFragmentAdapter extends RecyclerView.Adapter<VideoReviewFragmentAdapter.UploadFragmentHolder> {

    /**
     * Null until setList is called; getItemCount treats null as an empty list.
     */
    private List<VideoReviewModel.AuditAryBean> list;

    @Override
    public UploadFragmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_review_adapter, parent, false);
        return new UploadFragmentHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadFragmentHolder holder, int position) {

        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Swaps the reference and rebinds every row, as no finer change notification is made.
     */
    public void setList(List<VideoReviewModel.AuditAryBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class UploadFragmentHolder extends RecyclerView.ViewHolder {
        /**
         * Reassigned on every bind as the holder is recycled, so the click listener always acts on
         * the item currently shown.
         */
        private VideoReviewModel.AuditAryBean model;
        private ImageView coverImageView;
        private TextView status;

        UploadFragmentHolder(@NonNull View itemView) {
            super(itemView);

            // Captured by the click listener to look up the toast strings.
            Context mContext = itemView.getContext();

            coverImageView = itemView.findViewById(R.id.fvra_iv_cover);
            status = itemView.findViewById(R.id.fvra_tv_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = -1;
                    // A null audit_type throws here, since a switch on a String dereferences it.
                    // Values other than "1" to "3" leave i at -1, so nothing is posted.
                    switch (model.audit_type) {
                        case "1":
                            i = 0;
                            break;
                        case "2":

                            i = 1;

                            break;
                        case "3":
                            i = 2;
                            break;
                    }

                    switch (i) {
                        case 0:
                            // Passed items do nothing on click.
                            break;
                        case 1:
                            VideoReviewEvent reviewIngEvent=new VideoReviewEvent();
                            reviewIngEvent.toastMessage = mContext.getString(R.string.video_review_ing);
                            EventBusUtils.post(reviewIngEvent);
                            break;
                        case 2:
                            VideoReviewEvent reviewFailureEvent=new VideoReviewEvent();
                            // For example, audit_type "3" with audit_content "blurry" gives the
                            // failure string followed by ":blurry".
                            reviewFailureEvent.toastMessage = mContext.getString(R.string.video_review_failure)+":"+model.audit_content;
                            EventBusUtils.post(reviewFailureEvent);

                            break;
                    }

                }
            });

        }


        void bindData(int itemPosition) {
            // Storing the model here is what the constructor's click listener reads.
            model = list.get(itemPosition);

            GlideUtil.load(coverImageView.getContext(),model.image_url,coverImageView,1);

            int i = -1;
            switch (model.audit_type) {
                case "1":
                    i = 0;
                    break;
                case "2":
                    i = 1;

                    break;
                case "3":

                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    status.setText(R.string.video_review_pass);
                    break;
                case 1:
                    status.setText(R.string.video_review_ing);
                    break;
                case 2:
                    status.setText(R.string.video_review_failure);
                    break;
                // Any audit_type outside "1" to "3" shows the literal text "error".
                default:
                    status.setText("error");
                    break;
            }
        }
    }
}
