/*
 * Tests HistoryDatabase's sticker and template history under Robolectric. Each test saves more
 * entries than the history keeps, with tick() advancing the main looper clock between saves. It
 * then re-saves one entry that was trimmed and one that is still kept. Finally it checks the size,
 * the order, the replaced fields and what a delete leaves first.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.lolicam.entity.TemplateInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The "recently used" history behind the stores' history tabs: order, re-use and the size limits. */
public class HistoryDatabaseTest extends RobolectricHost {

    /**
     * Five milliseconds between saves gives each row a distinct save time, so the expected order
     * cannot depend on rows with equal times.
     */
    private static void tick() {
        // history rows are ordered by the time they were saved
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    @Test
    public void stickerHistoryKeepsTheSixtyNewestAndMovesAReusedOneToTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        // 65 saves with a limit of 60 trim s1 to s5, which leaves s6 to s65.
        for (int i = 1; i <= 65; i++) {
            HistoryDatabase.getInstance(context);
            HistoryDatabase.saveSticker("s" + i, "thumb" + i, "image" + i, "png");
            tick();
        }
        // s3 was trimmed away and comes back as new; s30 is still there and only moves up
        HistoryDatabase.getInstance(context);
        // s3 comes back as a new row, so there are 61 rows and the oldest, s6, is trimmed; this
        // leaves s7 to s65 plus s3.
        HistoryDatabase.saveSticker("s3", "thumb3", "image3", "png");
        tick();
        HistoryDatabase.getInstance(context);
        // Re-saving s30 moves it to the top and replaces its image and file type, and adds no row.
        // The count stays 60, in the order s30, s3, s65 down to s7, with s7 at index 59.
        HistoryDatabase.saveSticker("s30", "thumb30b", "image30b", "gif");

        HistoryDatabase.getInstance(context);
        List<StickerInfo.Sticker> stickers = HistoryDatabase.getStickers();
        assertEquals(60, stickers.size());
        assertEquals("s30", stickers.get(0).getId());
        assertEquals("image30b", stickers.get(0).getImage());
        assertEquals("gif", stickers.get(0).getFileType());
        assertEquals("s3", stickers.get(1).getId());
        assertEquals("s65", stickers.get(2).getId());
        assertEquals("s7", stickers.get(59).getId());

        HistoryDatabase.getInstance(context);
        // Removing s65 from index 2 lets the next newest, s64, take its place.
        HistoryDatabase.deleteSticker("s65");
        HistoryDatabase.getInstance(context);
        assertEquals("s64", HistoryDatabase.getStickers().get(2).getId());
    }

    @Test
    public void templateHistoryKeepsTheThirtyNewestWithoutDuplicates() {
        Context context = RuntimeEnvironment.getApplication();
        // 33 saves with a limit of 30 leave t4 to t33.
        for (int i = 1; i <= 33; i++) {
            TemplateInfo.Template template = new TemplateInfo.Template();
            template.setId("t" + i);
            template.setImage("https://x/t" + i + ".png");
            template.setZipurl("https://x/t" + i + ".zip");
            template.setScale(0.75f);
            HistoryDatabase.getInstance(context).saveTemplate(template);
            tick();
        }
        TemplateInfo.Template again = new TemplateInfo.Template();
        again.setId("t20");
        again.setZipurl("https://x/t20-new.zip");
        // The re-saved t20 carries a new zipurl; it moves to the top instead of being added twice,
        // so the count stays 30 with t4 last.
        HistoryDatabase.getInstance(context).saveTemplate(again);

        List<TemplateInfo.Template> templates = HistoryDatabase.getInstance(context).getTemplates();
        assertEquals(30, templates.size());
        assertEquals("t20", templates.get(0).getId());
        assertEquals("https://x/t20-new.zip", templates.get(0).getZipurl());
        assertEquals("t33", templates.get(1).getId());
        assertEquals("t4", templates.get(29).getId());

        // With t20 gone, the newest remaining entry, t33, comes first.
        HistoryDatabase.getInstance(context).deleteTemplate("t20");
        assertEquals("t33", HistoryDatabase.getInstance(context).getTemplates().get(0).getId());
    }
}
