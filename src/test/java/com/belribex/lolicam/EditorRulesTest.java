/*
 * Checks three canvas rules, and each test follows the same steps. It opens the editor through
 * EditorHost on a 400x300 JPEG. It waits in EditorTest.background until the decoded photo is
 * shown. Only then does it touch the canvas. The letterbox test reads the bar spans from layout
 * params after picking crop ratios. The sticker test counts the children of the sticker container
 * after local sticker broadcasts. The opacity test selects a sticker with a tap and drives its
 * opacity panel. The qualifier fixes a 360x740 dp mdpi screen, so every span is an exact pixel
 * number.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** The canvas rules the editor rests on: letterbox, sticker budget, opacity cancel. */
@Config(qualifiers = "w360dp-h740dp-mdpi")
public class EditorRulesTest extends EditorHost {
    /**
     * The toast text the editor shows when it refuses a sticker past the budget. It is compared
     * whole against the latest toast.
     */
    static final String TOO_MANY_STICKERS = "T^T\u8d34\u7eb8\u8fc7\u591a\uff01\u8bf7\u5220\u51cf\u540e\u91cd\u8bd5";

    /**
     * Writes a solid bitmap of the given size as a lossless PNG. Only its size matters to the
     * budget test, since the budget counts each sticker's longer side.
     */
    static File png(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(240, 90, 120));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The bars' spans for the ratio, as the edit area (screen minus the 195 dp toolbar) fits it. */
    static void assertBars(CutpasteActivity editor, boolean topAndBottom, int span) {
        // The two bars of the letterbox. Only the top bar's visibility is checked, but both spans
        // must match.
        View top = editor.findViewById(R.id.ea);
        View bottom = editor.findViewById(R.id.eb);
        assertEquals(View.VISIBLE, top.getVisibility());
        ViewGroup.LayoutParams params = top.getLayoutParams();
        // topAndBottom picks the dimension that holds the span: height for bars above and below,
        // width for bars left and right.
        assertEquals(span, topAndBottom ? params.height : params.width);
        assertEquals(span, topAndBottom ? bottom.getLayoutParams().height : bottom.getLayoutParams().width);
    }

    @Test
    public void letterboxBarsFollowThePhotoThenTheChosenRatio() throws Exception {
        CutpasteActivity editor = openEditor();
        // The bars follow the photo's size, so the test waits until the decoded photo is on
        // screen.
        EditorTest.background(editor);
        int width = 360;
        int height = 740 - 195;
        // the 400x300 photo is wider than the 360x545 area: bars above and below
        assertBars(editor, true, (int) ((height - width / (400F / 300F)) / 2));

        // The crop tab's list holds the ratio rows. row() lays it out 2000 px wide, so rows 4 and
        // 8 have view holders to click.
        tap(editor, R.id.kl);
        RecyclerView tools = (RecyclerView) panel(editor, CutphotoFragment.class).getView().findViewById(R.id.hs);
        row(tools, 4).performClick();   // 1:1
        frame();
        // 1:1 in the 360x545 area gives (545 - 360) / 2 = 92 by integer division.
        assertBars(editor, true, (height - width) / 2);
        row(tools, 8).performClick();   // 9:16, narrower than the area: bars left and right
        frame();
        // 545 * 0.5625 = 306.56, and (360 - 306.56) / 2 = 26.7, which truncates to 26.
        assertBars(editor, false, (int) ((width - height * 0.5625F) / 2));
    }

    @Test
    public void stickersPastTheSizeBudgetAreRefusedButAGifIsNot() throws Exception {
        CutpasteActivity editor = openEditor();
        EditorTest.background(editor);
        ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.ie);
        String sticker = png(editor.getCacheDir(), "sticker.png", 1080, 1080).getPath();
        // each counts its longer side: ten make 10800, past the 10240 budget
        for (int i = 0; i < 11; i++) {
            StickerUtils.sendLocalStickerBroadcast(editor, sticker, "local" + i);
            // Idling after each broadcast lets each sticker be added before the next one is
            // weighed against the budget.
            idleMain();
        }
        // The eleventh 1080 px sticker is the one refused, so the count stops at ten and the
        // refusal toast is the latest.
        assertEquals(10, stickers.getChildCount());
        assertEquals(TOO_MANY_STICKERS, ShadowToast.getTextOfLatestToast());

        File gif = new File(editor.getCacheDir(), "moving.gif");
        // The JDK's ImageIO writes a real GIF because Bitmap.compress has no GIF format.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "gif", gif);
        StickerUtils.sendLocalStickerBroadcast(editor, gif.getPath(), "gif");
        idleMain();
        assertEquals(11, stickers.getChildCount());
        // The GIF is accepted even with the budget used up, and it goes in as an RtimeStickerView
        // instead of the plain sticker class.
        assertEquals(RtimeStickerView.class, stickers.getChildAt(10).getClass());
    }

    @Test
    public void cancelOnTheOpacityPanelPutsTheOldAlphaBack() throws Exception {
        CutpasteActivity editor = openEditor();
        EditorTest.background(editor);
        StickerUtils.sendLocalStickerBroadcast(editor, png(editor.getCacheDir(), "s.png", 200, 200).getPath(), "s");
        idleMain();
        StickerView sticker = (StickerView) ((ViewGroup) editor.findViewById(R.id.ie)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = sticker.getWidth() / 2F;
        float y = sticker.getHeight() / 2F;
        // A DOWN and an UP at the sticker's center with no time between them make a tap, which
        // selects the sticker and shows its handles.
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        frame();
        // the selection's handles: delete, mirror, opacity, scale, after the four border strips
        ((ViewGroup) editor.findViewById(R.id.sticker_layer)).getChildAt(6).performClick();
        frame();
        ((SeekBar) editor.findViewById(R.id.af)).setProgress(20);
        // setProgress applies the preview alpha at once, with no idle, and the test expects 0.3
        // within 0.01.
        assertEquals(0.3F, sticker.getAlpha(), 0.01F);
        // The cancel button hides the opacity panel and must restore both the view's alpha and the
        // sticker's own alpha field. That field uses its own scale: 100 where the view shows 1.0.
        editor.findViewById(R.id.c9).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.ae).getVisibility());
        assertEquals(1.0F, sticker.getAlpha(), 0.01F);
        assertEquals(100, sticker.alpha);
    }
}
