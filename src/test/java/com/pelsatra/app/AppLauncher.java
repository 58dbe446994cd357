package com.pelsatra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * The host's part of starting the app here (not a test): starts the backend replacement, points
 * the app at it, launches the manifest's launcher activity under Robolectric, prints what the
 * screen shows and reads commands: tap <id>, type <id> <text>, back, screen, quit.
 */
public class AppLauncher {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		private Activity current;
		private String lastToast;

		@Test
		public void run() throws Exception {
			System.setProperty("pelsatra.baseUrl", Backend.start().baseUrl());
			current = Robolectric.buildActivity(Class.forName("com.pelsatra.app.activity.SplashActivity")
					.asSubclass(Activity.class), new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
					.setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			settle();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
				String[] cmd = line.trim().split(" ", 3);
				View root = root();
				if (cmd[0].equals("tap") && cmd.length > 1 && find(root, cmd[1]) != null) {
					find(root, cmd[1]).performClick();
				} else if (cmd[0].equals("type") && cmd.length > 2 && find(root, cmd[1]) instanceof EditText) {
					((EditText) find(root, cmd[1])).setText(cmd[2]);
				} else if (cmd[0].equals("back")) {
					current.onBackPressed();
				} else if (!cmd[0].equals("screen")) {
					System.out.println("? tap <id> | type <id> <text> | back | screen | quit");
					continue;
				}
				settle();
			}
		}

		/** Lets posted work and HTTP answers arrive, follows a newly started activity, prints the screen. */
		private void settle() throws Exception {
			for (int i = 0; i < 60; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(current).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
				}
				Thread.sleep(25);
			}
			System.out.println("== " + current.getClass().getSimpleName());
			print(root(), "");
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + (lastToast = toast));
		}

		private View root() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
					: current.getWindow().getDecorView();
		}

		private View find(View root, String name) {
			int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
			View v = id == 0 ? null : root.findViewById(id);
			if (v == null) System.out.println("no view " + name);
			return v;
		}

		private void print(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE) return;
			String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
			CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
			if (name != null || (text != null && text.length() > 0)) {
				System.out.println(indent + (name != null ? name : "-") + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + " ");
			}
		}
	}
}
