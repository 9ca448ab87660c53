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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab's Detail job: category lists -> records of a category (TargetActivity31) -> the record
 * form (BottomSheetHost: dynamic fields, date and list pickers, photo, save and submit) or the review
 * (TargetActivity28), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpiritNative lib = new SpiritNative();

    /**
     * Each test has its own app folders, while FileProvider keeps the folders it first saw in a static
     * cache that on a device lives as long as the process: clear it, as a new process would have it.
     */
    @Before
    public void freshFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void detailOpensACategoryAndItsRecordIsEditedSavedAndSubmitted() throws Exception {
        String name = "Edit " + System.nanoTime();
        String id = draft("1", name, "[[\"201\",\"Old A\"],[\"202\",\"3.00\"],[\"203\",\"2030-01-02\"]]");

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StartApp.settle();
        home.findViewById(R.id.bbbbb).performClick();
        DetailActivity detail = next(home, DetailActivity.class);
        assertEquals(lib.oooo(0, 59), text(detail, R.id.aaaaa));
        assertEquals(5, list(detail, R.id.ccccc).getAdapter().getItemCount());
        assertEquals(4, list(detail, R.id.eeeee).getAdapter().getItemCount());
        clickRow(list(detail, R.id.ccccc), lib.oooo(1, 10));          // position 0: the drafts, "-1"
        TargetActivity31 records = next(detail, TargetActivity31.class);
        assertEquals(lib.oooo(0, 23), text(records, R.id.aaaaa));
        clickRow(list(records, R.id.bbbbb), name);
        BottomSheetHost form = next(records, BottomSheetHost.class);

        assertEquals(lib.oooo(0, 21), text(form, R.id.aaaaa));
        assertEquals(name, field(form, R.id.eeeee).getValue());
        assertEquals(label("5", "1"), field(form, R.id.fffff).getValue());
        assertEquals("Old A", field(form, 201).getValue());
        assertTrue(form.findViewById(204) instanceof CellView);
        type(form, 201, "New A");
        type(form, 202, "12.5");
        form.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        assertEquals("New A", saved(id, "201"));
        assertEquals("12.5", saved(id, "202"));

        assertEquals(lib.oooo(2, 4), text(form, R.id.iiiii));
        form.findViewById(R.id.iiiii).performClick();
        StartApp.settle();
        confirm();
        assertTrue(form.isFinishing());
        assertNotNull(find(rows("10608", "8", "0", "1", "1000"), 4, name));
    }

    @Test
    public void newRecordTakesOutletDateAndPhotoAndIsStored() throws Exception {
        String name = "New " + System.nanoTime();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item1, 0);
        BottomSheetHost form = next(detail, BottomSheetHost.class);
        assertEquals(lib.oooo(0, 20), text(form, R.id.aaaaa));
        assertEquals(View.GONE, form.findViewById(R.id.hhhhh).getVisibility());

        // the outlet through the list picker; its form's fields follow
        field(form, R.id.fffff).findViewById(R.id.bbbbbb).performClick();
        ResultActivity2 picker = next(form, ResultActivity2.class);
        clickRow(list(picker, R.id.bbbbb), label("5", "1"));
        StartApp.settle();
        assertTrue(picker.isFinishing());
        assertEquals(label("5", "1"), field(form, R.id.fffff).getValue());
        assertEquals(lib.oooo(9, 74), field(form, R.id.eeeee).getHint());
        type(form, R.id.eeeee, name);
        type(form, 202, "4");

        // the date through the date picker: [value, view id] comes back by broadcast
        field(form, 203).findViewById(R.id.bbbbbb).performClick();
        Intent asked = shadowOf(form).peekNextStartedActivity();
        assertEquals("203", asked.getStringArrayExtra("param")[2]);
        DateTimePickerActivity dates = next(form, DateTimePickerActivity.class);
        ((DatePicker) dates.findViewById(R.id.ccccc)).updateDate(2030, 0, 15);
        dates.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        assertTrue(dates.isFinishing());
        assertEquals("2030-01-15", field(form, 203).getValue());

        // the photo: CellView's sheet, first option = camera
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CellView photo = form.findViewById(204);
        photo.findViewById(R.id.eeeeee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jjjjjj).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera writes its picture where EXTRA_OUTPUT points: the screen's capture file
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg",
            new File(form.getExternalCacheDir(), lib.oooo(9, 14)));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertFalse(photo.isUnchanged());
        assertNotNull(((ImageView) photo.findViewById(R.id.ffffff)).getDrawable());

        form.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        String[] row = find(rows("10607", "7", "-1", "0", "0"), 6, name);
        assertNotNull(row);
        assertEquals("1", row[3]);
        assertEquals("4", saved(row[1], "202"));
        assertEquals("2030-01-15", saved(row[1], "203"));
        // the new id came back with the save: the screen is now the draft's, and the photo went up
        assertEquals(lib.oooo(0, 21), text(form, R.id.aaaaa));
        assertEquals(View.VISIBLE, form.findViewById(R.id.iiiii).getVisibility());
        assertEquals(row[1] + "-1-204", DataHelper.INSTANCE.download(app, new String[] {"10618", "18", row[1], "1", "204"}));
    }

    @Test
    public void listPickAndGalleryPhotoAreSavedWithTheRecord() throws Exception {
        String name = "List " + System.nanoTime();
        String id = draft("2", name, "[[\"211\",\"D\"]]");
        BottomSheetHost form = open(BottomSheetHost.class, find(rows("10607", "7", "-1", "0", "0"), 6, name));
        FormField listField = field(form, 212);
        assertEquals("", listField.getValue());
        listField.findViewById(R.id.bbbbbb).performClick();
        Intent asked = shadowOf(form).peekNextStartedActivity();
        assertEquals("8", asked.getStringArrayExtra("param")[1]);
        ResultActivity2 picker = next(form, ResultActivity2.class);
        clickRow(list(picker, R.id.bbbbb), lib.oooo(9, 32));
        StartApp.settle();
        assertTrue(picker.isFinishing());
        assertEquals(lib.oooo(9, 32), listField.getValue());
        assertEquals("1", listField.getCode());

        // date and time through the picker (2060002): [value, view id] comes back by broadcast
        field(form, 214).findViewById(R.id.bbbbbb).performClick();
        DateTimePickerActivity dates = next(form, DateTimePickerActivity.class);
        ((DatePicker) dates.findViewById(R.id.ccccc)).updateDate(2030, 0, 15);
        ((TimePicker) dates.findViewById(R.id.ddddd)).setHour(9);
        ((TimePicker) dates.findViewById(R.id.ddddd)).setMinute(30);
        dates.findViewById(R.id.ggggg).performClick();
        StartApp.settle();
        assertEquals("2030-01-15 09:30", field(form, 214).getValue());

        // the photo: CellView's sheet, second option = gallery; the gallery answers with the file
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CellView photo = form.findViewById(213);
        photo.findViewById(R.id.eeeeee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kkkkkk).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(lib.oooo(9, 13), gallery.intent.getType());
        File picked = new File(app.getCacheDir(), "picked-" + id + ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertFalse(photo.isUnchanged());

        form.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        assertEquals("1", saved(id, "212"));
        assertEquals("2030-01-15 09:30", saved(id, "214"));
        assertEquals(id + "-1-213", DataHelper.INSTANCE.download(app, new String[] {"10618", "18", id, "1", "213"}));

        // reopened, the stored code shows as its label again
        BottomSheetHost again = open(BottomSheetHost.class, find(rows("10607", "7", "-1", "0", "0"), 6, name));
        assertEquals(lib.oooo(9, 32), field(again, 212).getValue());
    }

    @Test
    public void pendingRecordIsApprovedWithAComment() throws Exception {
        String name = "Review " + System.nanoTime();
        String id = draft("1", name, "[[\"201\",\"R\"],[\"202\",\"1.00\"],[\"203\",\"2030-03-04\"]]");
        DataHelper.INSTANCE.clear(app, new String[] {"20622", "22", id});

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        StartApp.settle();
        clickRow(list(detail, R.id.eeeee), lib.oooo(1, 15));         // position 0: pending, "4"
        TargetActivity31 pending = next(detail, TargetActivity31.class);
        assertEquals(lib.oooo(0, 15), text(pending, R.id.aaaaa));
        clickRow(list(pending, R.id.bbbbb), name);
        TargetActivity28 review = next(pending, TargetActivity28.class);
        assertEquals(lib.oooo(0, 82), text(review, R.id.aaaaa));
        assertEquals(name, field(review, R.id.eeeee).getValue());
        assertEquals(label("5", "1"), field(review, R.id.fffff).getValue());
        assertEquals("R", field(review, 201).getValue());
        assertFalse(field(review, 201).getInputEnabled());

        String comment = "Fine " + id;
        type(review, R.id.jjjjj, comment);
        review.findViewById(R.id.ooooo).performClick();
        StartApp.settle();
        confirm();
        assertTrue(review.isFinishing());
        String[] done = find(rows("10608", "8", "1", "1", "1000"), 7, comment);
        assertNotNull(done);
        assertEquals("1", done[6]);
        assertEquals(lib.oooo(9, 12), find(rows("10607", "7", "1", "0", "0"), 6, name)[5]);
        // the list behind took the broadcast and dropped the reviewed record
        assertNull(findRow(list(pending, R.id.bbbbb), name));
    }

    @Test
    public void invalidFieldsBlockTheSave() throws Exception {
        String name = "Rules " + System.nanoTime();
        String id = draft("1", name, "[[\"201\",\"A\"],[\"202\",\"2.00\"],[\"203\",\"2030-01-02\"]]");
        BottomSheetHost form = open(BottomSheetHost.class, find(rows("10607", "7", "-1", "0", "0"), 6, name));
        String labelB = field(form, 202).getLabel().replaceAll("\\s+", "");

        // a required field left empty: a message names it, nothing is sent
        type(form, 202, "");
        form.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        assertEquals(labelB + lib.oooo(9, 65), message(ShadowDialog.getLatestDialog()));
        // a number field holding no number
        type(form, 202, "x1");
        form.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        assertEquals(lib.oooo(9, 79) + labelB + lib.oooo(9, 5), ShadowToast.getTextOfLatestToast());
        // a text longer than the field's limit (20 bytes)
        type(form, 202, "5");
        type(form, 201, "123456789012345678901");
        form.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("20"));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getIntExtra("code", 0) == 20620);
        }
        assertEquals("2.00", saved(id, "202"));
        assertEquals("A", saved(id, "201"));
        // the field left empty may be: the save goes through
        type(form, 201, "");
        form.findViewById(R.id.jjjjj).performClick();
        StartApp.settle();
        assertEquals("5", saved(id, "202"));
    }

    // ---- the app's own read and write paths, and the screens as the callers join them ----

    /** A draft record of the outlet, written as BottomSheetHost writes a new one; returns its id. */
    private String draft(String outlet, String name, String payload) {
        DataHelper.INSTANCE.clear(app, new String[] {"20619", "19", outlet, name, payload});
        String[] row = find(rows("10607", "7", "-1", "0", "0"), 6, name);
        assertNotNull(row);
        return row[1];
    }

    private List<String[]> rows(String... request) {
        ArrayList<String[]> rows = DataHelper.INSTANCE.downloadList(app, request);
        return rows == null ? new ArrayList<String[]>() : rows;
    }

    private static String[] find(List<String[]> rows, int column, String value) {
        for (String[] row : rows) if (row[column].equals(value)) return row;
        return null;
    }

    private String saved(String id, String fieldId) {
        String[] row = find(rows("10612", "12", id, "1"), 0, fieldId);
        return row == null ? null : row[1];
    }

    private String label(String list, String key) {
        return find(rows("10000", "0", list, ""), 0, key)[1];
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return started(Robolectric.buildActivity(cls, intent).setup().get());
    }

    private <T extends Activity> T open(Class<T> cls, String[] param) throws InterruptedException {
        assertNotNull(param);
        return started(Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("param", param)).setup().get());
    }

    /**
     * Android hands the receivers an activity registers the activity itself, and the screens show
     * their result dialogs on it; Robolectric hands them the activity's base context, which has no
     * theme: it gets the app's theme, as the activity has.
     */
    private static <T extends Activity> T started(T activity) throws InterruptedException {
        activity.getBaseContext().setTheme(R.style.AppTheme);
        StartApp.settle();
        return activity;
    }

    private static FormField field(Activity activity, int id) {
        return (FormField) activity.findViewById(id);
    }

    /** Types into the field's box as a user does. */
    private static void type(Activity activity, int id, String text) {
        ((EditText) field(activity, id).findViewById(R.id.bbbbbb)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View findRow(RecyclerView list, String shown) {
        list(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), shown)) return list.getChildAt(i);
        }
        return null;
    }

    /** Lays the list out tall enough to hold every row it has. */
    private static void list(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
    }

    private static void clickRow(RecyclerView list, String shown) {
        View row = findRow(list, shown);
        assertNotNull("no row shows " + shown, row);
        row.findViewById(R.id.line).performClick();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Confirms the result dialog the screen shows after a write. */
    private static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }
}
