/*
 * Holds the title, cover and playback-control views of one RecyclerView row, looked up once when
 * the holder is built so that binding code can reuse them.
 */
package helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbeza.dlnasdk.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public final TextView mTitle;
    public final ImageView mCover;
    public final TextView mVisibilityPercents;
    public final SeekBar seekbar_media_control;
    public final ImageView player_control_play_pause_button;
    public final TextView player_controls_time;
    public final ProgressBar progressBar;

    public VideoViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated row layout lacks an id, so each field here
        // needs a matching view in that layout.
        mTitle = (TextView) itemView.findViewById(R.id.title);
        // The title and progress bar ids come from the dlnasdk R class, while the remaining ids
        // come from the videocast R class.
        mCover = (ImageView) itemView.findViewById(com.peltemex.videocast.R.id.cover);
        mVisibilityPercents = (TextView) itemView.findViewById(com.peltemex.videocast.R.id.visibility_percents);
        seekbar_media_control = (SeekBar) itemView.findViewById(com.peltemex.videocast.R.id.seekbar_media_control);
        player_control_play_pause_button = (ImageView) itemView.findViewById(com.peltemex.videocast.R.id.player_control_play_pause_button);
        player_controls_time = (TextView) itemView.findViewById(com.peltemex.videocast.R.id.player_controls_time);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }
}
