package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.ChartDisplay;

/**
 * Starts the app's launcher activity under Robolectric, the way a device would, and lets a user
 * drive it step by step, printing what each screen shows. Not a test: README's start command runs
 * it with -Dtest=StartApp. Steps come from -Dsteps="a; b; ..." or, without it, from the terminal.
 * Steps: show | click ID | type ID TEXT | item ID POSITION | button TEXT | key KEYCODE_NAME | back
 * | wait MS | chart row N | chart result N | quit. The stand-in chart display runs on 127.0.0.1:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private ChartDisplay chart;

    @Test
    public void run() throws Exception {
        chart = new ChartDisplay(8080);
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            start(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher.activityInfo.name), -1);
            show();
            String steps = System.getProperty("steps");
            if (steps != null) {
                for (String step : steps.split(";")) {
                    if (!step(step.trim())) {
                        break;
                    }
                }
            } else if (new File("/dev/tty").canRead()) {
                BufferedReader in = new BufferedReader(new FileReader("/dev/tty"));
                System.out.print("> ");
                for (String line; (line = in.readLine()) != null && step(line.trim()); ) {
                    System.out.print("> ");
                }
            }
        } finally {
            chart.close();
        }
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        requestCodes.push(requestCode);
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Runs one step; false ends the run. */
    private boolean step(String step) throws Exception {
        if (step.isEmpty()) {
            return true;
        }
        System.out.println("> " + step);
        String[] w = step.split("\\s+", 3);
        switch (w[0]) {
            case "quit":
                return false;
            case "show":
                break;
            case "click":
                find(w[1]).performClick();
                break;
            case "type":
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "item":
                RecyclerView list = (RecyclerView) find(w[1]);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 4000);
                list.findViewHolderForAdapterPosition(Integer.parseInt(w[2])).itemView.performClick();
                break;
            case "button":
                clickText(root(), step.substring(7).trim());
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString(w[1]);
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                } else if (!top().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)) && code == KeyEvent.KEYCODE_BACK) {
                    top().onBackPressed();
                }
                break;
            case "back":
                return step("key KEYCODE_BACK");
            case "wait":
                for (long end = System.currentTimeMillis() + Long.parseLong(w[1]); System.currentTimeMillis() < end; ) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "chart":
                if (w[1].equals("row")) {
                    chart.sendRow(Integer.parseInt(w[2]));
                } else {
                    chart.sendResult(Integer.parseInt(w[2]));
                }
                return step("wait 300");
            default:
                System.out.println("unknown step; steps: show, click ID, type ID TEXT, item ID N, button TEXT, key NAME, back, wait MS, chart row|result N, quit");
                return true;
        }
        settle();
        show();
        return !stack.isEmpty();
    }

    /** Idles the main looper (throttles see time pass), follows started and finished activities. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity shadow = shadowOf(top());
        Intent next = shadow.peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            start(forResult != null ? forResult.intent : shadow.getNextStartedActivity(),
                    forResult != null ? forResult.requestCode : -1);
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            Activity done = top();
            int requestCode = requestCodes.pop();
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty() && requestCode >= 0) {
                shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            shadowOf(Looper.getMainLooper()).idle();
            settle();
        }
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        View view = root().findViewById(id);
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    private boolean clickText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName());
        List<String> lines = new ArrayList<>();
        print(top().getWindow().getDecorView(), lines);
        Dialog dialog = dialog();
        if (dialog != null) {
            lines.add("-- dialog:");
            print(dialog.getWindow().getDecorView(), lines);
        }
        lines.forEach(System.out::println);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private void print(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (!id.isEmpty() || text.length() > 0) {
                lines.add("  " + (id.isEmpty() ? "" : "[" + id + "] ") + (view instanceof EditText ? "input: " : "") + text
                        + (text.length() == 0 && hint != null ? "(" + hint + ")" : ""));
            }
        } else if (view instanceof ImageView && !id.isEmpty()) {
            ImageView image = (ImageView) view;
            int res = image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
            lines.add("  [" + id + "] image" + (res > 0 ? " " + view.getResources().getResourceEntryName(res) : "")
                    + (image.getDrawable() != null && image.getDrawable().getLevel() > 0 ? " level " + image.getDrawable().getLevel() : ""));
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            lines.add("  [" + id + "] list of " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + ":");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> item = new ArrayList<>();
                print(list.getChildAt(i), item);
                lines.add("    #" + list.getChildAdapterPosition(list.getChildAt(i)) + " " + String.join(" ", item).replaceAll("\\s+", " ")
                        + (marked(list.getChildAt(i)) ? "  <selected>" : ""));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    /** A list row whose text sits on a green ("selected") background. */
    private boolean marked(View view) {
        if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() > 0
                && view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId()).contains("green")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (marked(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
