/*
 * A RecyclerView adapter that lists local videos, each with its cover image, its duration as mm:ss
 * and its file size. Each holder keeps the model it last bound; its click listener, set once in
 * the constructor, posts a VideoSelectEvent carrying that model through EventBusUtils.
 */
package com.selrito.android.laidianxiu.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoSelectEvent;
import com.selrito.android.laidianxiu.model.my.VideoInfoModel;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.util.GlideUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoSelectFragmentAdapter extends RecyclerView.Adapter<VideoSelectFragmentAdapter.UploadFragmentHolder> {

    /**
     * Null until setList is called, and getItemCount then reports zero rows.
     */
    private List<VideoInfoModel> list;

    @Override
    public UploadFragmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_select_adapter, parent, false);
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
     * Replaces the list reference and rebinds all rows.
     */
    public void setList(List<VideoInfoModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class UploadFragmentHolder extends RecyclerView.ViewHolder {
        /**
         * Updated by each bindData call, so a recycled holder's click sends the video it currently
         * shows.
         */
        private VideoInfoModel model;
        private ImageView coverImageView;
        private TextView time;
        private TextView size;

        UploadFragmentHolder(@NonNull View itemView) {
            super(itemView);
            coverImageView = itemView.findViewById(R.id.fvsa_iv_cover);
            time = itemView.findViewById(R.id.fvsa_tv_time);
            size = itemView.findViewById(R.id.fvsa_tv_size);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoSelectEvent videoSelectEvent = new VideoSelectEvent();
                    videoSelectEvent.videoInfoModel = model;
                    EventBusUtils.post(videoSelectEvent);
                }
            });

        }


        void bindData(int itemPosition) {
            model = list.get(itemPosition);

            // The model's data field is passed to Glide as the cover source.
            GlideUtil.load(coverImageView.getContext(),model.data,coverImageView,1);
            this.time.setText(formatTime(model.duration));
            this.size.setText(FileUtil.formatFileSize(model.size));
        }
    }

    /**
     * Formats a millisecond duration as minutes and seconds; for example 75000 gives "01:15".
     * Because mm is the minute within the hour, 3725000 ms also gives "02:05".
     */
    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // the value is a duration, not a point in time
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With the zone forced to UTC, new Date(time) formats as an offset from zero, not a local
        // clock time.
        return sdf.format(new Date(time));
    }
}
