/*
 * Binds one category's videos into cards in a horizontal list, loading each thumbnail with Glide
 * and setting the shared app typeface on the title. A now-playing overlay is shown only on the
 * card whose id equals VideoPlayerManager's currently playing id while a renderer is selected. The
 * stored index is the category's position in the parent list; it is passed back on every tap and
 * read by the parent's scroll listener to save this row's scroll position.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.VideoCastApplication;

import com.bumptech.glide.Glide;
import com.peltemex.videocast.R;

import java.util.ArrayList;

import listeners.RecycleViewOnItemClickListener;

import model.Source;
import model.Video;

import player_manager.VideoPlayerManager;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

    private ArrayList<Video> videos;
    Typeface typeface;
    /**
     * Set once in the constructor; RecyclerViewDataAdapter passes the row position here.
     */
    private int index =0;

    private Context mContext;
    private RecycleViewOnItemClickListener recycleViewClickListener;

    public SectionListDataAdapter(Context context, int index, ArrayList<Video> singleSectionItems) {
        mContext = context;
        this.index = index;
        this.videos = singleSectionItems;
        // The application context must be a VideoCastApplication, or this cast throws.
        typeface = ((VideoCastApplication)mContext.getApplicationContext()).getAppTypeface();
    }

    public int getCategoryIndex(){
        return this.index;
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        ImageView videoImage;
        TextView videoName;
        RelativeLayout nowPlayingOverlay, defaultPlayingOverlay, progress_container;
        TextView onTVTextView;

        protected ImageView itemImage;

        protected TextView tvTitle;


        public SingleItemRowHolder(View view) {
            super(view);

            this.videoImage = (ImageView) view.findViewById(R.id.image_video);
            this.videoName = (TextView) view.findViewById(R.id.text_video_name);
            this.nowPlayingOverlay = (RelativeLayout) view.findViewById(R.id.now_playing_overlay);
            this.defaultPlayingOverlay = (RelativeLayout) view.findViewById(R.id.default_playing_overlay);
            onTVTextView = (TextView) view.findViewById(R.id.now);

        }

    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with a null parent, so the card's root layout params are not taken from the
        // RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_child, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int position) {

        final Video video = videos.get(position);

        // Any exception while starting the image load is printed and ignored, so the rest of the
        // card is still bound.
        try {
            // Local videos get a frame decoded as a bitmap from their playable URL; other sources
            // load their thumbnail URL.
            if (video.getSource() == Source.LOCAL) {
                Glide.with(mContext).load(video.getPlayableUrl()).asBitmap().into(holder.videoImage);
            } else {
                Glide.with(mContext).load(video.getThumbnail()).into(holder.videoImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both a selected renderer and a matching playing id are required; the else branch hides
        // the overlay so recycled cards do not keep it.
        if (VideoPlayerManager.getSelectedRenderer() != null && VideoPlayerManager.getCurrentlyPlayingId() != null
                && VideoPlayerManager.getCurrentlyPlayingId().equals(video.getId())) {
            holder.nowPlayingOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.nowPlayingOverlay.setVisibility(View.GONE);
        }

        holder.videoName.setTypeface(typeface, Typeface.NORMAL);
        holder.videoName.setText(video.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole list, this category's index and the tapped position, which are
                // enough for the listener to find the video and its category.
                if(recycleViewClickListener != null )
                    recycleViewClickListener.onExpandableChildItemClick(videos, index, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return (null != videos ? videos.size() : 0);
    }


    public void setRecycleViewClickListener(RecycleViewOnItemClickListener recycleViewClickListener){
        this.recycleViewClickListener = recycleViewClickListener;
    }

}
