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

    /** port 0 takes a free port. */
    public AppRun(int port) throws IOException {
        server = new ApiServer(port, Path.of("stubs/standin/server-data.json"));
        Api.DOMAIN_WIFI = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    public AppRun launch() throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        start(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher.activityInfo.name), -1);
        settle();
        return this;
    }

    /** Closes every screen and starts the app again, beside the same server. */
    public AppRun relaunch() throws InterruptedException {
        while (!stack.isEmpty()) {
            requestCodes.pop();
            stack.pop().pause().stop().destroy();
        }
        return launch();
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

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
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
        if (!clickText(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), text)) {
            throw new IllegalArgumentException("no \"" + text + "\" on this screen");
        }
        settle();
        return this;
    }

    private boolean clickText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (view instanceof RecyclerView) {
            layout((RecyclerView) view);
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

    @Override
    public void close() {
        server.close();
    }
}
