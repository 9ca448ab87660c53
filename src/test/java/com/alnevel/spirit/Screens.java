package com.alnevel.spirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the job tests do on the screens and with the stand-in server. */
final class Screens {
    private Screens() {}

    /** The rows a read answers through the app's own request path; none when it answers nothing. */
    static List<String[]> read(String... query) {
        List<String[]> rows = DataHelper.INSTANCE.downloadList(RuntimeEnvironment.getApplication(), query);
        return rows == null ? new ArrayList<String[]>() : rows;
    }

    static String[] find(List<String[]> rows, int col, String value) {
        for (String[] row : rows) if (row[col].equals(value)) return row;
        return null;
    }

    /** Starts a screen as Android does, with param as its "param" array when given. */
    static <T extends Activity> T open(Class<T> cls, String... param) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (param.length > 0) intent.putExtra("param", param);
        return start(cls, intent);
    }

    /**
     * Android hands the receivers an activity registers the activity itself, and the screens show
     * their result dialogs on it; Robolectric hands them the activity's base context, which has no
     * theme: it gets the app's theme, as the activity has.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        activity.getBaseContext().setTheme(R.style.AppTheme);
        StartApp.settle();
        return activity;
    }

    /** The intent of the next start of cls; starts of other screens before it are passed over. */
    static Intent started(Class<?> cls) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(cls.getSimpleName() + " was not started", intent);
        } while (intent.getComponent() == null || !cls.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The screen the last tap asked for, started with the intent the app made. */
    static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        return start(cls, started(cls));
    }

    static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        StartApp.settle();
    }

    static void menu(Activity activity, int item) throws InterruptedException {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        StartApp.settle();
    }

    static FormField field(Activity activity, int id) {
        return (FormField) activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /** The rows a list shows, laid out on a tall screen. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static View rowAt(RecyclerView list, int position) {
        rows(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * Binds the holder of the row showing hidden to the row showing filled, as scrolling does when it
     * reuses a holder, and checks that the view id, hidden for the first row, shows for the second.
     */
    static void shownAgainWhenReused(RecyclerView list, String hidden, String filled, int id) {
        View from = row(list, hidden), to = row(list, filled);
        assertEquals(View.GONE, from.findViewById(id).getVisibility());
        list.getAdapter().bindViewHolder(list.getChildViewHolder(from), list.getChildAdapterPosition(to));
        assertEquals(View.VISIBLE, from.findViewById(id).getVisibility());
    }

    /** The row of which a shown view has the text, or null. */
    static View row(RecyclerView list, String text) {
        for (View row : rows(list)) if (shows(row, text)) return row;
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

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void confirm() throws InterruptedException {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    /** Taps a list field's box and picks row n in the list picker it opens (ResultActivity2). */
    static void pick(Activity host, int fieldId, int n) throws InterruptedException {
        field(host, fieldId).findViewById(R.id.bbbbbb).performClick();
        ResultActivity2 picker = next(ResultActivity2.class);
        rowAt(list(picker, R.id.bbbbb), n).performClick();
        StartApp.settle();
        assertTrue(picker.isFinishing());
    }

    /** Taps a date or time field's box, sets the picker it opens and confirms; returns the picker. */
    static DateTimePickerActivity pickDateTime(Activity host, int fieldId, int year, int month, int day,
            int hour, int minute) throws InterruptedException {
        field(host, fieldId).findViewById(R.id.bbbbbb).performClick();
        DateTimePickerActivity picker = next(DateTimePickerActivity.class);
        ((DatePicker) picker.findViewById(R.id.ccccc)).updateDate(year, month, day);
        ((TimePicker) picker.findViewById(R.id.ddddd)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.ddddd)).setMinute(minute);
        tap(picker, R.id.ggggg);
        assertTrue(picker.isFinishing());
        return picker;
    }
}
