package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvonia.eyehealth.base.net.Api;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import com.serenegiant.usb.StandInCamera;

import standin.ApiServer;

/**
 * Hosts the app under Robolectric the way a device does: starts the launcher, follows the
 * activities it starts and finishes (handing results back), and lets a run use the screens by
 * view id. The stand-in server runs beside it; the app's cloud address points at it.
 */
public class AppRun implements AutoCloseable {
    public final ApiServer server;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** Exceptions that no code caught, on any thread: a device would stop the app on them. */
    private final java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** port 0 takes a free port. */
    public AppRun(int port) throws IOException {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        server = new ApiServer(port, Path.of("stubs/standin/server-data.json"));
        Api.DOMAIN_WIFI = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    public AppRun launch() throws InterruptedException {
        // the services the app binds run as on a device: created, bound through their onBind
        android.app.Service service = Robolectric.buildService(com.talvonia.eyehealth.main.ConnectService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), service.getClass()), service.onBind(null));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        start(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher.activityInfo.name), -1);
        settle();
        return this;
    }

    /** Closes every screen and starts the app again, beside the same server. */
    public AppRun relaunch() throws InterruptedException {
        closeScreens();
        return launch();
    }

    private void closeScreens() {
        while (!stack.isEmpty()) {
            requestCodes.pop();
            stack.pop().pause().stop().destroy();
        }
    }

    public void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
            requestCodes.push(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Activity top() {
        return stack.peek().get();
    }

    /**
     * Lets answers from the network arrive, idles the main looper (throttles see time pass), and
     * follows started and finished activities.
     */
    public void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 30 && quiet < 3; i++) {
            Thread.sleep(100);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
        if (stack.isEmpty()) {
            return;
        }
        ShadowActivity shadow = shadowOf(top());
        Intent next = shadow.peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // every start is queued twice: as started, and with its request code (-1 for none)
            shadow.getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            start(next, forResult != null ? forResult.requestCode : -1);
            settle();
            return;
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            Activity done = top();
            int requestCode = requestCodes.pop();
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty() && requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            settle();
        }
    }

    /** The top screen's showing dialog, the latest one. */
    public Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context owner = shown.get(i).getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && !stack.isEmpty() && owner == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The latest toast's text, or null; each toast is read once. */
    public String toast() {
        String text = ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** A view of the showing dialog, else of the top screen. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View view = dialog() == null ? null : dialog().getWindow().getDecorView().findViewById(id);
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on this screen");
        }
        return (T) view;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public AppRun click(int id) throws InterruptedException {
        view(id).performClick();
        settle();
        return this;
    }

    public AppRun type(int id, String text) {
        ((TextView) view(id)).setText(text);
        return this;
    }

    public AppRun item(int listId, int position) throws InterruptedException {
        RecyclerView list = layout(view(listId));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        return this;
    }

    public static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Clicks the shown view with this text (a dialog button, a list row). */
    public AppRun clickText(String text) throws InterruptedException {
        View view = find(text);
        if (view == null) {
            throw new IllegalArgumentException("no \"" + text + "\" on this screen");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
        return this;
    }

    /** The shown view with this text, on the dialog if one shows, else on the top screen; or null. */
    public View find(String text) {
        return find(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), text);
    }

    private View find(View view, String text) {
        if (view instanceof TextView && !(view instanceof android.widget.EditText) && view.isShown()
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof RecyclerView) {
            layout((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppRun key(int code) throws InterruptedException {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            if (dialog() != null) {
                dialog().dispatchKeyEvent(new KeyEvent(action, code));
            } else {
                top().dispatchKeyEvent(new KeyEvent(action, code));
            }
        }
        settle();
        return this;
    }

    public AppRun back() throws InterruptedException {
        return key(KeyEvent.KEYCODE_BACK);
    }

    /** Frames for the stand-in USB camera: luma left on the left half, right on the right. */
    public static StandInCamera.FrameSource frames(int left, int right) {
        return (width, height) -> {
            byte[] frame = new byte[width * height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            for (int i = 0; i < width * height; i++) {
                frame[i] = (byte) (i % width < width / 2 ? left : right);
            }
            return frame;
        };
    }

    /**
     * Presses the refraction head's button: held until the measurement has started, released,
     * then waits until its frames are taken and the result is in.
     */
    public void pressHeadButton() throws InterruptedException {
        StandInCamera.pressButton();
        Thread.sleep(300);
        settle();
        StandInCamera.releaseButton();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(200);
            settle();
        }
    }

    @Override
    public void close() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        closeScreens();
        server.close();
        StandInCamera.releaseButton();
        StandInCamera.detach();
        StandInCamera.setFrameSource(null);
        com.clj.fastble.BleManager.StandInRadio.clear();
    }
}
