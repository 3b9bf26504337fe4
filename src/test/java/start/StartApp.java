/*
 * A runner, started as a JUnit test, that hosts the app through AppRun beside a ChartDisplay and
 * carries out typed steps, printing the screen after each step. run takes steps from the steps
 * property or the terminal and passes each to step. step turns the words into AppRun calls or
 * machine events (camera, radio, TCP, chart, server plan status) and then calls show. show and
 * print walk the view tree of the top screen and any dialog, writing one line per shown text,
 * image or list row.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.serenegiant.usb.StandInCamera;
import com.talvonia.eyehealth.base.net.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import standin.ChartDisplay;

/**
 * Starts the app's launcher activity under Robolectric, the way a device would, and lets a user
 * drive it step by step, printing what each screen shows. Not a test: README's start command runs
 * it with -Dtest=StartApp. Steps come from -Dsteps="a; b; ..." or, without it, from the terminal.
 * Steps: show | click ID | type ID TEXT | item ID POSITION | button TEXT | key KEYCODE_NAME | back
 * | wait MS | chart row N | chart result N | status PLANCODE N | camera attach | camera frames L R
 * | camera press | ble add NAME MAC | ble send MAC TEXT | tcp PORT TEXT (a TCP machine on this
 * device's port sends a line) | quit. The stand-in chart display runs on
 * 127.0.0.1:8080, the stand-in server on the port of Api.DOMAIN_WIFI (8090).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Set once the app has launched; step and show use it.
     */
    private AppRun app;
    /**
     * Opened before the app and closed in finally, so it is released even when launch throws.
     */
    private ChartDisplay chart;

    @Test
    public void run() throws Exception {
        chart = new ChartDisplay(8080);
        // The server listens on the port from Api.DOMAIN_WIFI; AppRun's constructor then points
        // Api.DOMAIN_WIFI at server.url(), and the try block closes the app on exit.
        try (AppRun run = new AppRun(java.net.URI.create(Api.DOMAIN_WIFI).getPort())) {
            app = run.launch();
            show();
            // Steps are split on ";" and trimmed; the first step that returns false stops the
            // rest.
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
                // Ends at end of input or when a step returns false (quit, or the app closed).
                for (String line; (line = in.readLine()) != null && step(line.trim()); ) {
                    System.out.print("> ");
                }
            }
        } finally {
            chart.close();
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, turned into IllegalArgumentException so
        // step prints it and goes on.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    /** Runs one step; false ends the run. */
    private boolean step(String step) throws Exception {
        // Blank lines do nothing, not even a show.
        if (step.isEmpty()) {
            return true;
        }
        System.out.println("> " + step);
        // At most three words, so the third keeps its spaces, e.g. "type et_username li wang"
        // types "li wang".
        String[] w = step.split("\\s+", 3);
        try {
            switch (w[0]) {
                case "quit":
                    return false;
                case "show":
                    break;
                case "click":
                    app.click(id(w[1]));
                    break;
                case "type":
                    // "type ID" with no text empties the field.
                    app.type(id(w[1]), w.length > 2 ? w[2] : "");
                    break;
                case "item":
                    app.item(id(w[1]), Integer.parseInt(w[2]));
                    break;
                case "button":
                    // Drops the 7 characters "button " and trims, so "button OK" clicks the view
                    // showing "OK".
                    app.clickText(step.substring(7).trim());
                    break;
                case "key":
                    app.key(KeyEvent.keyCodeFromString(w[1]));
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    // Idles the main looper every 20 ms until MS real milliseconds pass, so timers
                    // and posted work run as time goes by; settle then follows any screen started
                    // or finished.
                    for (long end = System.currentTimeMillis() + Long.parseLong(w[1]); System.currentTimeMillis() < end; ) {
                        Thread.sleep(20);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    app.settle();
                    break;
                case "status":
                    app.server.setPlanStatus(w[1], Integer.parseInt(w[2]));
                    break;
                case "camera":
                    // Any second word other than attach or frames presses the head button.
                    if (w[1].equals("attach")) {
                        StandInCamera.attach();
                    } else if (w[1].equals("frames")) {
                        String[] lr = w[2].split("\\s+");
                        // "camera frames 40 200" makes frames whose left half has luma 40 and
                        // right half 200.
                        StandInCamera.setFrameSource(AppRun.frames(Integer.parseInt(lr[0]), Integer.parseInt(lr[1])));
                    } else {
                        app.pressHeadButton();
                    }
                    app.settle();
                    break;
                case "ble":
                    if (w[1].equals("add")) {
                        String[] nm = w[2].split("\\s+");
                        // The third word is split into name and MAC, e.g. "ble add Topcon
                        // 00:11:22:33:44:55".
                        BleManager.StandInRadio.declare(nm[0], nm[1]);
                    } else {
                        // Limit 2 keeps spaces in the text, which is sent as UTF-8 to the device
                        // with that MAC.
                        String[] mt = w[2].split("\\s+", 2);
                        BleManager.StandInRadio.send(mt[0], mt[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                    app.settle();
                    break;
                case "tcp":
                    // Connects to this device's IP on the given port, writes the text plus a
                    // newline, and closes the socket.
                    try (java.net.Socket machine = new java.net.Socket(com.talvonia.device.tcp.TCPCenter.getInstance().getLocalIp(), Integer.parseInt(w[1]))) {
                        machine.getOutputStream().write((w[2] + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                    // The pause gives the app's network readers time to receive before settle
                    // idles the looper.
                    Thread.sleep(300);
                    app.settle();
                    break;
                case "chart":
                    if (w[1].equals("row")) {
                        // "chart row N" sends a row, anything else sends a result, both with the
                        // number N.
                        chart.sendRow(Integer.parseInt(w[2]));
                    } else {
                        chart.sendResult(Integer.parseInt(w[2]));
                    }
                    Thread.sleep(300);
                    app.settle();
                    break;
                default:
                    // Unknown words print the usage and skip show.
                    System.out.println("steps: show, click ID, type ID TEXT, item ID N, button TEXT, key NAME, back, wait MS, "
                            + "chart row|result N, status PLANCODE N, camera attach|frames L R|press, ble add NAME MAC|send MAC TEXT, tcp PORT TEXT, quit");
                    return true;
            }
        } catch (IllegalArgumentException e) {
            System.out.println("!! " + e.getMessage());
            return true;
        }
        // A step that finished the last screen ends the run.
        show();
        return !app.isEmpty();
    }

    private void show() {
        // The stack is empty once the last activity has finished.
        if (app.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        System.out.println("== " + app.top().getClass().getSimpleName());
        List<String> lines = new ArrayList<>();
        print(app.top().getWindow().getDecorView(), lines);
        // Dialog views are listed after the screen's, under their own heading.
        Dialog dialog = app.dialog();
        if (dialog != null) {
            lines.add("-- dialog:");
            print(dialog.getWindow().getDecorView(), lines);
        }
        lines.forEach(System.out::println);
        // Reading the toast clears it, so each toast prints once.
        String toast = app.toast();
        if (toast != null) {
            System.out.println("-- toast: " + toast);
        }
    }

    private void print(View view, List<String> lines) {
        // Hidden views and their children are skipped.
        if (!view.isShown()) {
            return;
        }
        // Names only ids in the app's own 0x7f package; framework and generated ids print unnamed.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A text view prints when it has an id or text; empty fields show their hint in
            // brackets.
            if (!id.isEmpty() || text.length() > 0) {
                lines.add("  " + (id.isEmpty() ? "" : "[" + id + "] ") + (view instanceof EditText ? "input: " : "") + text
                        + (text.length() == 0 && hint != null ? "(" + hint + ")" : "") + (view.isSelected() ? " <selected>" : ""));
            }
        } else if (view instanceof ImageView && !id.isEmpty()) {
            ImageView image = (ImageView) view;
            // Falls back to the background when there is no drawable; a resource id of 0 prints no
            // name.
            android.graphics.drawable.Drawable art = image.getDrawable() != null ? image.getDrawable() : image.getBackground();
            int res = art == null ? 0 : shadowOf(art).getCreatedFromResId();
            lines.add("  [" + id + "] image" + (res > 0 ? " " + view.getResources().getResourceEntryName(res) : "")
                    + (image.getDrawable() != null && image.getDrawable().getLevel() > 0 ? " level " + image.getDrawable().getLevel() : ""));
        }
        // Checked before the ViewGroup branch, so list children print once, as rows, not as loose
        // views.
        if (view instanceof RecyclerView) {
            // Laid out first so its children exist to be printed.
            RecyclerView list = AppRun.layout((RecyclerView) view);
            lines.add("  [" + id + "] list of " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + ":");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> item = new ArrayList<>();
                print(list.getChildAt(i), item);
                // Each row becomes one line: adapter position, its texts with whitespace
                // collapsed, and a mark when selected.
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
        // True when this view's background was made from a resource whose name contains "green";
        // otherwise the children are searched.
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
