/*
 * Stands in for the home screen in Robolectric widget tests. place and view handle widgets in the
 * shadow AppWidgetManager, and redraw runs WidgetRefreshService for one tick. fill builds a
 * RemoteViewsService's rows into a widget's ListView, and tapRow clicks one of them. A tap ends up
 * as an intent in the shadow application's queue of started activities, and started/tapped take
 * intents from that queue. open empties the queue, passes an intent through SplashActivity and
 * keeps the resulting MainActivity in the static field home, which later calls reuse. Usual order:
 * open, place, redraw, fill, tap, then tapped or started.
 */
package com.zy.timetoolsgp.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.services.TomatoBgmService;
import com.zy.timetoolsgp.services.WidgetRefreshService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the home screen's part in the widget tests: places widgets, runs the refresh service,
 * fills a widget's list from its RemoteViewsService as the launcher does, and hands a tapped
 * link to SplashActivity.
 */
public final class WidgetHost {
    /**
     * Only static helpers; no instances.
     */
    private WidgetHost() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * layoutId is the layout the shadow inflates for the new widget. The returned id is what
     * view() and the WidgetModelBean in the link tests refer to.
     */
    public static int place(Class<? extends AppWidgetProvider> provider, int layoutId) {
        return shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, layoutId);
    }

    public static View view(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    /** One tick of WidgetRefreshService: it starts, redraws every widget once and is stopped. */
    public static void redraw() throws InterruptedException {
        // create and then startCommand, as the system does for a started service. The arguments
        // are the flags (0) and the start id (1).
        ServiceController<WidgetRefreshService> service = Robolectric.buildService(WidgetRefreshService.class).create().startCommand(0, 1);
        StartApp.idle(100);
        // The service is destroyed after one short idle, so that exactly one tick runs.
        service.destroy();
        // The 2x2 template is drawn 300 ms after the tick
        StartApp.idle(400);
    }

    /**
     * The intent a launcher icon sends, aimed explicitly at SplashActivity.
     */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
    }

    /** The MainActivity this test's app made last. */
    private static ActivityController<MainActivity> home;

    /**
     * The intent reaches SplashActivity, which hands it on to MainActivity. As Android does, a
     * live MainActivity whose launch mode is singleTask gets it through onNewIntent; else a new one is made.
     */
    public static MainActivity open(Intent intent) throws Exception {
        // The empty body is intended: the loop only takes started activities off the queue until
        // it is empty. After that, waitForStart and later started() calls see only what this
        // intent causes.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Takes the intent that SplashActivity used to start MainActivity, waiting up to 15000
        // (the method's own limit).
        Intent next = StartApp.waitForStart(app(), MainActivity.class, 15000);
        // The launch mode is read from the manifest, so this branch follows whatever the app
        // declares.
        int launchMode = app().getPackageManager().getActivityInfo(new ComponentName(app(), MainActivity.class), 0).launchMode;
        // Robolectric creates a new Application for each test. A home left by an earlier test
        // belongs to another application and is replaced. Within one test, a singleTask home is
        // reused, which is what the assertSame checks in WidgetLinkTest rely on.
        if (home != null && home.get().getApplication() == app() && launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // Delivers the intent through onNewIntent to the existing activity, so no second
            // MainActivity exists.
            home.newIntent(next);
        } else {
            home = Robolectric.buildActivity(MainActivity.class, next).setup();
        }
        StartApp.idle(300);
        return home.get();
    }

    /** The next activity started of the given class, skipping others (e.g. a settings page). */
    public static Intent started(Class<?> activity) {
        Intent next;
        // Every started intent taken from the queue, matching or not, is gone afterwards. Skipped
        // ones cannot be found by a later call. An empty queue gives null.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            // Intents with no component are skipped.
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Fills the widget's list as the launcher does: rows from the service's factory, built on a binder thread, as collection items. */
    public static ListView fill(View widget, int listId, RemoteViewsService service) {
        ListView list = widget.findViewById(listId);
        // The factory gets an empty intent, so it sees no extras. onCreate and then
        // onDataSetChanged load the data before getCount is asked, in the same order the launcher
        // uses.
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return factory.getCount(); }
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return factory.getItemId(position); }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // The launcher asks for each row on a binder thread
                RemoteViews[] built = new RemoteViews[1];
                // If getViewAt throws or takes longer than the 10 s join, built[0] stays null. The
                // addFlags call below then throws a NullPointerException.
                Thread binder = new Thread(() -> built[0] = factory.getViewAt(position));
                binder.start();
                try {
                    binder.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                RemoteViews row = built[0];
                // Without this flag, RemoteViews ignores a row's setOnClickFillInIntent, and
                // tapping a row would start nothing.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        // ListView creates children only for rows that fit. The 4000 px height lets getChildAt(i)
        // reach every row of these short lists; rows beyond that height would have no child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps row i of a filled widget list. */
    public static void tapRow(ListView list, int i) {
        // Child i is position i only because the list is not scrolled. The click goes to the item
        // listener that the widget's pending-intent template installed on the list.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    /** The text of the on-screen TextView with this id; views on pages off screen are skipped. */
    public static String shown(View root, int id) {
        // A view counts only if it is shown and has a visible rect on screen. Views on pages off
        // screen fail getGlobalVisibleRect and are skipped. The search is depth-first, returns the
        // first match and gives null when nothing matches.
        if (root.getId() == id && root instanceof TextView && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            return ((TextView) root).getText().toString();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String text = shown(((ViewGroup) root).getChildAt(i), id);
                if (text != null) return text;
            }
        }
        return null;
    }

    /** TomatoActivity binds TomatoBgmService: the binder it gets is the service's own. */
    public static void serveBgm() {
        TomatoBgmService bgm = Robolectric.buildService(TomatoBgmService.class).create().get();
        // After this, a bindService for that component gets the binder of this running service
        // instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TomatoBgmService.class), bgm.onBind(null));
    }

    /** The intent a widget tap started (a link to SplashActivity). */
    public static Intent tapped() {
        // Like started(), this consumes the queue up to the SplashActivity intent it returns.
        return started(SplashActivity.class);
    }
}
