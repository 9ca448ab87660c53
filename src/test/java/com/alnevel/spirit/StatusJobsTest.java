/*
 * Drives the status tab, the order, task, schedule and switch screens, and the location report
 * under Robolectric, then checks both what the screens show and what a later read returns through
 * Screens.read. Each step clicks a view, lets the main looper settle, and then takes the screen
 * the click started with next(), or only its intent with started(). The per-instance tag marks the
 * records a test creates so that find() can pick them out of a read, and lib supplies the expected
 * texts that the screens and toasts are compared with. The data reads go through the app's own
 * request path, so a test sees what earlier steps or tests stored.
 */
package com.alnevel.spirit;

import static com.alnevel.spirit.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The status tab (settings table, join/leave), the order screens and the location report. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpiritNative lib = new SpiritNative();
    /**
     * Taken from the last six digits of the clock: a time of 1234567890123 ms gives "T4x890123".
     * Tests look for this value in column 1 of their reads to find their own records.
     */
    private final String tag = "T4x" + (System.currentTimeMillis() % 1000000);

    // ---- status tab ----

    @Test
    public void statusRowsEditTheSettingsTheTableShows() throws Exception {
        // The controller is kept rather than only its activity, so that the join test can drive
        // the lifecycle later.
        ActivityController<LauncherActivity> lc = statusTab();
        View tab = tabView(lc.get());
        // Row 0 of the table shows column 0 of this read. In this test a row number also names the
        // column that its edit changes: rows 1, 5 and 3 are checked against columns 1, 5 and 3.
        String[] status = read("10101", "1").get(0);
        assertEquals(status[0], text(rowAt(list(tab, R.id.eeeee), 0), R.id.ccccccc));
        // row 1: a one-field setting (20106)
        rowAt(list(tab, R.id.eeeee), 1).performClick();
        // The row click only asks for the edit screen, and next() starts it with the intent that
        // the click made.
        TargetActivity46 edit = next(TargetActivity46.class);
        field(edit, R.id.ccccc).setValue(tag);
        tap(edit, R.id.ggggg);
        assertTrue(edit.isFinishing());
        assertEquals(tag, read("10101", "1").get(0)[1]);
        // row 5: the mail address, checked by the server first (20101) and sent as 20102
        rowAt(list(tab, R.id.eeeee), 5).performClick();
        edit = next(TargetActivity46.class);
        // A lower-cased tag keeps the address distinct on each run, and it is read back unchanged
        // from column 5.
        String mail = tag.toLowerCase() + "@example.com";
        field(edit, R.id.ccccc).setValue(mail);
        field(edit, R.id.ddddd).setValue("code1");
        tap(edit, R.id.ggggg);
        assertTrue(edit.isFinishing());
        assertEquals(mail, read("10101", "1").get(0)[5]);
        // row 3: the two-way setting through the radio dialog (201061); the table reloads
        rowAt(list(tab, R.id.eeeee), 3).performClick();
        // The radio dialog only shows once the click has been handled, so settling must come
        // before dialog().
        StartApp.settle();
        ((RadioButton) dialog().findViewById(R.id.oooooo)).setChecked(true);
        confirm();
        assertEquals("1", read("10101", "1").get(0)[3]);
        // The row's text is read again after confirm() to show that the table reloaded instead of
        // keeping its old label.
        assertEquals(lib.oooo(9, 0x32), text(rowAt(list(tab, R.id.eeeee), 3), R.id.ccccccc));
        // rows 8 to 11 open their screens (not joined: row 8 opens TargetActivity39)
        rowAt(list(tab, R.id.eeeee), 8).performClick();
        assertNotNull(next(TargetActivity39.class));
        rowAt(list(tab, R.id.eeeee), 9).performClick();
        assertEquals(lib.oooo(0, 35), text(next(TargetActivity40.class), R.id.aaaaa));
        rowAt(list(tab, R.id.eeeee), 10).performClick();
        assertEquals(lib.oooo(0, 34), text(next(TargetActivity47.class), R.id.aaaaa));
        rowAt(list(tab, R.id.eeeee), 11).performClick();
        // Only the intent is checked, so TargetActivity70 is never created. The first param of
        // "-1" is what the row sends.
        Intent note = started(TargetActivity70.class);
        assertEquals("-1", note.getStringArrayExtra("param")[0]);
    }

    @Test
    public void settingsRefuseValuesOfTheWrongKind() throws Exception {
        View tab = tabView(statusTab().get());
        String phone = read("10101", "1").get(0)[6];
        rowAt(list(tab, R.id.eeeee), 6).performClick();
        TargetActivity46 edit = next(TargetActivity46.class);
        field(edit, R.id.ccccc).setValue("12345");   // not a mobile number
        field(edit, R.id.ddddd).setValue("code1");
        tap(edit, R.id.ggggg);
        // A refused value keeps the edit screen open. Column 6, read before the edit, must still
        // hold the old value.
        assertFalse(edit.isFinishing());
        // Whitespace is removed from the label before it is placed between the two lib texts that
        // form the expected toast.
        String label = field(edit, R.id.ccccc).getLabel().replaceAll("\\s+", "");
        assertEquals(lib.oooo(9, 79) + label + lib.oooo(9, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, read("10101", "1").get(0)[6]);
    }

    @Test
    public void joinThroughTheSearchAndLeaveThroughTheConfirmDialog() throws Exception {
        // When kkkk reports a join left over from earlier, this clear runs first so that the tab
        // starts with the oooo(2, 0x12) action.
        if (lib.kkkk(app, 0)) DataHelper.INSTANCE.clear(app, new String[] {"20502", "2"});
        ActivityController<LauncherActivity> lc = statusTab();
        TextView action = tabView(lc.get()).findViewById(R.id.bbbbb);
        assertEquals(lib.oooo(2, 0x12), action.getText().toString());
        action.performClick();
        MainActivity main = next(MainActivity.class);
        ((SearchView) main.findViewById(R.id.bbbbb)).setQuery("Team 2", true);
        StartApp.settle();
        View team = rowAt(list(main, R.id.ccccc), 0);
        assertEquals("Team 2", text(team, R.id.bbbbbbb));
        team.performClick();
        StartApp.settle();
        assertTrue(lib.kkkk(app, 0));
        // back on the status tab: joined, so row 8 opens TargetActivity14
        lc.pause().stop().restart().resume();
        StartApp.settle();
        View tab = tabView(lc.get());
        assertEquals(lib.oooo(2, 0x13), text(tab, R.id.bbbbb));
        rowAt(list(tab, R.id.eeeee), 8).performClick();
        // started() is used because the test only needs to know that the joined branch asked for
        // TargetActivity14.
        assertNotNull(started(TargetActivity14.class));
        ((TextView) tab.findViewById(R.id.bbbbb)).performClick();
        StartApp.settle();
        // The tap on the action opens a confirm dialog, and the leave only happens once its
        // positive button is pressed.
        confirm();
        assertFalse(lib.kkkk(app, 0));
        assertEquals(lib.oooo(2, 0x12), text(tab, R.id.bbbbb));
    }

    // ---- orders ----

    @Test
    public void newOrderGetsAGroupOfPickedTargetsAndLosesOneOfThem() throws Exception {
        TargetActivity26 orders = open(TargetActivity26.class);
        menu(orders, R.id.item1);
        TargetActivity25 order = next(TargetActivity25.class);
        // A new order gets an empty first param where an existing order would pass its id.
        assertEquals("", order.getIntent().getStringArrayExtra("param")[0]);
        field(order, R.id.ccccc).setValue(tag);
        tap(order, R.id.jjjjj);
        // The saved order is found by its tag in column 1, and its column 0 is the id used by the
        // later reads.
        String id = find(read("10601", "1"), 1, tag)[0];
        assertEquals(View.VISIBLE, order.findViewById(R.id.ddddd).getVisibility());
        // a group of kind 1 (several targets) of members (list 11 key 0)
        order.findViewById(R.id.eeeee).performClick();
        TargetActivity27 group = next(TargetActivity27.class);
        pick(group, R.id.ccccc, 1);
        pick(group, R.id.ddddd, 0);
        // Rows 0, 1 and 2 of the member list are each added through a new TargetActivity42.
        for (int i = 0; i < 3; i++) {
            group.findViewById(R.id.fffff).performClick();
            TargetActivity42 members = next(TargetActivity42.class);
            rowAt(list(members, R.id.bbbbb), i).performClick();
            StartApp.settle();
        }
        // the same target twice is refused with a message and not listed
        group.findViewById(R.id.fffff).performClick();
        // Row 1 was already added in the loop, so the count must stay at 3.
        rowAt(list(next(TargetActivity42.class), R.id.bbbbb), 1).performClick();
        StartApp.settle();
        assertEquals(3, list(group, R.id.ggggg).getAdapter().getItemCount());
        tap(group, R.id.iiiii);
        assertTrue(group.isFinishing());
        assertEquals(1, list(order, R.id.fffff).getAdapter().getItemCount());
        // The picks of row 1 for ccccc and row 0 for ddddd come back as "1" and "0" in columns 1
        // and 2 of the stored group.
        String[] g = read("10620", "20", id).get(0);
        assertEquals("1", g[1]);
        assertEquals("0", g[2]);
        assertEquals(3, read("10603", "3", id, g[0]).size());
        // the group's screen from the order's list: delete its first target and save
        rowAt(list(order, R.id.fffff), 0).performClick();
        group = next(TargetActivity27.class);
        RecyclerView targets = list(group, R.id.ggggg);
        assertEquals(3, targets.getAdapter().getItemCount());
        // The text of the row that is about to be deleted is kept, so the test can check that no
        // stored target in column 3 still holds it.
        String gone = text(rowAt(targets, 0), R.id.bbbbbbb);
        rowAt(targets, 0).findViewById(R.id.ccccccc).performClick();
        StartApp.settle();
        confirm();
        assertEquals(2, list(group, R.id.ggggg).getAdapter().getItemCount());
        tap(group, R.id.iiiii);
        List<String[]> left = read("10603", "3", id, g[0]);
        assertEquals(2, left.size());
        for (String[] r : left) assertFalse(r[3].equals(gone));
    }

    @Test
    public void groupRulesOnTheNumberOfTargets() throws Exception {
        // After this request, read 10601 is expected to hold a row with tag in column 1. Its id
        // opens the group screen with five params.
        DataHelper.INSTANCE.clear(app, new String[] {"20601", "1", tag});
        String id = find(read("10601", "1"), 1, tag)[0];
        TargetActivity27 group = open(TargetActivity27.class, id, "", "", "", lib.oooo(9, 6));
        pick(group, R.id.ccccc, 0);   // kind 0: one target only
        pick(group, R.id.ddddd, 1);   // targets from list 2
        group.findViewById(R.id.fffff).performClick();
        rowAt(list(next(ResultActivity2.class), R.id.bbbbb), 0).performClick();
        StartApp.settle();
        // prompt() records the refusal text and clears the toasts, so the toast checked next can
        // only come from the second add.
        String second = prompt(44);
        group.findViewById(R.id.fffff).performClick();
        assertEquals(second, ShadowToast.getTextOfLatestToast());
        // kind 1 needs at least two targets
        pick(group, R.id.ccccc, 1);
        group.findViewById(R.id.fffff).performClick();
        rowAt(list(next(ResultActivity2.class), R.id.bbbbb), 0).performClick();
        StartApp.settle();
        String few = prompt(46);
        // With kind 1 and just one target, the save is refused with the prompt(46) text and the
        // screen stays open.
        tap(group, R.id.iiiii);
        assertEquals(few, ShadowToast.getTextOfLatestToast());
        assertFalse(group.isFinishing());
        // DataHelper is called directly rather than through read(), which would turn null into an
        // empty list. A null result shows that no group was stored for the order.
        assertNull(DataHelper.INSTANCE.downloadList(app, new String[] {"10620", "20", id}));
    }

    @Test
    public void taskFormTakesItsPicksAndIsStored() throws Exception {
        TargetActivity33 tasks = open(TargetActivity33.class);
        menu(tasks, R.id.item1);
        TargetActivity29 task = next(TargetActivity29.class);
        // The new task screen gets seven params.
        assertEquals(7, task.getIntent().getStringArrayExtra("param").length);
        field(task, R.id.ccccc).setValue(tag);
        field(task, R.id.ddddd).setValue("Text " + tag);
        pick(task, R.id.eeeee, 1);
        pick(task, R.id.fffff, 0);
        field(task, R.id.kkkkk).findViewById(R.id.bbbbbb).performClick();
        TargetActivity42 members = next(TargetActivity42.class);
        View member = rowAt(list(members, R.id.bbbbb), 0);
        member.performClick();
        StartApp.settle();
        // The field holds the member row's text with lib.oooo(1, 25) removed from it.
        assertEquals(field(task, R.id.kkkkk).getValue(), text(member, R.id.ccccccc)
            .replace(lib.oooo(1, 25), ""));
        tap(task, R.id.jjjjj);
        assertTrue(task.isFinishing());
        // The columns read back match the form: the picked rows 1 and 0 come back as "2" and "1",
        // the text is in column 5 and the member is in column 8.
        String[] stored = find(read("10622", "22"), 1, tag);
        assertEquals("2", stored[2]);
        assertEquals("1", stored[3]);
        assertEquals("Text " + tag, stored[5]);
        assertEquals(lib.oooo(9, 6), stored[4]);
        assertEquals(field(task, R.id.kkkkk).getValue(), stored[8]);
    }

    @Test
    public void markGridSetsAndClearsAMark() throws Exception {
        TargetActivity37 schedules = open(TargetActivity37.class);
        rowAt(list(schedules, R.id.bbbbb), 0).performClick();
        TargetActivity35 grid = next(TargetActivity35.class);
        String[] sched = grid.getIntent().getStringArrayExtra("param");
        assertEquals(read("10312", "12").get(0)[0], sched[0]);
        String slot = read("10313", "13", sched[2]).get(0)[0];
        RecyclerView marks = list(grid, R.id.bbbbb);
        TextView cell = rowAt(marks, 4).findViewById(R.id.ccccccc);
        // The test works whichever state cell 4 starts in, because it checks a toggle and then a
        // toggle back.
        boolean was = !cell.getText().toString().isEmpty();
        cell.performClick();
        StartApp.settle();
        // hasMark reads the marks again, so this checks the stored state and not only the cell's
        // text.
        assertEquals(!was, hasMark(sched, slot, "4"));
        assertEquals(was ? "" : lib.oooo(9, 76), cell.getText().toString());
        cell.performClick();
        StartApp.settle();
        assertEquals(was, hasMark(sched, slot, "4"));
        // the header row never toggles
        TextView header = rowAt(marks, 0).findViewById(R.id.ccccccc);
        String head = header.getText().toString();
        header.performClick();
        assertEquals(head, header.getText().toString());
    }

    @Test
    public void switchesAreApplied() throws Exception {
        // The last time for "20513" is taken before the apply, and it must be greater after the
        // apply.
        long before = DataHelper.INSTANCE.getLastTime(app, new String[] {"20513"});
        TargetActivity36 switches = open(TargetActivity36.class);
        RecyclerView rv = list(switches, R.id.bbbbb);
        rowAt(rv, 0).findViewById(R.id.ccccccc).performClick();
        rowAt(rv, 1).findViewById(R.id.ccccccc).performClick();
        tap(switches, R.id.eeeee);
        assertTrue(DataHelper.INSTANCE.getLastTime(app, new String[] {"20513"}) > before);
        assertEquals(View.VISIBLE, switches.findViewById(R.id.ccccc).getVisibility());
    }

    @Test
    public void aSwitchReusedForAnotherRowShowsThatRow() throws Exception {
        RecyclerView rv = list(open(TargetActivity36.class), R.id.bbbbb);
        View first = rowAt(rv, 0);
        Switch on = first.findViewById(R.id.ccccccc);
        on.performClick();
        assertTrue(on.isChecked());
        // Binding row 1 into row 0's holder must clear the switch that was turned on there.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(first), 1);   // as scrolling reuses it
        assertFalse(on.isChecked());
    }

    // ---- location report ----

    @Test
    public void fixesAreReportedOnceLocationIsGranted() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled GPS provider, simulated fixes would not reach the listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long before = DataHelper.INSTANCE.getLastTime(app, new String[] {"fix"});
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(lm).simulateLocation(fix());
        StartApp.settle();
        // Before the permission is granted, a fix leaves the "fix" time unchanged.
        assertEquals(before, DataHelper.INSTANCE.getLastTime(app, new String[] {"fix"}));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 1 is passed straight to the callback, as the system would pass it after the
        // permission prompt.
        launcher.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
            new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(lm).simulateLocation(fix());
        StartApp.settle();
        assertTrue(DataHelper.INSTANCE.getLastTime(app, new String[] {"fix"}) > before);
    }

    // ---- helpers ----

    private static Location fix() {
        // A fresh time on each fix lets the second fix count as new after the first.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(47.5);
        l.setLongitude(8.5);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * True when read 10311, for this schedule's columns 0 and 2, holds a row with the slot in
     * column 0 and the row number in column 1.
     */
    private boolean hasMark(String[] sched, String slot, String row) {
        for (String[] r : read("10311", "11", sched[0], sched[2])) if (r[0].equals(slot) && r[1].equals(row)) return true;
        return false;
    }

    /** The text gggg(n) shows, to compare with what the screen showed. */
    private String prompt(int n) {
        // gggg(n) shows its text as a toast. The text is kept and the toasts are reset, so later
        // checks see only newer toasts.
        lib.gggg(app, n);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private ActivityController<LauncherActivity> statusTab() throws Exception {
        // The tab is clicked only after the launcher has settled, so that its views exist.
        ActivityController<LauncherActivity> lc = Robolectric.buildActivity(LauncherActivity.class).setup();
        StartApp.settle();
        lc.get().findViewById(R.id.tab_status).performClick();
        StartApp.settle();
        return lc;
    }

    /**
     * The fragment's view, not the activity, is searched, so ids are resolved inside the tab that
     * is showing.
     */
    private static View tabView(LauncherActivity a) { return a.getSupportFragmentManager().findFragmentById(R.id.container).getView(); }
}
