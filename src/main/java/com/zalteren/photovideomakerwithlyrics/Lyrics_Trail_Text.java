/*
 * Plays a short animated preview of lyrics over the user's image. A hidden TextView, as wide as
 * the screen, wraps the lyric text. After a delay, LyricsSplitRunnable cuts that text into its
 * wrapped lines and zooms the image. addLyricView then builds one yellow-backed TextView per line
 * inside textContainer and reveals the lines one after another with a slide-in. The handler field
 * schedules both the first delay and the per-line delays.
 */
package com.zalteren.photovideomakerwithlyrics;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Lyrics_Trail_Text extends AppCompatActivity {

    int screenHeight, screenWidth;

    ArrayList<String> lyricLines = new ArrayList<>();
    ImageView userImage;
    TextView lyricText;
    RelativeLayout saveLayout;
    Animation centerZoomAnim, slideAnim;
    LinearLayout textContainer;
    Handler handler = new Handler();

    void addLyricView(String text, int position) {
        int padding = 15 * screenWidth / 1080;
        final TextView t = new TextView(this);
        textContainer.addView(t);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, 0, 0);
        t.setLayoutParams(params);
        t.setTypeface(lyricText.getTypeface());
        t.setTextColor(Color.WHITE);
        t.setText(text);
        t.setBackgroundResource(R.drawable.lyrics_textview_bg_yellow);
        t.setTextSize(25f);
        t.setPadding(padding, padding, padding, padding);

        t.setVisibility(View.GONE);
        if (position == 0) {

            t.setAnimation(slideAnim);
            t.setVisibility(View.VISIBLE);
        } else {
            // each further line slides in half a second after the previous one
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fresh animation: the shared one has already run on the first line.
                    t.setAnimation(AnimationUtils.loadAnimation(Lyrics_Trail_Text.this, R.anim.slide_from_left));
                    t.setVisibility(View.VISIBLE);
                }
            }, 500 * position);

        }


    }

    // Splits the laid-out lyric text into its display lines and shows them one by one
    class LyricsSplitRunnable implements Runnable {
        final Lyrics_Trail_Text activity;

        LyricsSplitRunnable(Lyrics_Trail_Text activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Clearing the views and the line list first means a repeated run starts from empty
            // instead of adding duplicate lines.
            textContainer.removeAllViews();

            lyricLines.clear();
            Layout lyricTextLayout = lyricText.getLayout();
            String fullText = lyricText.getText().toString();
            int lineStartIndex = 0;
            int lineEndIndex = 0;
            // getLineEnd gives the exclusive end offset of line i, so each substring runs from the
            // previous end to this one and keeps trailing spaces. For example, "ab cd" wrapped
            // after the space gives "ab " and "cd".
            for (int i = 0; i < lyricText.getLineCount(); i++) {

                lineEndIndex = lyricTextLayout.getLineEnd(i);
                lyricLines.add(fullText.substring(lineStartIndex, lineEndIndex));
                lineStartIndex = lineEndIndex;
            }
            userImage.startAnimation(centerZoomAnim);

            for (int i = 0; i < lyricLines.size(); i++) {
                addLyricView(lyricLines.get(i), i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_trail_text);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        lyricText=findViewById(R.id.lyric_txt);
        textContainer=findViewById(R.id.add_text_lay);
        userImage=findViewById(R.id.user_image);
        saveLayout=findViewById(R.id.save_lay);
        // The same width-by-width params go to both views, so the hidden text wraps at the full
        // screen width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        lyricText.setLayoutParams(params);
        saveLayout.setLayoutParams(params);

        lyricLines.clear();
        lyricText.setVisibility(View.INVISIBLE);
        centerZoomAnim=AnimationUtils.loadAnimation(this, R.anim.center_zoom);
        slideAnim =AnimationUtils.loadAnimation(this, R.anim.slide_from_left);

        // getLayout is null until the text view has been laid out, so the split is posted 500 ms
        // later rather than run here.
        handler.postDelayed(new LyricsSplitRunnable(this),500);
    }
}
