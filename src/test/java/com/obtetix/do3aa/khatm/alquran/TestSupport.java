/*
 * Stands in for the system around the app. It keeps one created instance of each service class and
 * hands it the intents the app starts. It binds the screen to AudioService and gives every track a
 * fixed length. settle runs the main looper and the service queue in turn until both are empty,
 * and the tests call it after any action that may start a service. A TestSupport must be created
 * before the screen starts, because the bind route is set in its constructor.
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the system's part for the tests: creates the app's services, delivers the intents the app
 * starts them with, binds AudioService, and gives MediaPlayer what a device's media framework would.
 */
final class TestSupport {

	/** Length of every bundled track, as Robolectric's MediaPlayer is told. */
	static final int TRACK_MILLIS = 1100;

	/**
	 * One instance per service class, so every intent for a class reaches the same object, as on a
	 * device.
	 */
	private final Map<Class<?>, Service> services = new HashMap<>();
	final Application app = RuntimeEnvironment.getApplication();
	AudioService audioService;

	/** Creates AudioService, and routes the screen's binds to it. */
	TestSupport() {
		// Every data source gets a length of 1100 ms and no preparation delay, so preparing a
		// track finishes on the next looper idle.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		audioService = service(AudioService.class);
		// The binder comes from the created AudioService, so the screen's bind call gets that same
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audioService.onBind(null));
	}

	/** The started instance of a service class, created on first use. */
	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		// The first request builds the service and calls onCreate; later requests return the
		// cached one without another onCreate.
		return (T) services.computeIfAbsent(type, t -> Robolectric.buildService((Class<T>) t).create().get());
	}

	/** Starts the screen and delivers everything it sets going. */
	ActivityController<Audio56332> start() {
		ActivityController<Audio56332> controller = Robolectric.buildActivity(Audio56332.class).setup();
		settle();
		return controller;
	}

	/** Idles the main thread and delivers started intents until none are left. */
	void settle() {
		// Idles first, so work the screen has posted can start its services before the queue is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent = next(); intent != null; intent = next()) {
			deliver(intent);
			// Delivering may post more work or start more services, so the looper is idled after
			// each one and the loop continues until the queue is empty.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Takes the started intents, in order, for the test to look at. */
	List<Intent> started() {
		List<Intent> intents = new ArrayList<>();
		for (Intent intent = next(); intent != null; intent = next()) {
			intents.add(intent);
		}
		return intents;
	}

	/**
	 * Needs an explicit intent: without a component getComponent() is null and this throws. A
	 * class that cannot be loaded fails the test.
	 */
	void deliver(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			// Passes flags 0 and start id 1 on every delivery.
			service(type).onStartCommand(intent, 0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for background work, idling the main thread, for at most 5 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, 5 s in all. Sleeping lets background threads run, and idling
		// runs what they posted to the main thread.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The texts of the list's rows. */
	static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row with no view to reuse and assumes each row view is a TextView.
			titles.add(((android.widget.TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return titles;
	}

	/** Opens the list's context menu on a row, as a long press does. */
	static ContextMenuBuilder contextMenu(Audio56332 activity, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		ListView list = activity.getListView();
		// The row's position is also given as its id.
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
		return menu;
	}

	/** Chooses the context menu item with the given title on a row; fails when there is none. */
	static void chooseContextItem(Audio56332 activity, int position, int titleId) {
		ContextMenuBuilder menu = contextMenu(activity, position);
		// The first item whose title equals the string chosen is selected.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
				activity.onContextItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no context menu item " + activity.getString(titleId));
	}

	/** The screen's options menu, built as ActionBarSherlock builds it. */
	static com.actionbarsherlock.view.Menu optionsMenu(Audio56332 activity) {
		// A PopupMenu supplies a platform menu, and MenuWrapper presents it as ActionBarSherlock's
		// Menu type.
		com.actionbarsherlock.view.Menu menu = new MenuWrapper(new PopupMenu(activity, activity.getListView()).getMenu());
		activity.onCreateOptionsMenu(menu);
		// Create and then prepare, in the order the framework calls them, so items that prepare
		// changes are already updated.
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Gives null once no started service intent is left, which ends the loops above.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedService();
	}
}
