/*
 * Runs the whole app under Robolectric and drives it from a script of calls. run() sets up the
 * billing service, starts both web servers, builds the activity and then handles each script line.
 * A line either advances the main looper's clock or goes to call(), which finds a method by
 * reflection and uses convert() to fit the JSON arguments to its parameters. Named results are
 * kept in names for later lines. After every line, settle() pumps the looper, plays new
 * animations, completes purchase screens and prints new notifications and alarms; printed makes
 * sure each one is handled only once.
 */
package jp.obririx.vsbomber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.stub.NicoWebApiServer;
import jp.valdelix.sdk.stub.ValdelixServer;

/**
 * The start: launches the app as the launcher would (VsBomberApplication, then VsBomberActivity,
 * with the stand-in services up), then plays Unity's part. It reads one Unity call a line from the
 * file named by -Dcalls: {@code [name =] Class.method(args)} for a static call,
 * {@code activity.method(args)} or {@code name.method(args)} on an object; arguments are JSON
 * literals (a list is a String[], a string names an enum constant), {@code activity}, or
 * {@code proxy} for an interface parameter,
 * which prints each call it gets, as a C# AndroidJavaProxy would. {@code wait N} lets N seconds
 * pass. It prints each return value, UnitySendMessage, notification and scheduled alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Receivers by name: "activity" is set up first, and "x = ..." lines add or overwrite entries,
     * a null result included.
     */
    private final Map<String, Object> names = new HashMap<String, Object>();
    /**
     * Items already played or printed; found by contains, so equal objects count as one.
     */
    private final List<Object> printed = new ArrayList<Object>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installBillingService(app);
        // The servers start before the activity is built, so the activity's first requests find
        // them.
        ValdelixServer.start();
        NicoWebApiServer.start();
        ShadowAlarmManager.setAutoSchedule(true);
        Activity activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        names.put("activity", activity);
        System.out.println("started " + app.getClass().getName() + ", " + activity.getClass().getName());
        // Without -Dcalls, start/calls.txt is read.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/calls.txt")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("wait ")) {
                    // "wait 3" parses the text after "wait " as 3 and advances the main looper 3
                    // seconds; text that is not a number throws and is printed like any other
                    // failure.
                    ShadowLooper.idleMainLooper(Long.parseLong(line.substring(5)), TimeUnit.SECONDS);
                } else {
                    call(line);
                }
            } catch (Throwable t) {
                // For reflective calls the cause is the invoked method's own exception. The script
                // carries on with the next line after any failure.
                System.out.println("  threw " + (t.getCause() != null ? t.getCause() : t));
            }
            // Settles after every line, failed ones included.
            settle(activity);
        }
    }

    /** The device's Play store: the billing stand-in answers the billing service's bind intent. */
    private static void installBillingService(Application app) {
        // Matches the bind intent only with both this action and the package set.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        // Lets the package manager resolve the intent to the billing service class.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // A bind with this intent connects to the binder returned by a Robolectric-built billing
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
    }

    private void call(String line) throws Exception {
        String target = null;
        // " = " counts as an assignment only before the first "(": in p = A.b("x = y") the target
        // is p, but in A.b("x = y") there is none.
        int eq = line.indexOf(" = ");
        if (eq > 0 && line.indexOf('(') > eq) {
            target = line.substring(0, eq).trim();
            line = line.substring(eq + 3);
        }
        int open = line.indexOf('(');
        // The receiver runs up to the last dot before "(": for jp.x.Y.go(1) the receiver is jp.x.Y
        // and the method is go.
        String receiver = line.substring(0, line.lastIndexOf('.', open));
        String methodName = line.substring(receiver.length() + 1, open);
        // The argument text becomes a JSON array, and the bare words activity and proxy become the
        // strings "$activity" and "$proxy". So activity.f(activity, 2) parses to ["$activity", 2].
        JSONArray args = new JSONArray(new JSONTokener("[" + line.substring(open + 1, line.lastIndexOf(')'))
                .replaceAll("\\b(activity|proxy)\\b", "\"\\$$1\"") + "]"));
        Object object = names.get(receiver);
        // A name in names means an instance call on that object's class; otherwise the receiver is
        // loaded as a class name.
        Class<?> type = object != null ? object.getClass() : Class.forName(receiver);
        // Superclasses are searched too, and the first method whose name and arguments fit is
        // used.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Without an object, only static methods are tried.
                Object[] values = m.getName().equals(methodName) && (object != null || Modifier.isStatic(m.getModifiers()))
                        ? convert(m, args) : null;
                if (values != null) {
                    m.setAccessible(true);
                    Object result = m.invoke(object, values);
                    if (m.getReturnType() != void.class) {
                        System.out.println("  returned " + result);
                    }
                    if (target != null) {
                        // The result is stored even when it is null or the method is void.
                        names.put(target, result);
                    }
                    return;
                }
            }
        }
        throw new NoSuchMethodException(receiver + "." + methodName + " for " + args);
    }

    /** The arguments as the method's parameter types, or null where they don't fit. */
    private Object[] convert(Method m, JSONArray args) throws Exception {
        Class<?>[] types = m.getParameterTypes();
        // A different argument count rules this overload out, so the search moves on.
        if (types.length != args.length()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object a = args.get(i);
            Class<?> t = types[i];
            // "$activity" fits only parameters that the activity is an instance of.
            if ("$activity".equals(a) && t.isInstance(names.get("activity"))) {
                values[i] = names.get("activity");
            } else if ("$proxy".equals(a) && t.isInterface()) {
                values[i] = Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[]{t}, (p, method, params) -> {
                    System.out.println("  " + t.getSimpleName() + "." + method.getName()
                            + (params == null ? "()" : java.util.Arrays.deepToString(params)));
                    // Boolean-returning calls answer true; every other call answers null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
            } else if (a instanceof String && t.isEnum()) {
                // Enum.valueOf throws on an unknown constant name, so the line fails instead of
                // trying other overloads.
                values[i] = Enum.valueOf(t.asSubclass(Enum.class), (String) a);
            } else if (a instanceof String && t == String.class || a == org.json.JSONObject.NULL && !t.isPrimitive()) {
                values[i] = a == org.json.JSONObject.NULL ? null : a;
            } else if (a instanceof Boolean && t == boolean.class) {
                values[i] = a;
            } else if (a instanceof Number && (t == int.class || t == long.class || t == float.class || t == double.class)) {
                Number n = (Number) a;
                // Numbers are narrowed to the parameter type: 2.7 passed to an int parameter gives
                // 2.
                values[i] = t == int.class ? (Object) n.intValue() : t == long.class ? (Object) n.longValue()
                        : t == float.class ? (Object) n.floatValue() : (Object) n.doubleValue();
            } else if (a instanceof JSONArray && t == String[].class) {
                String[] list = new String[((JSONArray) a).length()];
                for (int j = 0; j < list.length; j++) {
                    list[j] = ((JSONArray) a).getString(j);
                }
                values[i] = list;
            } else {
                // Any other pairing makes this overload not fit.
                return null;
            }
        }
        return values;
    }

    /**
     * Robolectric draws nothing, so each new animation of a view, or a ViewAnimator's screen, is
     * played here, its start and its end, as drawing would.
     */
    private void playAnimations(View view) throws Exception {
        // For a ViewAnimator, the in-animation applies to its current screen; any other view uses
        // its own animation.
        Animation animation = view instanceof ViewAnimator ? ((ViewAnimator) view).getInAnimation() : view.getAnimation();
        View animated = view instanceof ViewAnimator ? ((ViewAnimator) view).getCurrentView() : view;
        // Only an animation not yet started and not played before is run, so each runs once.
        if (animation != null && animated != null && !animation.hasStarted() && !printed.contains(animation)) {
            printed.add(animation);
            long now = AnimationUtils.currentAnimationTimeMillis();
            animation.getTransformation(now, new Transformation());
            // One millisecond past the duration hint makes sure the end is reached: with a hint of
            // 300 the second call is at now + 301.
            animation.getTransformation(now + animation.computeDurationHint() + 1, new Transformation());
            // The view's protected start and end hooks are then called, start first.
            for (String name : new String[]{"onAnimationStart", "onAnimationEnd"}) {
                Method method = View.class.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(animated);
            }
        }
        // Recurses through every child, so animations deep in a window are found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            playAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Lets background work and the main looper run, shows the screens that were started for a
     * result (the purchase screen) and prints what reached Unity and the notification bar.
     */
    @SuppressWarnings("unchecked")
    private void settle(Activity activity) throws Exception {
        // Twenty rounds of 50 ms give background threads about a second, with the main looper
        // idled after each round.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // WindowManagerGlobal's private list holds every attached root view, popup windows
            // included.
            Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
            views.setAccessible(true);
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            // A copy is iterated because playing animations can add or remove windows.
            for (View root : new ArrayList<View>((List<View>) views.get(global))) {
                playAnimations(root);
            }
            ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            // Each intent-sender request is handled once. Sending it starts a screen, which is
            // built from its intent and set up.
            if (request != null && !printed.contains(request)) {
                printed.add(request);
                request.send();
                Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
                Activity started = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
                        .asSubclass(Activity.class), screen).setup().get();
                // onActivityResult is protected, so it is called by reflection with the started
                // screen's result code and data.
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, request.requestCode, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            }
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!printed.contains(n)) {
                printed.add(n);
                // Prints each new notification's title and text.
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (!printed.contains(alarm)) {
                printed.add(alarm);
                // Prints each newly scheduled alarm's trigger time in milliseconds.
                System.out.println("  alarm set for " + alarm.getTriggerAtMs() + " ms");
            }
        }
    }
}
