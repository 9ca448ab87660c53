/*
 * Drives the home tab and the screens reached from it under Robolectric, writing and reading data
 * through DataHelper and checking what the screens show or start. Each read or write goes by a
 * numeric code at the head of a string array. A test often writes through DataHelper.clear, reads
 * rows back with read and find, and matches them against list rows by their shown text. The
 * @Before step stores a device value that decides whether the fourth home button exists, and one
 * test replaces it to see the button gone. Local helpers fetch native strings, fill a form's
 * fields in order and set times through a picker.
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
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home tab: its two lists and buttons 2-4 (Profile, History, Help) with the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The Robolectric application, passed to DataHelper and, in one test, cast to Global for a
     * lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A clock-based suffix from 0 to 99999 keeps the names a test writes unlikely to match rows
     * already present; e.g. nanoTime 123456789 gives 123456789 % 100000 = 56789, so tag is
     * "T256789".
     */
    private final String tag = "T2" + (System.nanoTime() % 100000);

    /**
     * Runs before each test, so every test starts with the value "1" stored unless it stores
     * another.
     */
    @Before
    public void device() {
        // as the sign-in step stores it (see StartApp): with P1/D0 the fourth home button shows
        new DeviceInfo().putStoredString(app, 1, 0, "1");
    }

    // ---- home tab ----

    @Test
    public void homeListsShowServerRowsAndButtonsOpenTheirScreens() throws Exception {
        // a record of category 1 (approved) for the second list: new, submitted, approved
        String name = "Rec " + tag;
        // Writes a new record under this test's name; its id is not known yet, so it is looked up
        // next by that name.
        DataHelper.INSTANCE.clear(app, new String[]{"20619", "19", "1", name, "[]"});
        // Finds the record by its name in column 6; column 0 is then the id used by the next two
        // writes, and column 2 feeds the 20623 write.
        String[] rec = find(read("10607", "7", "-1", "0", "0"), 6, name);
        DataHelper.INSTANCE.clear(app, new String[]{"20622", "22", rec[0]});
        // The 20623 write carries the id, rec[2], two empty values, "1", "ok" and "0"; the test
        // relies only on the record then showing in the 19902 read.
        DataHelper.INSTANCE.clear(app, new String[]{"20623", "23", rec[0], rec[2], "", "", "1", "ok", "0"});
        // Checks the data first, so a failure here points at the writes rather than at the home
        // screen's list.
        assertNotNull(find(read("19902", "7", "1", "0", "0"), 6, name));

        LauncherActivity home = open(LauncherActivity.class);
        // Every row of the 19801 read must appear in list ggggg by its column 1 text; an empty
        // read leaves this loop checking nothing.
        for (String[] r : read("19801", "1", "1", "1", "10")) assertNotNull(row(list(home, R.id.ggggg), r[1]));
        assertNotNull(row(list(home, R.id.iiiii), name));

        // Buttons and screens are paired by index: the click on buttons[i] must start screens[i].
        int[] buttons = {R.id.ccccc, R.id.ddddd, R.id.eeeee};
        Class<?>[] screens = {ProfileActivity.class, HistoryActivity.class, HelpActivity.class};
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only the intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutTheDeviceValueTheHelpButtonIsGone() throws Exception {
        // Replaces the value the @Before step stored, under the same 1 and 0, with an empty one.
        new DeviceInfo().putStoredString(app, 1, 0, "");
        LauncherActivity home = open(LauncherActivity.class);
        // With the value empty, eeeee is absent from the layout altogether rather than hidden, and
        // container jjjjj keeps 3 children.
        assertNull(home.findViewById(R.id.eeeee));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.jjjjj)).getChildCount());
    }

    // ---- Profile ----

    @Test
    public void profileListsByTypeAndItsMenuOpensTheScreensAndClears() throws Exception {
        ProfileActivity profile = open(ProfileActivity.class);
        // Before any tap the profile list shows type 1, checked against the 10301 read with "1" as
        // its third value.
        List<String[]> type1 = read("10301", "1", "1", "1", "10");
        for (String[] r : type1) assertNotNull(row(list(profile, R.id.ggggg), r[1]));

        tap(profile, R.id.ccccc);   // type 0
        // Only the first type 0 row is checked in detail; an empty read would make get(0) throw.
        String[] r0 = read("10301", "1", "0", "1", "10").get(0);
        View line = row(list(profile, R.id.ggggg), r0[1]);
        // Column 6 is not shown as stored: Global.lookupValue with 9 turns it into the text of
        // hhhhhhh.
        assertEquals(((Global) app).lookupValue(9, r0[6]), text(line, R.id.hhhhhhh));   // a leave type Global lists
        // The row shows column 7 followed by the native string for type 1, index 20.
        assertEquals(r0[7] + t(1, 20), text(line, R.id.iiiiiii));

        menu(profile, R.id.item2);
        RecordListActivity3 rows = next(RecordListActivity3.class);
        // Menu item2 opens RecordListActivity3, which must list every row of the 10314 read for
        // "1" by column 0.
        for (String[] r : read("10314", "14", "1")) assertNotNull(row(list(rows, R.id.bbbbb), r[0]));

        // The stamp for 20107 taken before the menu tap, so the later comparison proves a write
        // happened after this point.
        long before = DataHelper.INSTANCE.getLastTime(app, new String[]{"20107"});
        menu(profile, R.id.item3);
        // The confirm dialog's message is the text pppp gives for the same code, 20107.
        assertEquals(new SpiritNative().pppp(20107), message());
        confirm();
        // A strictly later stamp shows the 20107 write ran once the dialog was confirmed.
        assertTrue(DataHelper.INSTANCE.getLastTime(app, new String[]{"20107"}) > before);

        menu(profile, R.id.item1);
        // Item1 leads to ProductListActivity; only the started intent is checked here.
        assertEquals(ProductListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productsAddSetDefaultAndDelete() throws Exception {
        ProductListActivity products = open(ProductListActivity.class);
        // old is the product whose column 2 is "1" before the test; it has to be made default
        // again before the new entry can be deleted.
        String[] old = find(read("10106", "6"), 2, "1");
        menu(products, R.id.item1);
        AlertListActivity alerts = next(AlertListActivity.class);
        // The first entry the 103051 read offers is the one added; the test expects it not to be
        // in the 10106 list yet.
        String[] entry = read("103051", "5", "1", "10").get(0);
        row(list(alerts, R.id.bbbbb), entry[1]).performClick();      // 20308
        StartApp.settle();
        assertEquals(new SpiritNative().pppp(20308), message());
        confirm();
        // A confirmed add closes the picker by itself.
        assertTrue(alerts.isFinishing());
        // A product just added is not the default: its column 2 is "0".
        assertEquals("0", find(read("10106", "6"), 0, entry[0])[2]);

        // Opened again so the list holds the added row.
        products = open(ProductListActivity.class);
        row(list(products, R.id.bbbbb), entry[1]).findViewById(R.id.ddddddd).performClick();   // 20313
        StartApp.settle();
        // The message puts the product name between the native type 9 strings 58 and 62.
        assertEquals(t(9, 58) + entry[1] + t(9, 62), message());
        confirm();
        // The mark moves: the entry gains "1" in column 2 and the former default drops to "0".
        assertEquals("1", find(read("10106", "6"), 0, entry[0])[2]);
        assertEquals("0", find(read("10106", "6"), 0, old[0])[2]);

        // Makes the former default the default again, since the default row cannot be deleted, as
        // the next test shows; no message is checked here.
        row(list(products, R.id.bbbbb), old[1]).findViewById(R.id.ddddddd).performClick();
        StartApp.settle();
        confirm();
        row(list(products, R.id.bbbbb), entry[1]).findViewById(R.id.ccccccc).performClick();   // 20312
        StartApp.settle();
        // The delete message puts the name between type 9 strings 56 and 61.
        assertEquals(t(9, 56) + entry[1] + t(9, 61), message());
        confirm();
        assertNull(find(read("10106", "6"), 0, entry[0]));
        assertNull(row(list(products, R.id.bbbbb), entry[1]));
        // Deleted from the 10106 read and from the list, the entry is still offered by the 103051
        // read.
        assertNotNull(find(read("103051", "5", "1", "10"), 0, entry[0]));
    }

    @Test
    public void theDefaultProductIsNeitherDeletedNorSetAgain() throws Exception {
        ProductListActivity products = open(ProductListActivity.class);
        String[] def = find(read("10106", "6"), 2, "1");
        // The row count picks which refusal toast applies to the delete below.
        int count = read("10106", "6").size();
        row(list(products, R.id.bbbbb), def[1]).findViewById(R.id.ddddddd).performClick();
        StartApp.settle();
        confirm();
        // Setting the product that is already default is refused with this toast.
        assertEquals("#g-16", ShadowToast.getTextOfLatestToast());
        row(list(products, R.id.bbbbb), def[1]).findViewById(R.id.ccccccc).performClick();
        StartApp.settle();
        confirm();
        // Deleting the default is refused too, with one toast when it is the only product (count
        // 1) and another when others exist.
        assertEquals(count == 1 ? "#g-14" : "#g-15", ShadowToast.getTextOfLatestToast());
        // Column 2 is still "1", so neither tap changed the default.
        assertEquals("1", find(read("10106", "6"), 0, def[0])[2]);
    }

    // ---- History ----

    @Test
    public void historyCallsATappedNumber() throws Exception {
        // CALL_PHONE is granted first so the tap starts the call; the next test shows the path
        // without it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        HistoryActivity history = open(HistoryActivity.class);
        // The row is found by "Contact 1" in column 1; column 2 is the number shown in ccccccc and
        // dialled.
        String[] contact = find(read("10104", "4", "1", "10"), 1, "Contact 1");
        View line = row(list(history, R.id.bbbbb), contact[1]);
        assertEquals(contact[2], text(line, R.id.ccccccc));
        line.findViewById(R.id.ccccccc).performClick();
        Intent call = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data URI is "tel:" plus the stored number exactly, with no reformatting.
        assertEquals("tel:" + contact[2], call.getData().toString());
    }

    @Test
    public void historyRefusesANonNumberAndAsksForThePermission() throws Exception {
        // No CALL_PHONE is granted here, unlike the test above.
        HistoryActivity history = open(HistoryActivity.class);
        View bad = row(list(history, R.id.bbbbb), "+100000002");
        bad.findViewById(R.id.ccccccc).performClick();
        // This value is refused with a toast, and no intent is started for it.
        assertEquals("#c--124", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(history).getNextStartedActivity());
        row(list(history, R.id.bbbbb), "13800000001").findViewById(R.id.ccccccc).performClick();   // no CALL_PHONE yet
        // A plain-digit number without CALL_PHONE asks for that permission instead of starting a
        // call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ---- Help: the function list ----

    @Test
    public void helpListOpensEachFunction() throws Exception {
        HelpActivity help = open(HelpActivity.class);
        // Each entry is {index of the type 0 string shown in the row, screen it must start,
        // expected first "param" extra or null}; four entries reach TargetActivity42, each with
        // its own param: "5", "1", "2" and "8".
        Object[][] expect = {
            {29, TargetActivity42.class, "5"}, {68, TargetActivity39.class, null}, {65, TargetActivity42.class, "1"},
            {58, TargetActivity26.class, null}, {60, TargetActivity33.class, null}, {62, TargetActivity36.class, null},
            {54, TargetActivity24.class, null}, {50, TargetActivity16.class, null}, {57, TargetActivity23.class, null},
            {8, TargetActivity42.class, "2"}, {53, TargetActivity21.class, null}, {63, TargetActivity37.class, null},
            {66, TargetActivity42.class, "8"}};
        for (Object[] e : expect) {
            // Rows are found by their shown text, so the order of the rows in the list does not
            // matter.
            row(list(help, R.id.bbbbb), t(0, (Integer) e[0])).performClick();
            Intent intent = shadowOf(help).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
            // A null third value skips the param check for that row.
            if (e[2] != null) assertEquals(e[2], intent.getStringArrayExtra("param")[0]);
        }
    }

    @Test
    public void ranksAreAddedEditedAndDeleted() throws Exception {
        TargetActivity16 ranks = open(TargetActivity16.class);
        menu(ranks, R.id.item1);
        TargetActivity19 editor = next(TargetActivity19.class);
        String name = "Rank " + tag;
        // fill sets the editor's fields by position: the name, then "3", then four more values.
        fill(editor, name, "3", "a", "b", "c", "d");
        tap(editor, R.id.ccccc);   // 20304
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing());
        // The rank is found by name in column 1; column 2 holds the second field's value.
        String[] rank = find(read("10305", "5", "1", "0"), 1, name);
        assertEquals("3", rank[2]);

        // Opened again so the list holds the new rank.
        ranks = open(TargetActivity16.class);
        row(list(ranks, R.id.bbbbb), name).performClick();
        editor = next(TargetActivity19.class);
        // A tapped row fills the editor with its stored values, the name in field 0.
        assertEquals(name, fields(editor).get(0).getValue());
        fields(editor).get(1).setValue("4");
        tap(editor, R.id.ccccc);   // 20305
        assertTrue(editor.isFinishing());
        // The edited rank is found by the id from the first save, column 0, and now holds "4".
        assertEquals("4", find(read("10305", "5", "1", "0"), 0, rank[0])[2]);

        row(list(ranks, R.id.bbbbb), name).findViewById(R.id.ddddddd).performClick();   // 20306
        StartApp.settle();
        // The delete message uses the same type 9 strings, 56 and 61, as the product delete.
        assertEquals(t(9, 56) + name + t(9, 61), message());
        confirm();
        assertNull(find(read("10305", "5", "1", "0"), 0, rank[0]));
        assertNull(row(list(ranks, R.id.bbbbb), name));
    }

    @Test
    public void timePairsArePickedAddedEditedAndDeleted() throws Exception {
        TargetActivity24 pairs = open(TargetActivity24.class);
        menu(pairs, R.id.item1);
        TargetActivity20 pair = next(TargetActivity20.class);
        tap(pair, R.id.eeeee);   // both empty: refused
        // With both times empty, saving shows a toast built from three native strings and leaves
        // the screen open.
        assertEquals(t(9, 79) + t(1, 87) + t(9, 5), ShadowToast.getTextOfLatestToast());
        assertFalse(pair.isFinishing());
        // pick sets start 5:37 and end 22:11 through the picker; they come back as "05:37" and
        // "22:11".
        pick(pair, R.id.ccccc, 5, 37);
        pick(pair, R.id.ddddd, 22, 11);
        tap(pair, R.id.eeeee);   // 20301
        assertTrue(pair.isFinishing());
        // Pairs are found by their start in column 1; column 2 holds the end.
        String[] p = find(read("10304", "4", "1", "0"), 1, "05:37");
        assertEquals("22:11", p[2]);

        pairs = open(TargetActivity24.class);
        // The list shows a pair as start, dash, end.
        row(list(pairs, R.id.bbbbb), "05:37-22:11").performClick();
        pair = next(TargetActivity20.class);
        // Only the end changes, to 23:12; the start stays 05:37.
        pick(pair, R.id.ddddd, 23, 12);
        tap(pair, R.id.eeeee);   // 20302
        assertTrue(pair.isFinishing());
        assertEquals("23:12", find(read("10304", "4", "1", "0"), 0, p[0])[2]);

        pairs = open(TargetActivity24.class);
        row(list(pairs, R.id.bbbbb), "05:37-23:12").findViewById(R.id.ddddddd).performClick();   // 20303
        StartApp.settle();
        // This delete message ends with type 9 string 63, not the 61 that ranks use.
        assertEquals(t(9, 56) + "05:37-23:12" + t(9, 63), message());
        confirm();
        assertNull(find(read("10304", "4", "1", "0"), 0, p[0]));
        assertNull(row(list(pairs, R.id.bbbbb), "05:37-23:12"));
    }

    @Test
    public void infoPageLoadsThePageOfTheCheckedType() throws Exception {
        TargetActivity21 info = open(TargetActivity21.class);
        // The page for the checked type loads into this WebView.
        WebView web = info.findViewById(R.id.jjjjj);
        ((RadioButton) info.findViewById(R.id.ddddd)).setChecked(true);   // type 1
        StartApp.settle();
        // The path is column 0 of the first 10309 row for type 1; the loaded URL is the string
        // llll(0) returns followed by that path.
        String path = read("10309", "9", "1", "1").get(0)[0];
        assertEquals(new SpiritNative().llll(0) + path, shadowOf(web).getLastLoadedUrl());
        ((RadioButton) info.findViewById(R.id.iiiii)).setChecked(true);   // type 6: no page
        StartApp.settle();
        assertTrue(read("10309", "9", "6", "1").isEmpty());
        // Type 6 has no row, and the view then loads about:blank in place of the type 1 page.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void formOfTargetActivity23ChecksTheDayAndSaves() throws Exception {
        TargetActivity23 form = open(TargetActivity23.class);
        FormField day = form.findViewById(R.id.ccccc);
        day.setValue("");
        tap(form, R.id.ggggg);   // empty required field
        // An empty day is caught as a required field, and the message contains type 9 string 65.
        assertTrue(message().contains(t(9, 65)));
        day.setValue("30");                              // a valid day but above 28
        tap(form, R.id.ggggg);
        // The value 30 is refused with the type 9, index 93 toast.
        assertEquals(t(9, 93), ShadowToast.getTextOfLatestToast());
        day.setValue("17");
        ((FormField) form.findViewById(R.id.ddddd)).setValue("b " + tag);
        ((FormField) form.findViewById(R.id.eeeee)).setValue("c " + tag);
        ((FormField) form.findViewById(R.id.fffff)).setValue("d " + tag);
        tap(form, R.id.ggggg);   // 20507
        // The saved row keeps the form's order: day in column 0, ddddd's value in 1 and fffff's in
        // 3; column 2 is not checked.
        String[] saved = read("10502", "2").get(0);
        assertEquals("17", saved[0]);
        assertEquals("b " + tag, saved[1]);
        assertEquals("d " + tag, saved[3]);
        // A fresh TargetActivity23 shows the stored ddddd value, so the form loads what was saved.
        assertEquals("b " + tag, ((FormField) open(TargetActivity23.class).findViewById(R.id.ddddd)).getValue());
    }

    @Test
    public void formOfTargetActivity39ChecksTheLengthAndSaves() throws Exception {
        TargetActivity39 form = open(TargetActivity39.class);
        FormField id = form.findViewById(R.id.eeeee);
        id.setValue("ID0000000");                        // shorter than 18
        tap(form, R.id.hhhhh);
        assertEquals("#g-5", ShadowToast.getTextOfLatestToast());
        ((FormField) form.findViewById(R.id.ccccc)).setValue("Person " + tag);
        // 18 characters, "ID" and 16 digits, the length this form accepts.
        id.setValue("ID0000000000000042");
        tap(form, R.id.hhhhh);   // 20501
        // The saved row holds the ccccc value in column 1 and the id in column 3.
        String[] saved = read("10501", "1").get(0);
        assertEquals("Person " + tag, saved[1]);
        assertEquals("ID0000000000000042", saved[3]);
    }

    @Test
    public void listsOfTargetActivity26_33_37ShowServerRowsAndOpenTheirScreens() throws Exception {
        TargetActivity26 orders = open(TargetActivity26.class);
        String[] order = read("10601", "1").get(0);
        // Order rows show type 1 string 27 before column 1; the tap passes column 0 as the first
        // "param".
        row(list(orders, R.id.bbbbb), t(1, 27) + order[1]).performClick();
        Intent i = shadowOf(orders).getNextStartedActivity();
        assertEquals(TargetActivity25.class.getName(), i.getComponent().getClassName());
        assertEquals(order[0], i.getStringArrayExtra("param")[0]);

        TargetActivity33 tasks = open(TargetActivity33.class);
        String[] task = read("10622", "22").get(0);
        row(list(tasks, R.id.bbbbb), t(1, 34) + task[1]).performClick();
        i = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TargetActivity29.class.getName(), i.getComponent().getClassName());
        assertEquals(task[0], i.getStringArrayExtra("param")[0]);

        TargetActivity37 scheds = open(TargetActivity37.class);
        String[] sched = read("10312", "12").get(0);
        // Schedule rows read as column 3, a dash, then column 1.
        assertNotNull(row(list(scheds, R.id.bbbbb), sched[3] + "-" + sched[1]));
        menu(scheds, R.id.item1);
        RecordListActivity3 rows = next(RecordListActivity3.class);
        // This route is checked against the 10314 read with "0"; the profile menu route uses "1".
        for (String[] r : read("10314", "14", "0")) assertNotNull(row(list(rows, R.id.bbbbb), r[0]));
    }

    @Test
    public void memberListByModeLeadsToPagesAndDecisions() throws Exception {
        // Column 0 is the member's id, column 1 follows type 1 string 24 in the list, column 2
        // goes into the removal message and column 3 keys the 105031 and 10503 reads.
        String[] member = read("10504", "4", "1", "10").get(0);
        String shown = t(1, 24) + member[1];

        // The second argument is the mode; the same row leads to a different screen or action in
        // each mode.
        TargetActivity42 list = open(TargetActivity42.class, "2");
        row(list(list, R.id.bbbbb), shown).performClick();
        ChildPageActivity child = next(ChildPageActivity.class);
        // In mode "2" the row opens ChildPageActivity, which lists the 10302 rows for the member's
        // id.
        for (String[] r : read("10302", "2", member[0], "1", "1", "10")) assertNotNull(row(list(child, R.id.iiiii), r[1]));

        list = open(TargetActivity42.class, "5");
        row(list(list, R.id.bbbbb), shown).performClick();
        SecondPageActivity second = next(SecondPageActivity.class);
        // In mode "5" the first 105031 entry opens TargetActivity43, whose first field holds the
        // entry's column 1.
        String[] entry = read("105031", "3", member[3], "1", "10").get(0);
        row(list(second, R.id.bbbbb), entry[1]).performClick();
        TargetActivity43 decide = next(TargetActivity43.class);
        assertEquals(entry[1], ((FormField) ((LinearLayout) decide.findViewById(R.id.bbbbb)).getChildAt(0)).getValue());
        tap(decide, R.id.ccccc);   // 20503
        assertTrue(decide.isFinishing());
        // After the decision, column 3 of the 10503 row for this member and entry is "1".
        assertEquals("1", read("10503", "3", member[3], entry[0]).get(0)[3]);

        list = open(TargetActivity42.class, "1");       // a pick closes the list
        row(list(list, R.id.bbbbb), shown).performClick();
        StartApp.settle();
        assertTrue(list.isFinishing());

        list = open(TargetActivity42.class, "8");       // removal asks first; cancelled, nothing sent
        row(list(list, R.id.bbbbb), shown).performClick();
        StartApp.settle();
        assertEquals(t(9, 59) + member[2] + t(9, 64), message());
        AlertDialog d = dialog();
        // The negative button cancels, and the member still being in the 10504 read shows nothing
        // was removed.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle();
        assertNotNull(find(read("10504", "4", "1", "10"), 0, member[0]));
    }

    // ---- helpers ----

    private static String t(int type, int index) {
        // Each call makes a new SpiritNative, and its result serves as expected text in the
        // checks.
        return new SpiritNative().oooo(type, index);
    }

    private static ArrayList<FormField> fields(Activity activity) {
        ArrayList<FormField> out = new ArrayList<>();
        LinearLayout box = activity.findViewById(R.id.bbbbb);
        // Collects the children of bbbbb in layout order; a child that is not a FormField makes
        // the cast throw ClassCastException.
        for (int i = 0; i < box.getChildCount(); i++) out.add((FormField) box.getChildAt(i));
        return out;
    }

    private static void fill(Activity activity, String... values) {
        ArrayList<FormField> fields = fields(activity);
        // Values go to fields by position: more values than fields throws
        // IndexOutOfBoundsException, while fewer leave the remaining fields untouched.
        for (int i = 0; i < values.length; i++) fields.get(i).setValue(values[i]);
    }

    /** Sets the time through the field's picker (picker broadcast). */
    private static void pick(Activity form, int fieldId, int hour, int minute) throws Exception {
        // The date passed is fixed; only the time is checked.
        pickDateTime(form, fieldId, 2030, 0, 1, hour, minute);
        // %02d pads each part, so hour 5 and minute 37 must read "05:37".
        assertEquals(String.format("%02d:%02d", hour, minute), field(form, fieldId).getValue());
    }
}
