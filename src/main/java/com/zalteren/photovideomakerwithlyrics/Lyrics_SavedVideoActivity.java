package com.zalteren.photovideomakerwithlyrics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/** Plays Lyrics_DetailModel.lastVideoPath, the video just made or picked in My Work. */
public class Lyrics_SavedVideoActivity extends Activity {
	VideoView videoView;
	ImageView backButton;

	/**
	 * The async tasks write temp2.mp4 / temp11.mp4 and My Work deletes any "temp" file, so a new
	 * video is first renamed (in the same Video folder) to a name My Work keeps.
	 */
	void keepVideo() {
		File video = new File(Lyrics_DetailModel.lastVideoPath);
		if (video.getName().contains("temp")) {
			File kept = new File(video.getParentFile(), "video_" + System.currentTimeMillis() + ".mp4");
			if (video.renameTo(kept)) {
				Lyrics_DetailModel.lastVideoPath = kept.getAbsolutePath();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_saved_video);
		keepVideo();
		videoView = findViewById(R.id.video_view);
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new back());
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(Lyrics_DetailModel.lastVideoPath);
		videoView.start();
	}

	class back implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
}
