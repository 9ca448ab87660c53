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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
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

        LauncherActivity home = open(LauncherActivity.class);
        home.findViewById(R.id.bbbbb).performClick();
        DetailActivity detail = next(DetailActivity.class);
        assertEquals(lib.oooo(0, 59), text(detail, R.id.aaaaa));
        assertEquals(5, list(detail, R.id.ccccc).getAdapter().getItemCount());
        assertEquals(4, list(detail, R.id.eeeee).getAdapter().getItemCount());
        clickRow(list(detail, R.id.ccccc), lib.oooo(1, 10));          // position 0: the drafts, "-1"
        TargetActivity31 records = next(TargetActivity31.class);
        assertEquals(lib.oooo(0, 23), text(records, R.id.aaaaa));
        clickRow(list(records, R.id.bbbbb), name);
        BottomSheetHost form = next(BottomSheetHost.class);

        assertEquals(lib.oooo(0, 21), text(form, R.id.aaaaa));
        assertEquals(name, field(form, R.id.eeeee).getValue());
        assertEquals(label("5", "1"), field(form, R.id.fffff).getValue());
        assertEquals("Old A", field(form, 201).getValue());
        assertTrue(form.findViewById(204) instanceof CellView);
        type(form, 201, "New A");
        type(form, 202, "12.5");
        tap(form, R.id.jjjjj);
        assertEquals("New A", saved(id, "201"));
        assertEquals("12.5", saved(id, "202"));

        assertEquals(lib.oooo(2, 4), text(form, R.id.iiiii));
        tap(form, R.id.iiiii);
        confirm();
        assertTrue(form.isFinishing());
        assertNotNull(find(read("10608", "8", "0", "1", "1000"), 4, name));
    }

    @Test
    public void newRecordTakesOutletDateAndPhotoAndIsStored() throws Exception {
        String name = "New " + System.nanoTime();
        menu(open(DetailActivity.class), R.id.item1);
        BottomSheetHost form = next(BottomSheetHost.class);
        assertEquals(lib.oooo(0, 20), text(form, R.id.aaaaa));
        assertEquals(View.GONE, form.findViewById(R.id.hhhhh).getVisibility());

        // the outlet through the list picker; its form's fields follow
        field(form, R.id.fffff).findViewById(R.id.bbbbbb).performClick();
        ResultActivity2 picker = next(ResultActivity2.class);
        clickRow(list(picker, R.id.bbbbb), label("5", "1"));
        StartApp.settle();
        assertTrue(picker.isFinishing());
        assertEquals(label("5", "1"), field(form, R.id.fffff).getValue());
        assertEquals(lib.oooo(9, 74), field(form, R.id.eeeee).getHint());
        type(form, R.id.eeeee, name);
        type(form, 202, "4");

        // the date through the date picker: [value, view id] comes back by broadcast
        assertEquals("203", pickDateTime(form, 203, 2030, 0, 15, 0, 0).getIntent().getStringArrayExtra("param")[2]);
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

        tap(form, R.id.jjjjj);
        String[] row = find(read("10607", "7", "-1", "0", "0"), 6, name);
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
        BottomSheetHost form = open(BottomSheetHost.class, find(read("10607", "7", "-1", "0", "0"), 6, name));
        FormField listField = field(form, 212);
        assertEquals("", listField.getValue());
        listField.findViewById(R.id.bbbbbb).performClick();
        Intent asked = shadowOf(form).peekNextStartedActivity();
        assertEquals("8", asked.getStringArrayExtra("param")[1]);
        ResultActivity2 picker = next(ResultActivity2.class);
        clickRow(list(picker, R.id.bbbbb), lib.oooo(9, 32));
        StartApp.settle();
        assertTrue(picker.isFinishing());
        assertEquals(lib.oooo(9, 32), listField.getValue());
        assertEquals("1", listField.getCode());

        // date and time through the picker (2060002): [value, view id] comes back by broadcast
        pickDateTime(form, 214, 2030, 0, 15, 9, 30);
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
        // a second pick, cancelled, deletes nothing: not the picked file either
        photo.findViewById(R.id.eeeeee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kkkkkk).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(form.getContentResolver()).getDeletedUris().isEmpty());

        tap(form, R.id.jjjjj);
        assertEquals("1", saved(id, "212"));
        assertEquals("2030-01-15 09:30", saved(id, "214"));
        assertEquals(id + "-1-213", DataHelper.INSTANCE.download(app, new String[] {"10618", "18", id, "1", "213"}));

        // reopened, the stored code shows as its label again
        BottomSheetHost again = open(BottomSheetHost.class, find(read("10607", "7", "-1", "0", "0"), 6, name));
        assertEquals(lib.oooo(9, 32), field(again, 212).getValue());
    }

    @Test
    public void aPhotoThatIsNoPictureIsNotSaved() throws Exception {
        String name = "NoPicture " + System.nanoTime();
        draft("1", name, "[[\"201\",\"A\"]]");
        BottomSheetHost form = open(BottomSheetHost.class, find(read("10607", "7", "-1", "0", "0"), 6, name));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CellView photo = form.findViewById(204);
        File crop = new File(form.getExternalCacheDir(), lib.oooo(9, 15));
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // what is no picture decodes to none, as on a device
        // the camera left its file without a picture
        photo.findViewById(R.id.eeeeee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jjjjjj).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        Files.write(new File(form.getExternalCacheDir(), lib.oooo(9, 14)).toPath(), "text".getBytes());
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertFalse(crop.exists());
        // the gallery answered with a file that is no picture
        photo.findViewById(R.id.eeeeee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kkkkkk).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.txt");
        Files.write(picked.toPath(), "text".getBytes());
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertFalse(crop.exists());
        // the gallery answered with a picture that resolves to no file here
        photo.findViewById(R.id.eeeeee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kkkkkk).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertFalse(crop.exists());
    }

    @Test
    public void aRecordsCommentIsShownWhenItsHolderWasHiddenForOneWithout() throws Exception {
        String with = "Said " + System.nanoTime(), without = "Unsaid " + System.nanoTime();
        for (String name : new String[] {with, without}) {
            String id = draft("1", name, "[[\"201\",\"A\"]]");
            DataHelper.INSTANCE.clear(app, new String[] {"20622", "22", id});
            DataHelper.INSTANCE.clear(app, new String[] {"20623", "23", id, "1", "", "", "0", with.equals(name) ? "why" : "", ""});
        }
        shownAgainWhenReused(list(open(TargetActivity31.class, "2"), R.id.bbbbb), without, with, R.id.hhhhhhh);
    }

    @Test
    public void pendingRecordIsApprovedWithAComment() throws Exception {
        String name = "Review " + System.nanoTime();
        String id = draft("1", name, "[[\"201\",\"R\"],[\"202\",\"1.00\"],[\"203\",\"2030-03-04\"]]");
        DataHelper.INSTANCE.clear(app, new String[] {"20622", "22", id});

        DetailActivity detail = open(DetailActivity.class);
        clickRow(list(detail, R.id.eeeee), lib.oooo(1, 15));         // position 0: pending, "4"
        TargetActivity31 pending = next(TargetActivity31.class);
        assertEquals(lib.oooo(0, 15), text(pending, R.id.aaaaa));
        clickRow(list(pending, R.id.bbbbb), name);
        TargetActivity28 review = next(TargetActivity28.class);
        assertEquals(lib.oooo(0, 82), text(review, R.id.aaaaa));
        assertEquals(name, field(review, R.id.eeeee).getValue());
        assertEquals(label("5", "1"), field(review, R.id.fffff).getValue());
        assertEquals("R", field(review, 201).getValue());
        assertFalse(field(review, 201).getInputEnabled());

        String comment = "Fine " + id;
        type(review, R.id.jjjjj, comment);
        tap(review, R.id.ooooo);
        confirm();
        assertTrue(review.isFinishing());
        String[] done = find(read("10608", "8", "1", "1", "1000"), 7, comment);
        assertNotNull(done);
        assertEquals("1", done[6]);
        assertEquals(lib.oooo(9, 12), find(read("10607", "7", "1", "0", "0"), 6, name)[5]);
        // the list behind took the broadcast and dropped the reviewed record
        assertNull(row(list(pending, R.id.bbbbb), name));
    }

    @Test
    public void invalidFieldsBlockTheSave() throws Exception {
        String name = "Rules " + System.nanoTime();
        String id = draft("1", name, "[[\"201\",\"A\"],[\"202\",\"2.00\"],[\"203\",\"2030-01-02\"]]");
        BottomSheetHost form = open(BottomSheetHost.class, find(read("10607", "7", "-1", "0", "0"), 6, name));
        String labelB = field(form, 202).getLabel().replaceAll("\\s+", "");

        // a required field left empty: a message names it, nothing is sent
        type(form, 202, "");
        tap(form, R.id.jjjjj);
        assertEquals(labelB + lib.oooo(9, 65), message());
        // a number field holding no number
        type(form, 202, "x1");
        tap(form, R.id.jjjjj);
        assertEquals(lib.oooo(9, 79) + labelB + lib.oooo(9, 5), ShadowToast.getTextOfLatestToast());
        // a text longer than the field's limit (20 bytes)
        type(form, 202, "5");
        type(form, 201, "123456789012345678901");
        tap(form, R.id.jjjjj);
        assertTrue(message().contains("20"));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getIntExtra("code", 0) == 20620);
        }
        assertEquals("2.00", saved(id, "202"));
        assertEquals("A", saved(id, "201"));
        // the field left empty may be: the save goes through
        type(form, 201, "");
        tap(form, R.id.jjjjj);
        assertEquals("5", saved(id, "202"));
    }

    // ---- the app's own read and write paths, and the screens as the callers join them ----

    /** A draft record of the outlet, written as BottomSheetHost writes a new one; returns its id. */
    private String draft(String outlet, String name, String payload) {
        DataHelper.INSTANCE.clear(app, new String[] {"20619", "19", outlet, name, payload});
        String[] row = find(read("10607", "7", "-1", "0", "0"), 6, name);
        assertNotNull(row);
        return row[1];
    }

    private String saved(String id, String fieldId) {
        String[] row = find(read("10612", "12", id, "1"), 0, fieldId);
        return row == null ? null : row[1];
    }

    private String label(String list, String key) {
        return find(read("10000", "0", list, ""), 0, key)[1];
    }

    /** Types into the field's box as a user does. */
    private static void type(Activity activity, int id, String text) {
        ((EditText) field(activity, id).findViewById(R.id.bbbbbb)).setText(text);
    }

    private static void clickRow(RecyclerView list, String shown) {
        View row = row(list, shown);
        assertNotNull("no row shows " + shown, row);
        row.findViewById(R.id.line).performClick();
    }
}
