/*
 * Lists saved videos as list cells, one per path in the list the activity hands over. The adapter
 * keeps that same list object, so a change the activity makes shows only after
 * notifyDataSetChanged. Each cell shows a frame taken from its video. One listener per cell sends
 * Share and Delete back to the activity by position. A tap anywhere else stores the position and
 * path in static fields and opens the player screen.
 */
package com.zalteren.photovideomakerwithlyrics.adapter;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalteren.photovideomakerwithlyrics.Lyrics_DetailModel;
import com.zalteren.photovideomakerwithlyrics.Lyrics_MyCreationActivity;
import com.zalteren.photovideomakerwithlyrics.Lyrics_SavedVideoActivity;
import com.zalteren.photovideomakerwithlyrics.R;

import java.util.ArrayList;

/** A cell per saved video: its thumbnail, a tap plays it, Share and Delete go back to the activity. */
public class Lyrics_MyCreationAdapter extends BaseAdapter {
    Lyrics_MyCreationActivity activity;
    ArrayList<String> videoPaths;
    LayoutInflater inflater;

    public Lyrics_MyCreationAdapter(Lyrics_MyCreationActivity activity, ArrayList<String> videoPaths) {
        this.activity = activity;
        this.videoPaths = videoPaths;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return videoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old thumbnail and listeners, but both are replaced below, so a
        // reused cell never acts for the video it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lyrics_mywork_item, parent, false);
        }
        ImageView thumbView = convertView.findViewById(R.id.thumb);
        // null when no frame can be read: the placeholder background then shows
        thumbView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoPaths.get(position), MediaStore.Video.Thumbnails.MINI_KIND));
        // The listener captures the position at bind time. If a delete shifts the list, a cell
        // reports its new position only after getView runs for it again.
        CellClick click = new CellClick(position);
        convertView.setOnClickListener(click);
        convertView.findViewById(R.id.share).setOnClickListener(click);
        convertView.findViewById(R.id.delete).setOnClickListener(click);
        return convertView;
    }

    // One listener per cell: Share and Delete go back to the activity, any other tap plays the video
    class CellClick implements View.OnClickListener {
        int position;

        CellClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share) {
                activity.shareVideo(position);
            } else if (v.getId() == R.id.delete) {
                activity.confirmDelete(position);
            } else {
                // The intent carries no extras, so the chosen video reaches the player screen only
                // through these two static fields, and they are set before startActivity.
                Lyrics_MyCreationActivity.lastSelected = position;
                Lyrics_DetailModel.lastVideoPath = videoPaths.get(position);
                activity.startActivity(new Intent(activity, Lyrics_SavedVideoActivity.class));
            }
        }
    }
}
