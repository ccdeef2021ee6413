/*
 * Shows the playlist in a RecyclerView. Each row inflates playlist_item and shows its VideoModel's
 * title, coloured videoTimerUi when the row is currentIndex and white otherwise. A tap on a row
 * goes through its ViewHolder to the PlaylistItemListener with the row's adapter position.
 */
package handlers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;

import java.util.ArrayList;

import model.VideoModel;

/** Titles of the playlist, the current one in the timer colour; a tap goes to the item listener. */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    public Activity activity;
    public ArrayList<VideoModel> videoList;
    /**
     * Set once in the constructor; changing it later recolours rows only as they are rebound.
     */
    public int currentIndex;
    public PlaylistItemListener itemListener;

    public PlaylistAdapter(Activity activity, ArrayList<VideoModel> videoList, int currentIndex, PlaylistItemListener itemListener) {
        this.activity = activity;
        this.videoList = videoList;
        this.currentIndex = currentIndex;
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleText.setText(videoList.get(position).title);
        // Both colours are set on every bind, because a recycled row otherwise keeps the colour of
        // the item it last showed.
        holder.titleText.setTextColor(ContextCompat.getColor(activity, position == currentIndex ? R.color.videoTimerUi : R.color.white));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.playlistTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than stored at bind, so it follows the
            // holder's current place in the adapter.
            itemListener.onItemClick(getAdapterPosition());
        }
    }
}
