package com.alnevel.spirit;

import static org.junit.Assert.assertEquals;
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home tab: its two lists and buttons 2-4 (Profile, History, Help) with the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String tag = "T2" + (System.nanoTime() % 100000);

    @Before
    public void device() {
        // as the sign-in step stores it (see StartApp): with P1/D0 the fourth home button shows
        new DeviceInfo().putStoredString(app, 1, 0, "1");
        // Robolectric hands receivers the application's context, not the registering activity as
        // Android does; give it the manifest's theme so dialogs built from it (AlertListActivity) open.
        app.setTheme(R.style.AppTheme);
    }

    // ---- home tab ----

    @Test
    public void homeListsShowServerRowsAndButtonsOpenTheirScreens() throws Exception {
        // a record of category 1 (approved) for the second list: new, submitted, approved
        String name = "Rec " + tag;
        DataHelper.INSTANCE.clear(app, new String[]{"20619", "19", "1", name, "[]"});
        String[] rec = find(server("10607", "7", "-1", "0", "0"), 6, name);
        DataHelper.INSTANCE.clear(app, new String[]{"20622", "22", rec[0]});
        DataHelper.INSTANCE.clear(app, new String[]{"20623", "23", rec[0], rec[2], "", "", "1", "ok", "0"});
        assertNotNull(find(server("19902", "7", "1", "0", "0"), 6, name));

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StartApp.settle();
        for (String[] r : server("19801", "1", "1", "1", "10")) assertNotNull(row(home, R.id.ggggg, r[1]));
        assertNotNull(row(home, R.id.iiiii, name));

        int[] buttons = {R.id.ccccc, R.id.ddddd, R.id.eeeee};
        Class<?>[] screens = {ProfileActivity.class, HistoryActivity.class, HelpActivity.class};
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutTheDeviceValueTheHelpButtonIsGone() throws Exception {
        new DeviceInfo().putStoredString(app, 1, 0, "");
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StartApp.settle();
        assertNull(home.findViewById(R.id.eeeee));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.jjjjj)).getChildCount());
    }

    // ---- Profile ----

    @Test
    public void profileListsByTypeAndItsMenuOpensTheScreensAndClears() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class);
        ArrayList<String[]> type1 = server("10301", "1", "1", "1", "10");
        for (String[] r : type1) assertNotNull(row(profile, R.id.ggggg, r[1]));

        profile.findViewById(R.id.ccccc).performClick();   // type 0
        StartApp.settle();
        String[] r0 = server("10301", "1", "0", "1", "10").get(0);
        View line = row(profile, R.id.ggggg, r0[1]);
        assertEquals(((Global) app).lookupValue(9, r0[6]), text(line, R.id.hhhhhhh));   // a leave type Global lists
        assertEquals(r0[7] + t(1, 20), text(line, R.id.iiiiiii));

        menu(profile, R.id.item2);
        RecordListActivity3 rows = next(profile);
        for (String[] r : server("10314", "14", "1")) assertNotNull(row(rows, R.id.bbbbb, r[0]));

        long before = DataHelper.INSTANCE.getLastTime(app, new String[]{"20107"});
        menu(profile, R.id.item3);
        confirm(new SpiritNative().pppp(20107));
        assertTrue(DataHelper.INSTANCE.getLastTime(app, new String[]{"20107"}) > before);

        menu(profile, R.id.item1);
        assertEquals(ProductListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productsAddSetDefaultAndDelete() throws Exception {
        ProductListActivity products = start(ProductListActivity.class);
        String[] old = find(server("10106", "6"), 2, "1");
        menu(products, R.id.item1);
        AlertListActivity alerts = next(products);
        String[] entry = server("103051", "5", "1", "10").get(0);
        row(alerts, R.id.bbbbb, entry[1]).performClick();      // 20308
        StartApp.settle();
        confirm(new SpiritNative().pppp(20308));
        assertTrue(alerts.isFinishing());
        assertEquals("0", find(server("10106", "6"), 0, entry[0])[2]);

        products = start(ProductListActivity.class);
        row(products, R.id.bbbbb, entry[1]).findViewById(R.id.ddddddd).performClick();   // 20313
        StartApp.settle();
        confirm(t(9, 58) + entry[1] + t(9, 62));
        assertEquals("1", find(server("10106", "6"), 0, entry[0])[2]);
        assertEquals("0", find(server("10106", "6"), 0, old[0])[2]);

        row(products, R.id.bbbbb, old[1]).findViewById(R.id.ddddddd).performClick();
        StartApp.settle();
        confirm(null);
        row(products, R.id.bbbbb, entry[1]).findViewById(R.id.ccccccc).performClick();   // 20312
        StartApp.settle();
        confirm(t(9, 56) + entry[1] + t(9, 61));
        assertNull(find(server("10106", "6"), 0, entry[0]));
        assertNull(row(products, R.id.bbbbb, entry[1]));
        assertNotNull(find(server("103051", "5", "1", "10"), 0, entry[0]));
    }

    @Test
    public void theDefaultProductIsNeitherDeletedNorSetAgain() throws Exception {
        ProductListActivity products = start(ProductListActivity.class);
        String[] def = find(server("10106", "6"), 2, "1");
        int count = server("10106", "6").size();
        row(products, R.id.bbbbb, def[1]).findViewById(R.id.ddddddd).performClick();
        StartApp.settle();
        confirm(null);
        assertEquals("#g-16", ShadowToast.getTextOfLatestToast());
        row(products, R.id.bbbbb, def[1]).findViewById(R.id.ccccccc).performClick();
        StartApp.settle();
        confirm(null);
        assertEquals(count == 1 ? "#g-14" : "#g-15", ShadowToast.getTextOfLatestToast());
        assertEquals("1", find(server("10106", "6"), 0, def[0])[2]);
    }

    // ---- History ----

    @Test
    public void historyCallsATappedNumber() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        HistoryActivity history = start(HistoryActivity.class);
        String[] contact = find(server("10104", "4", "1", "10"), 1, "Contact 1");
        View line = row(history, R.id.bbbbb, contact[1]);
        assertEquals(contact[2], text(line, R.id.ccccccc));
        line.findViewById(R.id.ccccccc).performClick();
        Intent call = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + contact[2], call.getData().toString());
    }

    @Test
    public void historyRefusesANonNumberAndAsksForThePermission() throws Exception {
        HistoryActivity history = start(HistoryActivity.class);
        View bad = row(history, R.id.bbbbb, "+100000002");
        bad.findViewById(R.id.ccccccc).performClick();
        assertEquals("#c--124", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(history).getNextStartedActivity());
        row(history, R.id.bbbbb, "13800000001").findViewById(R.id.ccccccc).performClick();   // no CALL_PHONE yet
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ---- Help: the function list ----

    @Test
    public void helpListOpensEachFunction() throws Exception {
        HelpActivity help = start(HelpActivity.class);
        Object[][] expect = {
            {29, TargetActivity42.class, "5"}, {68, TargetActivity39.class, null}, {65, TargetActivity42.class, "1"},
            {58, TargetActivity26.class, null}, {60, TargetActivity33.class, null}, {62, TargetActivity36.class, null},
            {54, TargetActivity24.class, null}, {50, TargetActivity16.class, null}, {57, TargetActivity23.class, null},
            {8, TargetActivity42.class, "2"}, {53, TargetActivity21.class, null}, {63, TargetActivity37.class, null},
            {66, TargetActivity42.class, "8"}};
        for (Object[] e : expect) {
            row(help, R.id.bbbbb, t(0, (Integer) e[0])).performClick();
            Intent intent = shadowOf(help).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
            if (e[2] != null) assertEquals(e[2], intent.getStringArrayExtra("param")[0]);
        }
    }

    @Test
    public void ranksAreAddedEditedAndDeleted() throws Exception {
        TargetActivity16 ranks = start(TargetActivity16.class);
        menu(ranks, R.id.item1);
        TargetActivity19 editor = next(ranks);
        String name = "Rank " + tag;
        fill(editor, name, "3", "a", "b", "c", "d");
        editor.findViewById(R.id.ccccc).performClick();   // 20304
        StartApp.settle();
        assertTrue(editor.isFinishing());
        String[] rank = find(server("10305", "5", "1", "0"), 1, name);
        assertEquals("3", rank[2]);

        ranks = start(TargetActivity16.class);
        row(ranks, R.id.bbbbb, name).performClick();
        editor = next(ranks);
        assertEquals(name, fields(editor).get(0).getValue());
        fields(editor).get(1).setValue("4");
        editor.findViewById(R.id.ccccc).performClick();   // 20305
        StartApp.settle();
        assertTrue(editor.isFinishing());
        assertEquals("4", find(server("10305", "5", "1", "0"), 0, rank[0])[2]);

        row(ranks, R.id.bbbbb, name).findViewById(R.id.ddddddd).performClick();   // 20306
        StartApp.settle();
        confirm(t(9, 56) + name + t(9, 61));
        assertNull(find(server("10305", "5", "1", "0"), 0, rank[0]));
        assertNull(row(ranks, R.id.bbbbb, name));
    }

    @Test
    public void timePairsArePickedAddedEditedAndDeleted() throws Exception {
        TargetActivity24 pairs = start(TargetActivity24.class);
        menu(pairs, R.id.item1);
        TargetActivity20 pair = next(pairs);
        pair.findViewById(R.id.eeeee).performClick();   // both empty: refused
        StartApp.settle();
        assertEquals(t(9, 79) + t(1, 87) + t(9, 5), ShadowToast.getTextOfLatestToast());
        pick(pair, R.id.ccccc, 5, 37);
        pick(pair, R.id.ddddd, 22, 11);
        pair.findViewById(R.id.eeeee).performClick();   // 20301
        StartApp.settle();
        assertTrue(pair.isFinishing());
        String[] p = find(server("10304", "4", "1", "0"), 1, "05:37");
        assertEquals("22:11", p[2]);

        pairs = start(TargetActivity24.class);
        row(pairs, R.id.bbbbb, "05:37-22:11").performClick();
        pair = next(pairs);
        pick(pair, R.id.ddddd, 23, 12);
        pair.findViewById(R.id.eeeee).performClick();   // 20302
        StartApp.settle();
        assertTrue(pair.isFinishing());
        assertEquals("23:12", find(server("10304", "4", "1", "0"), 0, p[0])[2]);

        pairs = start(TargetActivity24.class);
        row(pairs, R.id.bbbbb, "05:37-23:12").findViewById(R.id.ddddddd).performClick();   // 20303
        StartApp.settle();
        confirm(t(9, 56) + "05:37-23:12" + t(9, 63));
        assertNull(find(server("10304", "4", "1", "0"), 0, p[0]));
        assertNull(row(pairs, R.id.bbbbb, "05:37-23:12"));
    }

    @Test
    public void infoPageLoadsThePageOfTheCheckedType() throws Exception {
        TargetActivity21 info = start(TargetActivity21.class);
        WebView web = info.findViewById(R.id.jjjjj);
        ((RadioButton) info.findViewById(R.id.ddddd)).setChecked(true);   // type 1
        StartApp.settle();
        String path = server("10309", "9", "1", "1").get(0)[0];
        assertEquals(new SpiritNative().llll(0) + path, shadowOf(web).getLastLoadedUrl());
        ((RadioButton) info.findViewById(R.id.iiiii)).setChecked(true);   // type 6: no page
        StartApp.settle();
        assertNull(server("10309", "9", "6", "1"));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void formOfTargetActivity23ChecksTheDayAndSaves() throws Exception {
        TargetActivity23 form = start(TargetActivity23.class);
        FormField day = form.findViewById(R.id.ccccc);
        day.setValue("");
        form.findViewById(R.id.ggggg).performClick();   // empty required field
        StartApp.settle();
        assertTrue(message().contains(t(9, 65)));
        day.setValue("30");                              // a valid day but above 28
        form.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        assertEquals(t(9, 93), ShadowToast.getTextOfLatestToast());
        day.setValue("17");
        ((FormField) form.findViewById(R.id.ddddd)).setValue("b " + tag);
        ((FormField) form.findViewById(R.id.eeeee)).setValue("c " + tag);
        ((FormField) form.findViewById(R.id.fffff)).setValue("d " + tag);
        form.findViewById(R.id.ggggg).performClick();   // 20507
        StartApp.settle();
        String[] saved = server("10502", "2").get(0);
        assertEquals("17", saved[0]);
        assertEquals("b " + tag, saved[1]);
        assertEquals("d " + tag, saved[3]);
        assertEquals("b " + tag, ((FormField) start(TargetActivity23.class).findViewById(R.id.ddddd)).getValue());
    }

    @Test
    public void formOfTargetActivity39ChecksTheLengthAndSaves() throws Exception {
        TargetActivity39 form = start(TargetActivity39.class);
        FormField id = form.findViewById(R.id.eeeee);
        id.setValue("ID0000000");                        // shorter than 18
        form.findViewById(R.id.hhhhh).performClick();
        StartApp.settle();
        assertEquals("#g-5", ShadowToast.getTextOfLatestToast());
        ((FormField) form.findViewById(R.id.ccccc)).setValue("Person " + tag);
        id.setValue("ID0000000000000042");
        form.findViewById(R.id.hhhhh).performClick();   // 20501
        StartApp.settle();
        String[] saved = server("10501", "1").get(0);
        assertEquals("Person " + tag, saved[1]);
        assertEquals("ID0000000000000042", saved[3]);
    }

    @Test
    public void listsOfTargetActivity26_33_37ShowServerRowsAndOpenTheirScreens() throws Exception {
        TargetActivity26 orders = start(TargetActivity26.class);
        String[] order = server("10601", "1").get(0);
        row(orders, R.id.bbbbb, t(1, 27) + order[1]).performClick();
        Intent i = shadowOf(orders).getNextStartedActivity();
        assertEquals(TargetActivity25.class.getName(), i.getComponent().getClassName());
        assertEquals(order[0], i.getStringArrayExtra("param")[0]);
        menu(orders, R.id.item1);
        assertEquals("", shadowOf(orders).getNextStartedActivity().getStringArrayExtra("param")[0]);

        TargetActivity33 tasks = start(TargetActivity33.class);
        String[] task = server("10622", "22").get(0);
        row(tasks, R.id.bbbbb, t(1, 34) + task[1]).performClick();
        i = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TargetActivity29.class.getName(), i.getComponent().getClassName());
        assertEquals(task[0], i.getStringArrayExtra("param")[0]);
        menu(tasks, R.id.item1);
        assertEquals(7, shadowOf(tasks).getNextStartedActivity().getStringArrayExtra("param").length);

        TargetActivity37 scheds = start(TargetActivity37.class);
        String[] sched = server("10312", "12").get(0);
        row(scheds, R.id.bbbbb, sched[3] + "-" + sched[1]).performClick();
        i = shadowOf(scheds).getNextStartedActivity();
        assertEquals(TargetActivity35.class.getName(), i.getComponent().getClassName());
        assertEquals(sched[0], i.getStringArrayExtra("param")[0]);
        menu(scheds, R.id.item1);
        RecordListActivity3 rows = next(scheds);
        for (String[] r : server("10314", "14", "0")) assertNotNull(row(rows, R.id.bbbbb, r[0]));
    }

    @Test
    public void memberListByModeLeadsToPagesAndDecisions() throws Exception {
        String[] member = server("10504", "4", "1", "10").get(0);
        String shown = t(1, 24) + member[1];

        TargetActivity42 list = start(TargetActivity42.class, "2");
        row(list, R.id.bbbbb, shown).performClick();
        ChildPageActivity child = next(list);
        for (String[] r : server("10302", "2", member[0], "1", "1", "10")) assertNotNull(row(child, R.id.iiiii, r[1]));

        list = start(TargetActivity42.class, "5");
        row(list, R.id.bbbbb, shown).performClick();
        SecondPageActivity second = next(list);
        String[] entry = server("105031", "3", member[3], "1", "10").get(0);
        row(second, R.id.bbbbb, entry[1]).performClick();
        TargetActivity43 decide = next(second);
        assertEquals(entry[1], ((FormField) ((LinearLayout) decide.findViewById(R.id.bbbbb)).getChildAt(0)).getValue());
        decide.findViewById(R.id.ccccc).performClick();   // 20503
        StartApp.settle();
        assertTrue(decide.isFinishing());
        assertEquals("1", server("10503", "3", member[3], entry[0]).get(0)[3]);

        list = start(TargetActivity42.class, "1");       // a pick closes the list
        row(list, R.id.bbbbb, shown).performClick();
        StartApp.settle();
        assertTrue(list.isFinishing());

        list = start(TargetActivity42.class, "8");       // removal asks first; cancelled, nothing sent
        row(list, R.id.bbbbb, shown).performClick();
        StartApp.settle();
        AlertDialog d = dialog(t(9, 59) + member[2] + t(9, 64));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle();
        assertNotNull(find(server("10504", "4", "1", "10"), 0, member[0]));
    }

    // ---- helpers ----

    private static String t(int type, int index) {
        return new SpiritNative().oooo(type, index);
    }

    private ArrayList<String[]> server(String... query) {
        return DataHelper.INSTANCE.downloadList(app, query);
    }

    private static String[] find(ArrayList<String[]> rows, int col, String value) {
        if (rows != null) for (String[] r : rows) if (r[col].equals(value)) return r;
        return null;
    }

    private <T extends Activity> T start(Class<T> cls, String... param) throws Exception {
        Intent intent = new Intent(app, cls);
        if (param.length > 0) intent.putExtra("param", param);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    /** Builds the screen the given one has just started, from the intent it started it with. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    private static void menu(Activity activity, int itemId) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        StartApp.settle();
    }

    /** The row of list listId whose views show text (all rows laid out), or null. */
    private static View row(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        int width = Math.max(list.getWidth(), 480);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        if (message != null) assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    private static String message() {
        return ((TextView) dialog(null).findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm(String message) throws Exception {
        dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    private static ArrayList<FormField> fields(Activity activity) {
        ArrayList<FormField> out = new ArrayList<>();
        LinearLayout box = activity.findViewById(R.id.bbbbb);
        for (int i = 0; i < box.getChildCount(); i++) out.add((FormField) box.getChildAt(i));
        return out;
    }

    private static void fill(Activity activity, String... values) {
        ArrayList<FormField> fields = fields(activity);
        for (int i = 0; i < values.length; i++) fields.get(i).setValue(values[i]);
    }

    /** Taps the field's box, sets the time on the picker it opens and confirms (picker broadcast). */
    private static void pick(Activity form, int fieldId, int hour, int minute) throws Exception {
        form.findViewById(fieldId).findViewById(R.id.bbbbbb).performClick();
        DateTimePickerActivity picker = next(form);
        TimePicker time = picker.findViewById(R.id.ddddd);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        assertEquals(String.format("%02d:%02d", hour, minute), ((FormField) form.findViewById(fieldId)).getValue());
    }
}
