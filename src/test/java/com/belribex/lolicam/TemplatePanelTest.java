package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.TemplateConfig;
import com.belribex.lolicam.entity.TemplateInfo;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The template tab, its online browser from the backend, the Pro gate, history and applying a template. */
public class TemplatePanelTest extends EditorHost {

    /** Tab 4, then the strip's "more templates" entry (position 0), which opens the online browser. */
    static OnlineTemplateFragment openBrowser(CutpasteActivity editor) throws Exception {
        tap(editor, R.id.kx);
        TemplateFragment strip = panel(editor, TemplateFragment.class);
        assertTrue(strip.isVisible());
        MubanAdapter templates = (MubanAdapter) ((RecyclerView) strip.getView().findViewById(R.id.hu)).getAdapter();
        // The local templates are packed .wf assets that this build does not ship, so the strip
        // stays empty and its header row is never drawn; its tap handler is what the header runs.
        assertEquals(0, templates.getItemCount());
        templates.itemClickListener.onItemClick(0);
        frame();
        OnlineTemplateFragment browser = panel(editor, OnlineTemplateFragment.class);
        assertTrue(browser.isVisible());
        final RecyclerView grid = (RecyclerView) browser.getView().findViewById(R.id.io);
        await(() -> grid.getAdapter().getItemCount() > 0);
        return browser;
    }

    static String tab(OnlineTemplateFragment browser, int position) {
        RecyclerView tabs = (RecyclerView) browser.getView().findViewById(R.id.im);
        return ((TextView) row(tabs, position).findViewById(R.id.lu)).getText().toString();
    }

    static TemplateConfig.ListBean category(RecyclerView tabs, int position) {
        return (TemplateConfig.ListBean) ((TitleTabAdapter) tabs.getAdapter()).getItem(position);
    }

    @Test
    public void browseThenApplyATemplateOncePro() throws Exception {
        CutpasteActivity editor = openEditor();
        OnlineTemplateFragment browser = openBrowser(editor);
        RecyclerView tabs = (RecyclerView) browser.getView().findViewById(R.id.im);
        final RecyclerView grid = (RecyclerView) browser.getView().findViewById(R.id.io);
        // the backend's two categories, named in the app's language; the first one's three templates
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals(category(tabs, 0).getName(), tab(browser, 0));
        assertEquals("1", category(tabs, 0).getLszcId());
        assertEquals("2", category(tabs, 1).getLszcId());
        assertEquals(3, grid.getAdapter().getItemCount());

        // unpaid: a template opens the Pro screen and nothing is applied
        row(grid, 1).performClick();
        Intent pro = shadowOf(editor).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pro.getComponent().getClassName());
        assertTrue(browser.isVisible());

        // a purchase (Pro is written by the test; the Pro screen answers OK): the browser gets its
        // history tab in front and reloads the first category
        ProStatusChecker.setProFlag(editor);
        shadowOf(editor).receiveResult(pro, Activity.RESULT_OK, null);
        idleMain();
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals(editor.getString(R.string.eo), tab(browser, 0));
        await(() -> grid.getAdapter().getItemCount() == 3);

        // Travel, first template (204): a preview dialog whose only button applies it
        row(tabs, 2).performClick();
        await(() -> ((TemplateInfo.Template) ((TemplateAdapter) grid.getAdapter()).getItem(0)).getId().equals("204"));
        row(grid, 0).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof TemplateDialog);
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.b4).performClick();
        idleMain();
        assertFalse(browser.isVisible());

        // the editor downloads the template's pack; the template lands in history
        final File pack = new File(StickerUtils.buildZipPath("https://x/files/tpl/template-204.zip"));
        await(pack::exists);
        List<TemplateInfo.Template> history = HistoryDatabase.getInstance(editor).getTemplates();
        assertEquals("204", history.get(0).getId());

        // and the history tab lists it first
        row(tabs, 0).performClick();
        assertEquals(history.size(), grid.getAdapter().getItemCount());
        assertEquals("204", ((TemplateInfo.Template) ((TemplateAdapter) grid.getAdapter()).getItem(0)).getId());
    }

    static String shownId(RecyclerView grid, int position) {
        return ((TemplateInfo.Template) ((TemplateAdapter) grid.getAdapter()).getItem(position)).getId();
    }

    @Test
    public void aListThatArrivesAfterItsTabWasLeftDoesNotReplaceTheShownTab() throws Exception {
        CutpasteActivity editor = openEditor();
        OnlineTemplateFragment browser = openBrowser(editor);
        RecyclerView tabs = (RecyclerView) browser.getView().findViewById(R.id.im);
        final RecyclerView grid = (RecyclerView) browser.getView().findViewById(R.id.io);
        String daily = shownId(grid, 0);
        // Travel is not loaded yet; the user goes back to Daily before Travel's list comes in
        row(tabs, 1).performClick();
        row(tabs, 0).performClick();
        await(() -> RetrofitManager.getClient().dispatcher().runningCallsCount() == 0);
        idleMain();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(daily, shownId(grid, 0));
        // Travel's list was kept: its tab shows it straight away
        row(tabs, 1).performClick();
        assertEquals("204", shownId(grid, 0));
    }
}
