package support;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for answers delivered on the main looper, and reads and taps a list's rows. */
public class Ui {
    /**
     * Checks up to 200 times. Each pass sleeps 25 ms, then runs what the main looper has queued,
     * so answers posted from background threads get delivered. After about 5 s it fails with
     * "timed out".
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Binds a fresh holder for every position instead of reading laid-out children. Each itemView
     * must be a TextView, and a null adapter gives an empty list.
     */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) row(list, i).itemView).getText().toString());
        }
        return rows;
    }

    /**
     * Clicks a freshly bound holder, so the listener set during binding runs.
     */
    public static void tap(RecyclerView list, int position) {
        row(list, position).itemView.performClick();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }
}
