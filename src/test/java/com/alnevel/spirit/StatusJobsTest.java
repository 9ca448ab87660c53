package com.alnevel.spirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The status tab (settings table, join/leave), the order screens and the location report. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpiritNative lib = new SpiritNative();
    private final String tag = "T4x" + (System.currentTimeMillis() % 1000000);

    // ---- status tab ----

    @Test
    public void statusRowsEditTheSettingsTheTableShows() throws Exception {
        ActivityController<LauncherActivity> lc = statusTab();
        View tab = tabView(lc.get());
        String[] status = read("10101", "1").get(0);
        assertEquals(status[0], text(row(list(tab, R.id.eeeee), 0), R.id.ccccccc));
        // row 1: a one-field setting (20106)
        row(list(tab, R.id.eeeee), 1).performClick();
        TargetActivity46 edit = next(TargetActivity46.class);
        field(edit, R.id.ccccc).setValue(tag);
        edit.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        assertTrue(edit.isFinishing());
        assertEquals(tag, read("10101", "1").get(0)[1]);
        // row 5: the mail address, checked by the server first (20101) and sent as 20102
        row(list(tab, R.id.eeeee), 5).performClick();
        edit = next(TargetActivity46.class);
        String mail = tag.toLowerCase() + "@example.com";
        field(edit, R.id.ccccc).setValue(mail);
        field(edit, R.id.ddddd).setValue("code1");
        edit.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        assertTrue(edit.isFinishing());
        assertEquals(mail, read("10101", "1").get(0)[5]);
        // row 3: the two-way setting through the radio dialog (201061); the table reloads
        row(list(tab, R.id.eeeee), 3).performClick();
        StartApp.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.oooooo)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals("1", read("10101", "1").get(0)[3]);
        assertEquals(lib.oooo(9, 0x32), text(row(list(tab, R.id.eeeee), 3), R.id.ccccccc));
        // rows 8 to 11 open their screens (not joined: row 8 opens TargetActivity39)
        row(list(tab, R.id.eeeee), 8).performClick();
        assertNotNull(next(TargetActivity39.class));
        row(list(tab, R.id.eeeee), 9).performClick();
        assertEquals(lib.oooo(0, 35), ((TextView) next(TargetActivity40.class).findViewById(R.id.aaaaa)).getText().toString());
        row(list(tab, R.id.eeeee), 10).performClick();
        assertEquals(lib.oooo(0, 34), ((TextView) next(TargetActivity47.class).findViewById(R.id.aaaaa)).getText().toString());
        row(list(tab, R.id.eeeee), 11).performClick();
        Intent note = started(TargetActivity70.class);
        assertEquals("-1", note.getStringArrayExtra("param")[0]);
    }

    @Test
    public void settingsRefuseValuesOfTheWrongKind() throws Exception {
        View tab = tabView(statusTab().get());
        String phone = read("10101", "1").get(0)[6];
        row(list(tab, R.id.eeeee), 6).performClick();
        TargetActivity46 edit = next(TargetActivity46.class);
        field(edit, R.id.ccccc).setValue("12345");   // not a mobile number
        field(edit, R.id.ddddd).setValue("code1");
        edit.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        assertFalse(edit.isFinishing());
        String label = field(edit, R.id.ccccc).getLabel().replaceAll("\\s+", "");
        assertEquals(lib.oooo(9, 79) + label + lib.oooo(9, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, read("10101", "1").get(0)[6]);
    }

    @Test
    public void joinThroughTheSearchAndLeaveThroughTheConfirmDialog() throws Exception {
        if (lib.kkkk(app, 0)) DataHelper.INSTANCE.clear(app, new String[] {"20502", "2"});
        ActivityController<LauncherActivity> lc = statusTab();
        TextView action = tabView(lc.get()).findViewById(R.id.bbbbb);
        assertEquals(lib.oooo(2, 0x12), action.getText().toString());
        action.performClick();
        MainActivity main = next(MainActivity.class);
        ((SearchView) main.findViewById(R.id.bbbbb)).setQuery("Team 2", true);
        StartApp.settle();
        View team = row(list(main, R.id.ccccc), 0);
        assertEquals("Team 2", text(team, R.id.bbbbbbb));
        team.performClick();
        StartApp.settle();
        assertTrue(lib.kkkk(app, 0));
        // back on the status tab: joined, so row 8 opens TargetActivity14
        lc.pause().stop().restart().resume();
        StartApp.settle();
        View tab = tabView(lc.get());
        assertEquals(lib.oooo(2, 0x13), ((TextView) tab.findViewById(R.id.bbbbb)).getText().toString());
        row(list(tab, R.id.eeeee), 8).performClick();
        assertNotNull(started(TargetActivity14.class));
        ((TextView) tab.findViewById(R.id.bbbbb)).performClick();
        StartApp.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertFalse(lib.kkkk(app, 0));
        assertEquals(lib.oooo(2, 0x12), ((TextView) tab.findViewById(R.id.bbbbb)).getText().toString());
    }

    // ---- orders ----

    @Test
    public void newOrderGetsAGroupOfPickedTargetsAndLosesOneOfThem() throws Exception {
        TargetActivity26 orders = start(TargetActivity26.class);
        ((Toolbar) orders.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item1, 0);
        TargetActivity25 order = next(TargetActivity25.class);
        field(order, R.id.ccccc).setValue(tag);
        order.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        String id = null;
        for (String[] r : read("10601", "1")) if (r[1].equals(tag)) id = r[0];
        assertNotNull(id);
        assertEquals(View.VISIBLE, order.findViewById(R.id.ddddd).getVisibility());
        // a group of kind 1 (several targets) of members (list 11 key 0)
        order.findViewById(R.id.eeeee).performClick();
        TargetActivity27 group = next(TargetActivity27.class);
        pick(group, R.id.ccccc, 1);
        pick(group, R.id.ddddd, 0);
        for (int i = 0; i < 3; i++) {
            group.findViewById(R.id.fffff).performClick();
            TargetActivity42 members = next(TargetActivity42.class);
            row(list(members, R.id.bbbbb), i).performClick();
            StartApp.settle();
        }
        // the same target twice is refused with a message and not listed
        group.findViewById(R.id.fffff).performClick();
        row(list(next(TargetActivity42.class), R.id.bbbbb), 1).performClick();
        StartApp.settle();
        assertEquals(3, list(group, R.id.ggggg).getAdapter().getItemCount());
        group.findViewById(R.id.iiiii).performClick();
        StartApp.settle();
        assertTrue(group.isFinishing());
        assertEquals(1, list(order, R.id.fffff).getAdapter().getItemCount());
        String[] g = read("10620", "20", id).get(0);
        assertEquals("1", g[1]);
        assertEquals("0", g[2]);
        assertEquals(3, read("10603", "3", id, g[0]).size());
        // the group's screen from the order's list: delete its first target and save
        row(list(order, R.id.fffff), 0).performClick();
        group = next(TargetActivity27.class);
        RecyclerView targets = list(group, R.id.ggggg);
        assertEquals(3, targets.getAdapter().getItemCount());
        String gone = text(row(targets, 0), R.id.bbbbbbb);
        row(targets, 0).findViewById(R.id.ccccccc).performClick();
        StartApp.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals(2, list(group, R.id.ggggg).getAdapter().getItemCount());
        group.findViewById(R.id.iiiii).performClick();
        StartApp.settle();
        ArrayList<String[]> left = read("10603", "3", id, g[0]);
        assertEquals(2, left.size());
        for (String[] r : left) assertFalse(r[3].equals(gone));
    }

    @Test
    public void groupRulesOnTheNumberOfTargets() throws Exception {
        String id = null;
        DataHelper.INSTANCE.clear(app, new String[] {"20601", "1", tag});
        for (String[] r : read("10601", "1")) if (r[1].equals(tag)) id = r[0];
        TargetActivity27 group = start(TargetActivity27.class, id, "", "", "", lib.oooo(9, 6));
        pick(group, R.id.ccccc, 0);   // kind 0: one target only
        pick(group, R.id.ddddd, 1);   // targets from list 2
        group.findViewById(R.id.fffff).performClick();
        row(list(next(ResultActivity2.class), R.id.bbbbb), 0).performClick();
        StartApp.settle();
        String second = prompt(44);
        group.findViewById(R.id.fffff).performClick();
        assertEquals(second, ShadowToast.getTextOfLatestToast());
        // kind 1 needs at least two targets
        pick(group, R.id.ccccc, 1);
        group.findViewById(R.id.fffff).performClick();
        row(list(next(ResultActivity2.class), R.id.bbbbb), 0).performClick();
        StartApp.settle();
        String few = prompt(46);
        group.findViewById(R.id.iiiii).performClick();
        StartApp.settle();
        assertEquals(few, ShadowToast.getTextOfLatestToast());
        assertFalse(group.isFinishing());
        assertNull(DataHelper.INSTANCE.downloadList(app, new String[] {"10620", "20", id}));
    }

    @Test
    public void taskFormTakesItsPicksAndIsStored() throws Exception {
        TargetActivity33 tasks = start(TargetActivity33.class);
        ((Toolbar) tasks.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item1, 0);
        TargetActivity29 task = next(TargetActivity29.class);
        field(task, R.id.ccccc).setValue(tag);
        field(task, R.id.ddddd).setValue("Text " + tag);
        pick(task, R.id.eeeee, 1);
        pick(task, R.id.fffff, 0);
        field(task, R.id.kkkkk).findViewById(R.id.bbbbbb).performClick();
        TargetActivity42 members = next(TargetActivity42.class);
        View member = row(list(members, R.id.bbbbb), 0);
        member.performClick();
        StartApp.settle();
        assertEquals(field(task, R.id.kkkkk).getValue(), ((TextView) member.findViewById(R.id.ccccccc)).getText().toString()
            .replace(lib.oooo(1, 25), ""));
        task.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        assertTrue(task.isFinishing());
        String[] stored = null;
        for (String[] r : read("10622", "22")) if (r[1].equals(tag)) stored = r;
        assertNotNull(stored);
        assertEquals("2", stored[2]);
        assertEquals("1", stored[3]);
        assertEquals("Text " + tag, stored[5]);
        assertEquals(lib.oooo(9, 6), stored[4]);
        assertEquals(field(task, R.id.kkkkk).getValue(), stored[8]);
    }

    @Test
    public void markGridSetsAndClearsAMark() throws Exception {
        TargetActivity37 schedules = start(TargetActivity37.class);
        row(list(schedules, R.id.bbbbb), 0).performClick();
        TargetActivity35 grid = next(TargetActivity35.class);
        String[] sched = grid.getIntent().getStringArrayExtra("param");
        String slot = read("10313", "13", sched[2]).get(0)[0];
        RecyclerView marks = list(grid, R.id.bbbbb);
        TextView cell = row(marks, 4).findViewById(R.id.ccccccc);
        boolean was = !cell.getText().toString().isEmpty();
        cell.performClick();
        StartApp.settle();
        assertEquals(!was, hasMark(sched, slot, "4"));
        assertEquals(was ? "" : lib.oooo(9, 76), cell.getText().toString());
        cell.performClick();
        StartApp.settle();
        assertEquals(was, hasMark(sched, slot, "4"));
        // the header row never toggles
        TextView header = row(marks, 0).findViewById(R.id.ccccccc);
        String head = header.getText().toString();
        header.performClick();
        assertEquals(head, header.getText().toString());
    }

    @Test
    public void switchesAreApplied() throws Exception {
        long before = DataHelper.INSTANCE.getLastTime(app, new String[] {"20513"});
        TargetActivity36 switches = start(TargetActivity36.class);
        RecyclerView rv = list(switches, R.id.bbbbb);
        row(rv, 0).findViewById(R.id.ccccccc).performClick();
        row(rv, 1).findViewById(R.id.ccccccc).performClick();
        switches.findViewById(R.id.eeeee).performClick();
        StartApp.settle();
        assertTrue(DataHelper.INSTANCE.getLastTime(app, new String[] {"20513"}) > before);
        assertEquals(View.VISIBLE, switches.findViewById(R.id.ccccc).getVisibility());
    }

    @Test
    public void timePairIsPickedStoredAndChanged() throws Exception {
        TargetActivity24 pairs = start(TargetActivity24.class);
        ((Toolbar) pairs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item1, 0);
        TargetActivity20 pair = next(TargetActivity20.class);
        int minute = (int) (System.currentTimeMillis() / 1000 % 60);
        String start = pickTime(pair, R.id.ccccc, 4, minute);
        String end = pickTime(pair, R.id.ddddd, 5, minute);
        pair.findViewById(R.id.eeeee).performClick();
        StartApp.settle();
        assertTrue(pair.isFinishing());
        String id = null;
        for (String[] r : read("10304", "4", "1", "0")) if (r[1].equals(start) && r[2].equals(end)) id = r[0];
        assertNotNull(id);
        // change it as the list's row does
        pair = start(TargetActivity20.class, id, start, end);
        String later = pickTime(pair, R.id.ddddd, 6, minute);
        pair.findViewById(R.id.eeeee).performClick();
        StartApp.settle();
        boolean changed = false;
        for (String[] r : read("10304", "4", "1", "0")) changed |= r[0].equals(id) && r[2].equals(later);
        assertTrue(changed);
        // a value that is not a time is refused
        pair = start(TargetActivity20.class, "", "", "");
        field(pair, R.id.ccccc).setValue("7 pm");
        field(pair, R.id.ddddd).setValue(end);
        pair.findViewById(R.id.eeeee).performClick();
        StartApp.settle();
        assertFalse(pair.isFinishing());
    }

    // ---- location report ----

    @Test
    public void fixesAreReportedOnceLocationIsGranted() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long before = DataHelper.INSTANCE.getLastTime(app, new String[] {"fix"});
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(lm).simulateLocation(fix());
        StartApp.settle();
        assertEquals(before, DataHelper.INSTANCE.getLastTime(app, new String[] {"fix"}));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launcher.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
            new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(lm).simulateLocation(fix());
        StartApp.settle();
        assertTrue(DataHelper.INSTANCE.getLastTime(app, new String[] {"fix"}) > before);
    }

    // ---- helpers ----

    private static Location fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(47.5);
        l.setLongitude(8.5);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private ArrayList<String[]> read(String... q) {
        ArrayList<String[]> rows = DataHelper.INSTANCE.downloadList(app, q);
        return rows == null ? new ArrayList<String[]>() : rows;
    }

    private boolean hasMark(String[] sched, String slot, String row) {
        for (String[] r : read("10311", "11", sched[0], sched[2])) if (r[0].equals(slot) && r[1].equals(row)) return true;
        return false;
    }

    /** The text gggg(n) shows, to compare with what the screen showed. */
    private String prompt(int n) {
        lib.gggg(app, n);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private ActivityController<LauncherActivity> statusTab() throws Exception {
        ActivityController<LauncherActivity> lc = Robolectric.buildActivity(LauncherActivity.class).setup();
        StartApp.settle();
        lc.get().findViewById(R.id.tab_status).performClick();
        StartApp.settle();
        return lc;
    }

    private static View tabView(LauncherActivity a) { return a.getSupportFragmentManager().findFragmentById(R.id.container).getView(); }

    private static <T extends Activity> T start(Class<T> cls, String... param) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (param.length > 0) intent.putExtra("param", param);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        StartApp.settle();
        return a;
    }

    /** The latest start of cls (earlier starts of other screens are passed over). */
    private Intent started(Class<?> cls) {
        Intent last = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) last = i;
        }
        assertNotNull(cls.getSimpleName() + " not started", last);
        return last;
    }

    private <T extends Activity> T next(Class<T> cls) throws Exception {
        T a = Robolectric.buildActivity(cls, started(cls)).setup().get();
        StartApp.settle();
        return a;
    }

    /** Taps a list field and picks row n in the list picker it opens (ResultActivity2). */
    private void pick(Activity host, int fieldId, int n) throws Exception {
        field(host, fieldId).findViewById(R.id.bbbbbb).performClick();
        ResultActivity2 picker = next(ResultActivity2.class);
        row(list(picker, R.id.bbbbb), n).performClick();
        StartApp.settle();
        assertTrue(picker.isFinishing());
    }

    private String pickTime(Activity host, int fieldId, int hour, int minute) throws Exception {
        field(host, fieldId).findViewById(R.id.bbbbbb).performClick();
        DateTimePickerActivity picker = next(DateTimePickerActivity.class);
        TimePicker tp = picker.findViewById(R.id.ddddd);
        tp.setHour(hour);
        tp.setMinute(minute);
        picker.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        String value = field(host, fieldId).getValue();
        assertEquals(String.format("%02d:%02d", hour, minute), value);
        return value;
    }

    private static FormField field(Activity a, int id) { return a.findViewById(id); }

    private static RecyclerView list(Activity a, int id) { return list(a.getWindow().getDecorView(), id); }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        assertNotNull(rv.getAdapter());
        return rv;
    }

    /** Lays the list out tall enough for all its rows and returns row pos. */
    private static View row(RecyclerView rv, int pos) {
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        rv.measure(w, h);
        rv.layout(0, 0, 480, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos, holder);
        return holder.itemView;
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }
}
