package com.zalteren.photovideomakerwithlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The lyric trail shows the wrapped lines one after another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, so the lyric wraps
public class TrailTextTest {
    @Test
    public void wrappedLinesAppearEveryHalfSecond() {
        // frames of the running animations must not move the clock on their own
        ShadowChoreographer.setPaused(true);
        Lyrics_Trail_Text trail = Robolectric.buildActivity(Lyrics_Trail_Text.class).setup().get();
        LinearLayout lines = trail.findViewById(R.id.add_text_lay);
        TextView lyric = trail.findViewById(R.id.lyric_txt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, lines.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        int count = lines.getChildCount();
        assertTrue(count > 2);
        assertEquals(lyric.getLineCount(), count);
        // drawables from one resource share its cached state
        Drawable.ConstantState yellow = trail.getDrawable(R.drawable.lyrics_textview_bg_yellow).getConstantState();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < count; i++) {
            TextView line = (TextView) lines.getChildAt(i);
            joined.append(line.getText());
            assertEquals(yellow, line.getBackground().getConstantState());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, line.getVisibility());
        }
        assertEquals(lyric.getText().toString(), joined.toString());

        for (int i = 1; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
            assertEquals(View.GONE, lines.getChildAt(i).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(View.VISIBLE, lines.getChildAt(i).getVisibility());
        }
        // one under another (after the next frame's layout), each on a single line as the text wrapped it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 1; i < count; i++) {
            assertTrue(lines.getChildAt(i).getTop() >= lines.getChildAt(i - 1).getBottom());
            assertEquals(1, ((TextView) lines.getChildAt(i)).getLineCount());
        }
    }
}
