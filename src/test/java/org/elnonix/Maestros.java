package org.elnonix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps a user takes on the companies, clients, groups, tax rates and products screens. */
final class Maestros {

	private Maestros() {
	}

	/** Taps a main menu button and opens the screen it starts. */
	static <T extends Activity> T menu(int button) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(button).performClick();
		return next(main);
	}

	/** Starts the screen that {@code from} started, from that very intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a button and opens the screen it starts. */
	static <T extends Activity> T tap(Activity a, int button) {
		a.findViewById(button).performClick();
		return next(a);
	}

	static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	static String text(Activity a, int field) {
		return ((TextView) a.findViewById(field)).getText().toString();
	}

	static String text(View v, int field) {
		return ((TextView) v.findViewById(field)).getText().toString();
	}

	/** Chooses the spinner entry showing {@code label}. */
	static void choose(Activity a, int spinner, String label) {
		Spinner s = (Spinner) a.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++)
			if (label.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError(label + " not offered");
	}

	/** The row a list screen shows at {@code position}, built by its own adapter. */
	static View row(ListActivity a, int position) {
		ListView list = a.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps an icon of a list row. */
	static void rowIcon(ListActivity a, int position, int icon) {
		row(a, position).findViewById(icon).performClick();
	}

	/** The message of the confirmation on screen; answers it with Si. */
	static String confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = String.valueOf(Shadows.shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return message;
	}

	/** Waits for the list filters, which run on their own thread. */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static int rows(ListActivity a) {
		return a.getListView().getAdapter().getCount();
	}
}
