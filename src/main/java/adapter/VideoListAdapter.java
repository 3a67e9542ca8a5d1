/*
 * Feeds a ListView with video rows, reusing inflated rows through a Holder stored in each view's
 * tag. Each row shows the title, a formatted duration when present, and a thumbnail that comes
 * from the playable URL for local videos or the thumbnail URL otherwise. The overlay state is
 * taken from VideoPlayerManager's fetching id, playing id and selected renderer: a progress area
 * while the video's URL is being fetched, an on-TV label while it is playing, and the default
 * overlay otherwise. The context passed in must be an Activity, because its layout inflater is
 * used.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltemex.videocast.R;

import java.util.ArrayList;

import model.Source;
import model.Video;

import player_manager.VideoPlayerManager;

import utils.TimeUtilities;

public class VideoListAdapter extends BaseAdapter {
    ArrayList<Video> videoItems = new ArrayList<>();
    Context mContext;

    public VideoListAdapter(Context context, ArrayList<Video> videoItems) {
        mContext = context;
        this.videoItems = videoItems;
    }

    @Override
    public int getCount() {
        // Reads the list directly, so a null list here throws even though getView checks for null.
        return videoItems.size();
    }

    @Override
    public Object getItem(int position) {

        return videoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are inflated and their views looked up only when the ListView has no view to
        // recycle; a recycled view gives back its Holder through the tag.
        if(convertView == null) {
            holder = new Holder();
            // Casting to Activity means a non-Activity context throws here.
            convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.video_items_cell, null);
            holder.videoTitle = (TextView)convertView.findViewById(R.id.video_title);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            holder.now = (TextView)convertView.findViewById(R.id.now);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            holder.nowPlayingOverLay = (RelativeLayout)convertView.findViewById(R.id.now_playing_overlay);
            holder.defaultPlayingOverlay = (RelativeLayout)convertView.findViewById(R.id.default_playing_overlay);
            holder.onTVTextView = (TextView)convertView.findViewById(R.id.now);
            holder.progress_container = (RelativeLayout)convertView.findViewById(R.id.progress_container);
            convertView.setTag(holder);
        }
        else
            holder = (Holder)convertView.getTag();

        if(videoItems!=null && videoItems.size()>0)
        {
            Video videoItem = (Video)getItem(position);
            try {
                // The now-playing overlay is shown only if a renderer is selected and this video
                // is either being fetched or playing. Without a renderer, a fetching match is
                // still handled by the else branch.
                if ((VideoPlayerManager.getCurrentlyUrlFetchingId() != null && VideoPlayerManager.getCurrentlyUrlFetchingId().equals(videoItem.getId()) ||
                        (VideoPlayerManager.getCurrentlyPlayingId() != null && VideoPlayerManager.getCurrentlyPlayingId().equals(videoItem.getId())))
                        && VideoPlayerManager.getSelectedRenderer() != null) {
                    holder.nowPlayingOverLay.setVisibility(View.VISIBLE);
                    holder.defaultPlayingOverlay.setVisibility(View.GONE);

                    // When the video matches both ids, playing takes precedence and the on-TV
                    // label is shown in place of the progress area.
                    if (VideoPlayerManager.getCurrentlyPlayingId() != null && VideoPlayerManager.getCurrentlyPlayingId().equals(videoItem.getId())) {
                        holder.onTVTextView.setVisibility(View.VISIBLE);
                        holder.progress_container.setVisibility(View.GONE);
                    } else {
                        holder.onTVTextView.setVisibility(View.GONE);
                        holder.progress_container.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A video whose URL is still being fetched shows the progress area even when
                    // no renderer is selected.
                    if (VideoPlayerManager.getCurrentlyUrlFetchingId() != null && VideoPlayerManager.getCurrentlyUrlFetchingId().equals(videoItem.getId())) {
                        holder.nowPlayingOverLay.setVisibility(View.VISIBLE);
                        holder.defaultPlayingOverlay.setVisibility(View.GONE);
                        holder.onTVTextView.setVisibility(View.GONE);
                        holder.progress_container.setVisibility(View.VISIBLE);
                    } else {
                        holder.nowPlayingOverLay.setVisibility(View.GONE);
                        holder.defaultPlayingOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e){
                // Errors while choosing the overlay are printed and skipped, so the title,
                // duration and thumbnail are still set.
                e.printStackTrace();
            }
            holder.videoTitle.setText(videoItem.getTitle());
            // The duration is stored as text; a non-empty value must parse as an int, because the
            // parse sits outside the try block.
            if (!TextUtils.isEmpty(videoItem.getDuration())) {
                holder.duration.setVisibility(View.VISIBLE);
                holder.duration.setText(TimeUtilities.getFormattedDuration(Integer.parseInt(videoItem.getDuration())));
            } else {
                holder.duration.setVisibility(View.GONE);
            }

            // Local videos have no separate thumbnail, so a bitmap frame is loaded from the
            // playable URL; both paths use centerCrop.
            if (videoItem.getSource() == Source.LOCAL) {
                Glide.with(mContext).load(videoItem.getPlayableUrl()).asBitmap().centerCrop().into(holder.thumbnail);
            } else {
                Glide.with(mContext).load(videoItem.getThumbnail()).centerCrop().into(holder.thumbnail);
            }
        }

        return convertView;
    }

    /**
     * Caches one row's views in its tag. now and onTVTextView are looked up from the same id.
     */
    class Holder{
        TextView videoTitle, duration;
        TextView now;
        ImageView thumbnail;
        RelativeLayout nowPlayingOverLay, defaultPlayingOverlay, progress_container;
        TextView onTVTextView;
    }

}
