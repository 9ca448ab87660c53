/*
 * Drives the claim screens end to end under Robolectric. Each test opens screens, fills
 * FormFields, taps buttons, then checks both the views and the rows read back with read and a
 * 10xxx type code. Writes made outside the screens go through DataHelper.clear with 20xxx codes.
 * newClaim and newItem create fixtures that claimId and find locate again by name. Every name
 * carries the per-run tag, so rows left on the server by earlier runs do not match.
 */
package com.alnevel.spirit;

import static com.alnevel.spirit.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu tab's claim jobs: own claims (PageOneActivity -> TargetActivity07 with its pickers, items in
 * RecordListActivity2 / TargetActivity08, fields in RecordActivity, the page in WebContentActivity), the
 * search and fill-in (PageTwoActivity -> TargetActivity10) and the joined list (SpiritMenuFragment ->
 * TargetActivity02), each read back from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimJobsTest {
    /**
     * Dates in the forms' yyyy-MM-dd HH:mm shape; pickDate gives the same strings by picking 2031,
     * month index 4, days 1 to 3, at 09:30.
     */
    private static final String D1 = "2031-05-01 09:30", D2 = "2031-05-02 09:30", D3 = "2031-05-03 09:30";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpiritNative lib = new SpiritNative();
    /**
     * nanoTime modulo 1 000 000 000 keeps the tag at most nine digits long, as in T3-123456789,
     * while names still change from run to run.
     */
    private final String tag = "T3-" + System.nanoTime() % 1000000000L;

    @Test
    public void claimIsMadeThroughItsPickersThenLockedShownReopenedAndEdited() throws Exception {
        PageOneActivity mine = open(PageOneActivity.class);
        menu(mine, R.id.item1);
        TargetActivity07 form = next(TargetActivity07.class);
        assertEquals(lib.oooo(0, 1), text(form, R.id.aaaaa));
        field(form, R.id.ccccc).setValue(tag);
        pick(form, R.id.ddddd, 1);
        // The label expected in ddddd is column 1 of row 1 in list 10000, the same row the picker
        // is tapped at.
        String[] category = read("10000", "0", "0", "").get(1);
        assertEquals(category[1], field(form, R.id.ddddd).getValue());
        pickDate(form, R.id.eeeee, 1);
        pickDate(form, R.id.fffff, 2);
        pickDate(form, R.id.ggggg, 3);
        assertEquals(D2, field(form, R.id.fffff).getValue());
        field(form, R.id.hhhhh).setValue("page-" + tag + ".html");
        field(form, R.id.iiiii).setValue("note " + tag);
        tap(form, R.id.kkkkk);
        assertEquals(lib.oooo(0, 2), text(form, R.id.aaaaa));
        assertEquals(View.VISIBLE, form.findViewById(R.id.jjjjj).getVisibility());
        assertNotNull(row(list(mine, R.id.bbbbb), tag));
        String id = claimId(tag);
        // The stored row keeps the category's column 0, not the label shown in the field, and
        // orders its columns as id, name, D1, D2, category key, page, note, D3.
        assertArrayEquals(new String[] {id, tag, D1, D2, category[0], "page-" + tag + ".html", "note " + tag, D3},
            read("10403", "3", id).get(0));
        menu(form, R.id.item2);
        RecordActivity fields = next(RecordActivity.class);
        assertEquals(View.VISIBLE, fields.findViewById(R.id.ccccc).getVisibility());
        assertEquals(View.VISIBLE, fields.findViewById(R.id.ddddd).getVisibility());

        // The first tap on jjjjj locks the claim: the title and the button text change, the save
        // button kkkkk is hidden, and column 5 of its 10401 row becomes "1".
        tap(form, R.id.jjjjj);
        assertEquals(lib.oooo(0, 3), text(form, R.id.aaaaa));
        assertEquals(lib.oooo(2, 3), ((TextView) form.findViewById(R.id.jjjjj)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.kkkkk).getVisibility());
        assertEquals("1", find(read("10401", "1", "1", "0"), 1, tag)[5]);
        menu(form, R.id.item3);
        WebContentActivity page = next(WebContentActivity.class);
        // The page view loads lib.llll(4) followed by the page file name typed into hhhhh.
        assertEquals(lib.llll(4) + "page-" + tag + ".html",
            shadowOf((WebView) page.findViewById(R.id.bbbbb)).getLastLoadedUrl());

        // A second tap unlocks it: column 5 goes back to "0", and saving works again, as the
        // renamed column 1 shows.
        tap(form, R.id.jjjjj);
        assertEquals(lib.oooo(0, 2), text(form, R.id.aaaaa));
        assertEquals("0", find(read("10401", "1", "1", "0"), 1, tag)[5]);
        field(form, R.id.ccccc).setValue(tag + "b");
        tap(form, R.id.kkkkk);
        assertEquals(tag + "b", read("10403", "3", id).get(0)[1]);
    }

    @Test
    public void itemIsAddedFromTheClaimsListAndEdited() throws Exception {
        String claim = newClaim(tag);
        PageOneActivity mine = open(PageOneActivity.class);
        row(list(mine, R.id.bbbbb), tag).performClick();
        TargetActivity07 form = next(TargetActivity07.class);
        // newClaim stores D1 as the claim's first date, and the form shows it in eeeee.
        assertEquals(D1, field(form, R.id.eeeee).getValue());
        menu(form, R.id.item1);
        RecordListActivity2 items = next(RecordListActivity2.class);
        menu(items, R.id.item1);
        TargetActivity08 item = next(TargetActivity08.class);
        assertEquals(lib.oooo(0, 4), text(item, R.id.aaaaa));
        assertEquals(D2, field(item, R.id.fffff).getValue());
        assertEquals(lib.oooo(9, 0), field(item, R.id.ggggg).getValue());
        field(item, R.id.ccccc).setValue("item " + tag);
        field(item, R.id.ddddd).setValue("place " + tag);
        field(item, R.id.ggggg).setValue("3");
        field(item, R.id.hhhhh).setValue("12.5");
        tap(item, R.id.kkkkk);
        assertTrue(item.isFinishing());
        // The item id is found by name in the claim's 10404 list; in its 10405 row the amount 12.5
        // is stored as "12.50".
        String itemId = find(read("10404", "4", claim, "1", "0"), 1, "item " + tag)[0];
        assertArrayEquals(new String[] {itemId, "item " + tag, "place " + tag, D1, D2, "3", "12.50"},
            read("10405", "5", itemId).get(0));

        row(list(items, R.id.bbbbb), "item " + tag).performClick();
        TargetActivity08 edit = next(TargetActivity08.class);
        assertEquals(lib.oooo(0, 5), text(edit, R.id.aaaaa));
        assertEquals("place " + tag, field(edit, R.id.ddddd).getValue());
        field(edit, R.id.hhhhh).setValue("20");
        tap(edit, R.id.kkkkk);
        // Editing the amount to "20" stores "20.00".
        assertEquals("20.00", read("10405", "5", itemId).get(0)[6]);
    }

    @Test
    public void itemLocationIsTheMeanOfTenFixesAndIsListed() throws Exception {
        // The permission and an enabled GPS provider must be in place before tapping iiiii and
        // confirming starts the tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String claim = newClaim(tag);
        String itemId = newItem(claim, "loc " + tag);
        TargetActivity08 item = open(TargetActivity08.class, claim, itemId, "", "");
        tap(item, R.id.iiiii);
        confirm();
        // The first fix is too coarse and is dropped; fixes 1-10 are kept (the tracker asks again 3 s
        // after each); the next one sends their mean as 200001, which the item screen sends as 20405.
        for (int i = 0; i <= 11; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30 + i * 0.001);
            fix.setLongitude(120 - i * 0.001);
            // Fix 0 reports an accuracy of 500 and fixes 1 to 11 report 8, so only the first is
            // dropped as too coarse.
            fix.setAccuracy(i == 0 ? 500 : 8);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
            // Four seconds per fix is longer than the 3 s wait before the tracker asks again, so
            // each simulated fix is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        StartApp.settle();
        String[] mean = read("10411", "11", itemId).get(0);
        // The mean of fixes 1 to 10 is 30 + 0.001 × 5.5 = 30.0055 in latitude and 120 − 0.0055 in
        // longitude; column 1 holds longitude, column 2 latitude, and column 4 the accuracy 8.
        assertEquals(120 - 0.0055, Double.parseDouble(mean[1]), 1e-9);
        assertEquals(30.0055, Double.parseDouble(mean[2]), 1e-9);
        assertEquals(8, Double.parseDouble(mean[4]), 1e-9);
        assertEquals(View.INVISIBLE, item.findViewById(R.id.lllll).getVisibility());

        menu(item, R.id.item1);
        ResultActivity places = next(ResultActivity.class);
        // The places list opened from menu item1 has a row showing the mean's longitude text.
        assertNotNull(row(list(places, R.id.bbbbb), mean[1]));
        tap(item, R.id.jjjjj);
        TargetActivity70 note = next(TargetActivity70.class);
        ((FormField) ((LinearLayout) note.findViewById(R.id.bbbbb)).getChildAt(0)).setValue("seen " + tag);
        tap(note, R.id.ccccc);
        assertTrue(note.isFinishing());
    }

    @Test
    public void claimFieldsArePickedRemovedAndSaved() throws Exception {
        String claim = newClaim(tag);
        TargetActivity07 form = open(TargetActivity07.class, claim, "", D2, D3, "0");
        menu(form, R.id.item2);
        RecordActivity fields = next(RecordActivity.class);
        List<String[]> defs = read("10000", "0", "13", "");
        // Each pick goes through ResultActivity2 and its broadcast; picking rows 0 and 2 gives two
        // rows.
        pickField(fields, 0);
        pickField(fields, 2);
        RecyclerView shown = list(fields, R.id.bbbbb);
        assertEquals(2, rows(shown).size());
        // Row 0's ccccccc button removes it after the confirm, which leaves only definition 2, and
        // saving with ddddd stores just that definition's id.
        row(shown, defs.get(0)[1]).findViewById(R.id.ccccccc).performClick();
        StartApp.settle();
        confirm();
        assertEquals(1, rows(shown).size());
        assertNotNull(row(shown, defs.get(2)[1]));
        tap(fields, R.id.ddddd);
        List<String[]> saved = read("10413", "13", claim);
        assertEquals(1, saved.size());
        assertEquals(defs.get(2)[0], saved.get(0)[0]);
    }

    @Test
    public void searchedItemIsFilledInThenItsOwnAnswersAreShownAndCancelledFromTheMenuTab() throws Exception {
        String claim = newClaim(tag);
        String itemId = newItem(claim, "item " + tag);
        List<String[]> defs = read("10000", "0", "13", "");
        // 20410 attaches definitions 0 and 2 to the claim as a JSON array of their ids, so the
        // fill-in screen shows two fields in ddddd.
        DataHelper.INSTANCE.clear(app, new String[] {"20410", "10", claim, "[\"" + defs.get(0)[0] + "\",\"" + defs.get(2)[0] + "\"]"});
        PageTwoActivity search = open(PageTwoActivity.class);
        search(search, "none " + tag);
        // A query that matches nothing leaves the result list empty.
        assertEquals(0, list(search, R.id.ccccc).getAdapter().getItemCount());
        search(search, "item " + tag);
        row(list(search, R.id.ccccc), "item " + tag).performClick();
        TargetActivity10 fill = next(TargetActivity10.class);
        assertNotNull(row(list(fill, R.id.bbbbb), "item " + tag));
        assertEquals(2, ((LinearLayout) fill.findViewById(R.id.ddddd)).getChildCount());
        ((FormField) fill.findViewById(Integer.parseInt(defs.get(0)[0]))).setValue("answer " + tag);
        tap(fill, R.id.eeeee);
        assertTrue(fill.isFinishing());
        // Submitting closes both the fill-in and the search screen, and column 7 of the item's
        // 10406 row becomes "1".
        assertTrue(search.isFinishing());
        assertEquals("1", find(read("10406", "6", "1", "0"), 1, itemId)[7]);
        String other = newItem(claim, "other " + tag);
        // 20407 gives a second item its own answer, so the checks below can show that cancelling
        // one item leaves the other at "1".
        DataHelper.INSTANCE.clear(app, new String[] {"20407", "7", claim, other, "[[\"" + defs.get(0)[0] + "\",\"other\"]]"});

        LauncherActivity host = open(LauncherActivity.class);
        tap(host, R.id.tab_menu);
        View tab = host.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        row(list(tab, R.id.ddddd), "item " + tag).performClick();
        TargetActivity02 detail = next(TargetActivity02.class);
        assertNotNull(row(list(detail, R.id.bbbbb), "item " + tag));
        FormField answer = (FormField) ((LinearLayout) detail.findViewById(R.id.ddddd)).getChildAt(0);
        // The saved answer comes back as the field's hint on the detail screen.
        assertEquals("answer " + tag, answer.getHint());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.eeeee).getVisibility());
        // Tapping eeeee cancels this item's answers: the button hides, this item returns to "0",
        // and the other stays at "1".
        tap(detail, R.id.eeeee);
        assertEquals(View.GONE, detail.findViewById(R.id.eeeee).getVisibility());
        assertEquals("0", find(read("10406", "6", "1", "0"), 1, itemId)[7]);
        assertEquals("1", find(read("10406", "6", "1", "0"), 1, other)[7]);
    }

    @Test
    public void rowsWithAnEmptyColumnDoNotHideTheValueOfTheRowTheirHolderShowsNext() throws Exception {
        String full = newClaim("full " + tag);
        // The empty claim has blank second and third date columns; each shownAgainWhenReused call
        // takes a list, the row with the empty column, the full row and the view id to check, in
        // line with the test's name.
        DataHelper.INSTANCE.clear(app, new String[] {"20401", "1", "empty " + tag, D1, "", "", "1", "page", "note"});
        String empty = claimId("empty " + tag);
        DataHelper.INSTANCE.clear(app, new String[] {"20407", "7", full, newItem(full, "a " + tag), "[]"});
        DataHelper.INSTANCE.clear(app, new String[] {"20407", "7", empty, newItem(empty, "b " + tag), "[]"});
        shownAgainWhenReused(list(open(PageOneActivity.class), R.id.bbbbb), "empty " + tag, "full " + tag, R.id.eeeeeee);
        LauncherActivity host = open(LauncherActivity.class);
        tap(host, R.id.tab_menu);
        View tab = host.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        shownAgainWhenReused(list(tab, R.id.ddddd), "b " + tag, "a " + tag, R.id.hhhhhhh);
    }

    @Test
    public void claimAndItemFormsRefuseDatesNotAheadAndAWrongCount() throws Exception {
        TargetActivity07 form = open(TargetActivity07.class, "", "", "", "", "");
        field(form, R.id.ccccc).setValue(tag);
        // A start date in 2001 is not ahead, so it is refused with oooo(1, 1) followed by oooo(9,
        // 66).
        field(form, R.id.eeeee).setValue("2001-01-01 09:30");
        field(form, R.id.fffff).setValue(D2);
        field(form, R.id.ggggg).setValue(D3);
        tap(form, R.id.kkkkk);
        assertEquals(lib.oooo(1, 1) + lib.oooo(9, 66), message());
        field(form, R.id.eeeee).setValue(D1);
        // The current minute is not ahead either, so fffff is refused with oooo(1, 2) and the same
        // suffix.
        field(form, R.id.fffff).setValue(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        tap(form, R.id.kkkkk);
        assertEquals(lib.oooo(1, 2) + lib.oooo(9, 66), message());
        // An empty date gives a toast instead of a field message; nothing is written, and the
        // title stays the new-claim one.
        field(form, R.id.fffff).setValue("");
        tap(form, R.id.kkkkk);
        assertEquals(lib.oooo(9, 79) + lib.oooo(1, 2) + lib.oooo(9, 5), ShadowToast.getTextOfLatestToast());
        assertNull(find(read("10401", "1", "1", "0"), 1, tag));
        assertEquals(lib.oooo(0, 1), text(form, R.id.aaaaa));

        TargetActivity08 item = open(TargetActivity08.class, "", "", D1, D2);
        field(item, R.id.ccccc).setValue(tag);
        // A count of 2.5 is refused with a toast naming field 4, and the item screen stays open.
        field(item, R.id.ggggg).setValue("2.5");
        tap(item, R.id.kkkkk);
        assertEquals(lib.oooo(9, 4) + lib.oooo(1, 4) + lib.oooo(9, 5), ShadowToast.getTextOfLatestToast());
        assertFalse(item.isFinishing());
    }

    @Test
    public void fillInRefusesAnEmptyRequiredField() throws Exception {
        String claim = newClaim(tag);
        String itemId = newItem(claim, "item " + tag);
        List<String[]> defs = read("10000", "0", "13", "");
        // Only definition 0 is attached; its column 6 is "1", so submitting with its field empty
        // shows its label without whitespace followed by oooo(9, 65), and no 10406 row appears.
        DataHelper.INSTANCE.clear(app, new String[] {"20410", "10", claim, "[\"" + defs.get(0)[0] + "\"]"});
        String[] def = read("10413", "13", claim).get(0);
        assertEquals("1", def[6]);
        TargetActivity10 fill = open(TargetActivity10.class, itemId, claim);
        tap(fill, R.id.eeeee);
        assertEquals(def[1].replaceAll("\\s+", "") + lib.oooo(9, 65), message());
        assertFalse(fill.isFinishing());
        assertNull(find(read("10406", "6", "1", "0"), 1, itemId));
    }

    @Test
    public void fieldPickerRefusesADuplicateAndSavingNoRows() throws Exception {
        String claim = newClaim(tag);
        RecordActivity fields = open(RecordActivity.class, claim, "0");
        tap(fields, R.id.ddddd);
        // The toast shown for saving no rows must equal the one that lib.gggg(app, 47) shows.
        String refused = ShadowToast.getTextOfLatestToast();
        lib.gggg(app, 47);
        assertEquals(ShadowToast.getTextOfLatestToast(), refused);
        String label = read("10000", "0", "13", "").get(1)[1];
        pickField(fields, 1);
        // Picking the same row twice keeps one row and shows its label plus oooo(9, 67); nothing
        // reaches the 10413 list before a save.
        pickField(fields, 1);
        assertEquals(label + lib.oooo(9, 67), message());
        assertEquals(1, rows(list(fields, R.id.bbbbb)).size());
        assertTrue(read("10413", "13", claim).isEmpty());
    }

    // ---- the server, through the app's own read and write paths ----

    private String claimId(String name) {
        // Looks the claim up by name in column 1 of list 10401, and the test fails when there is
        // no such row.
        String[] row = find(read("10401", "1", "1", "0"), 1, name);
        assertNotNull(row);
        return row[0];
    }

    private String newClaim(String name) {
        // Columns for 20401: name, D1, D2, D3, "1", page, note.
        DataHelper.INSTANCE.clear(app, new String[] {"20401", "1", name, D1, D2, D3, "1", "page-" + name, "note"});
        return claimId(name);
    }

    private String newItem(String claim, String name) {
        // Columns for 20403: claim, name, place, D1, D2, "0", "1.00"; the new id is read back by
        // name from the claim's 10404 list.
        DataHelper.INSTANCE.clear(app, new String[] {"20403", "3", claim, name, "place", D1, D2, "0", "1.00"});
        return find(read("10404", "4", claim, "1", "0"), 1, name)[0];
    }

    // ---- the screens ----

    private void pickDate(TargetActivity07 form, int id, int day) throws InterruptedException {
        pickDateTime(form, id, 2031, 4, day, 9, 30);
        // The picker counts months from 0, so index 4 is May, and day 1 gives "2031-05-01 09:30",
        // which equals D1.
        assertEquals("2031-05-0" + day + " 09:30", field(form, id).getValue());
    }

    private void pickField(RecordActivity fields, int position) throws InterruptedException {
        tap(fields, R.id.ccccc);
        ResultActivity2 picker = next(ResultActivity2.class);
        // A pick broadcasts to the fields screen, so StartApp.settle runs before the caller counts
        // its rows.
        rowAt(list(picker, R.id.bbbbb), position).performClick();
        StartApp.settle();
    }

    private static void search(PageTwoActivity screen, String text) throws InterruptedException {
        ((SearchView) screen.findViewById(R.id.bbbbb)).setQuery(text, true);
        StartApp.settle();
    }
}
