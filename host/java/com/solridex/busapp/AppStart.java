/*
 * Drives the app's activities by hand inside one Robolectric test method. It builds the start
 * intent from system properties and then repeats each open: it launches the intent and advances
 * the main looper's clock and real time in 50 ms steps. On each step it moves newly started in-app
 * activities onto its own stack, pops finished ones, answers permission requests with Allow, and
 * prints new toasts, dialogs and any change to the visible screen. The stack list plays the part
 * of Android's task: launch pushes, step pops and resumes the activity beneath. The seen-counters
 * and sets are fields, so they carry over from one open to the next.
 */
package com.solridex.busapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.easysw.app.network.NetworkConstant;

import com.facebook.drawee.view.GenericDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens the app in Robolectric as a user does, in one app process
 * whose data lasts between opens, and prints what each screen shows. Not a test; the normal test
 * run leaves it out. System properties:
 * open (an activity class of the manifest; default the launcher), extras (k=v,k=v string extras),
 * opens (default 3 for the launcher, else 1), seconds (app time each open runs, default 8),
 * base_url (the app server's address setting), screenshot (PNG of the last screen).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    /**
     * Each step advances the looper clock by this much and also sleeps it in real time, so app
     * time and wall time move together for work on other threads.
     */
    private static final long STEP_MS = 50;
    /**
     * The system's permission-request action and the extras of its answer: step does not report
     * starts of this action, and it fills both extras in the answer it dispatches.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * The one application of this test run; its preferences and its started-activity queue are
     * shared by every open.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the live activities, bottom first; the last one is the screen that is driven
     * and described.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * getLastRequestedPermission keeps returning the same request object, and HashSet.add returns
     * false for one already seen, so each request is answered once.
     */
    private final Set<Object> handledRequests = new HashSet<>();
    /**
     * Dialogs reported as shown and not yet reported as closed.
     */
    private final Set<Dialog> openDialogs = new HashSet<>();
    /**
     * Indices into the shown-toast and shown-dialog lists, which only grow, so each entry is
     * printed once; they are not reset between opens.
     */
    private int toastsSeen;
    private int dialogsSeen;
    /**
     * Clock value when the current open began; say prints times relative to it, and the run loop
     * stops runMs after it.
     */
    private long openedAt;
    /**
     * Reset at each open so that the first screen of every open is printed.
     */
    private String lastScreen = "";

    @Test
    public void start() throws Exception
    {
        String open = System.getProperty("open", "");
        // commit writes synchronously, so the address is in the preferences that
        // NetworkConstant.getBaseUrl reads before the first activity is created.
        if (!System.getProperty("base_url", "").isEmpty())
        {
            app.getSharedPreferences(NetworkConstant.PREFS, 0).edit()
                    .putString(NetworkConstant.KEY_BASE_URL, System.getProperty("base_url")).commit();
        }
        Intent intent = open.isEmpty() ? launcherIntent() : new Intent().setClassName(app, open);
        // Each piece splits at its first '=', so "url=a=b" gives key "url" and value "a=b"; pieces
        // without '=' are skipped, including the single empty piece of an unset property.
        for (String extra : System.getProperty("extras", "").split(","))
        {
            if (extra.contains("="))
            {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        int opens = Integer.parseInt(System.getProperty("opens", open.isEmpty() ? "3" : "1"));
        // Seconds become milliseconds: the default 8 gives 8000 ms, or 160 steps of 50 ms.
        long runMs = 1000 * Long.parseLong(System.getProperty("seconds", "8"));
        for (int i = 1; i <= opens; i++)
        {
            System.out.println("== open " + i + ": " + intent.getComponent().getClassName()
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            openedAt = SystemClock.uptimeMillis();
            lastScreen = "";
            // A copy, so nothing an activity does to its intent carries into the next open.
            launch(new Intent(intent));
            // uptimeMillis is Robolectric's clock, which idleFor moves on, so the loop ends after
            // runMs of app time however long the real sleeps and the work take.
            while (SystemClock.uptimeMillis() - openedAt < runMs)
            {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                Thread.sleep(STEP_MS);
                step();
            }
            // Taken before the teardown below, while the last screen is still up.
            if (i == opens)
            {
                screenshot(new File(System.getProperty("screenshot", "target/last-screen.png")));
            }
            say("the user leaves the app");
            // Torn down from the top, as each activity leaves the front; the idle after it runs
            // whatever the destroys posted, so the next open starts with an empty queue.
            while (!stack.isEmpty())
            {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent launcherIntent()
    {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is taken; if the package declares no launcher activity, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return main.setClassName(app, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException
    {
        // An activity that calls finish in onCreate, such as one that only routes on, is destroyed
        // and never pushed; the activity it started is launched by the next step.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing())
        {
            say(type.getSimpleName() + " finished in onCreate");
            controller.destroy();
            return;
        }
        ActivityController<? extends Activity> below = top();
        if (below != null)
        {
            // Pause the lower activity, bring the new one up, then stop the lower one: the order
            // Android uses when one activity starts over another. visible attaches the window, so
            // the views get sizes that describe and frame rely on.
            below.pause();
        }
        controller.start().postCreate(null).resume().visible();
        if (below != null)
        {
            below.stop();
        }
        stack.add(controller);
    }

    private ActivityController<? extends Activity> top()
    {
        // null when nothing is on the stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void step() throws ClassNotFoundException
    {
        Intent started;
        // Drains every start queued since the last step. Explicit starts of this package go onto
        // the stack; anything else, such as MainActivity's ACTION_VIEW of a link, has no activity
        // here and is only printed.
        while ((started = shadowOf(app).getNextStartedActivity()) != null)
        {
            // Implicit intents have no component, so they fall through to the printing branch.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName()))
            {
                say("starts " + started.getComponent().getShortClassName()
                        + (started.getExtras() == null ? "" : " " + started.getExtras()));
                launch(started);
            }
            else if (!REQUEST_PERMISSIONS.equals(started.getAction()))
            {
                say("opens " + started.getAction() + " " + started.getDataString());
            }
        }
        // Walks from the top down, so removing index i never shifts an index not yet visited. If
        // the top is removed the new top comes to the front again: stack [Splash, Main] with Main
        // finishing leaves Splash started and resumed.
        for (int i = stack.size() - 1; i >= 0; i--)
        {
            if (stack.get(i).get().isFinishing())
            {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (wasTop && top() != null)
                {
                    top().start().resume();
                }
            }
        }
        if (top() == null)
        {
            // Nothing is left to show until a new open.
            return;
        }
        Activity activity = top().get();
        // Only the top activity's requests are answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && handledRequests.add(request))
        {
            say("asks for " + String.join(", ", request.requestedPermissions) + ": the user taps Allow");
            // After the grant, checkSelfPermission reports the permissions as held; the results
            // array is all zeros, the value of PackageManager.PERMISSION_GRANTED.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // The answer comes back as Android delivers it: as the result of the request activity.
            Intent answer = new Intent().putExtra(PERMISSION_NAMES, request.requestedPermissions)
                    .putExtra(PERMISSION_RESULTS, new int[request.requestedPermissions.length]);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                    request.requestCode, Activity.RESULT_OK, answer);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++)
        {
            // The text is read by reflection from the toast's shadow field named "text".
            say("toast \"" + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text") + "\"");
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++)
        {
            Dialog dialog = dialogs.get(dialogsSeen);
            // A dialog that is still in openDialogs is not reported again.
            if (!openDialogs.add(dialog))
            {
                continue;
            }
            if (dialog instanceof AlertDialog)
            {
                ShadowAlertDialog shadow = Shadow.extract(dialog);
                say("dialog \"" + shadow.getTitle() + "\": \"" + shadow.getMessage() + "\"");
            }
            else
            {
                say("dialog " + dialog.getClass().getSimpleName());
            }
        }
        // Iterates over a copy, because dialogs are removed from the set inside the loop.
        for (Dialog dialog : new ArrayList<>(openDialogs))
        {
            if (!dialog.isShowing())
            {
                openDialogs.remove(dialog);
                say("dialog " + dialog.getClass().getSimpleName() + " closed");
            }
        }
        // Drawn before describing, so picture fades and other drawn animations have advanced to
        // the current clock.
        frame();
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        // Printed only when the description changes, so a still screen is printed once.
        if (!screen.toString().equals(lastScreen))
        {
            lastScreen = screen.toString();
            say(activity.getClass().getSimpleName() + " shows:" + screen);
        }
    }

    /**
     * Visible texts, buttons and pictures: a picture by its view id and the colour at its centre,
     * the ad view by the address it loads.
     */
    private void describe(View view, StringBuilder out)
    {
        // isShown also checks every ancestor, so a hidden parent skips its whole subtree.
        if (!view.isShown())
        {
            return;
        }
        // Views without an id (NO_ID is -1) get no name; the entry name has no package or type
        // prefix.
        String id = view.getId() > 0 ? " " + app.getResources().getResourceEntryName(view.getId()) : "";
        // Button is tested inside this branch because Button extends TextView; empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.append("\n    ").append(view instanceof Button ? "button" : "text").append(id)
                    .append(" \"").append(((TextView) view).getText()).append('"');
        }
        else if (view instanceof GenericDraweeView && ((GenericDraweeView) view).getController() != null)
        {
            // The address is read from the controller's toString, up to the next comma or closing
            // brace; when no "uri=" is found, the line ends without "from".
            Matcher uri = Pattern.compile("uri=([^,}]+)").matcher(((GenericDraweeView) view).getController().toString());
            out.append("\n    picture").append(id).append(((GenericDraweeView) view).getHierarchy().hasImage()
                    ? " loaded" : " loading").append(uri.find() ? " from " + uri.group(1) : "");
        }
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getWidth() > 0)
        {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The mask drops the alpha byte: a centre pixel of 0xFF336699 prints as " #336699".
            out.append("\n    picture").append(id).append(String.format(" #%06X",
                    bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) & 0xFFFFFF));
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void screenshot(File file) throws Exception
    {
        // With no activity there is no window to draw, so no file is written.
        if (top() == null)
        {
            return;
        }
        // FileOutputStream throws when the parent folder, target by default, does not exist.
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality argument has no effect.
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("last screen saved as " + file);
    }

    /**
     * Draws the top window once, as a device draws each frame, so that drawn animations such as
     * the fade-in of a picture move on with the app's clock.
     */
    private Bitmap frame()
    {
        View root = top().get().getWindow().getDecorView();
        // Needs a window that is already laid out: createBitmap throws on a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void say(String what)
    {
        // Time since the open in seconds to one decimal: 2300 ms prints "[  2.3s] ".
        System.out.printf("[%5.1fs] %s%n", (SystemClock.uptimeMillis() - openedAt) / 1000.0, what);
    }
}
