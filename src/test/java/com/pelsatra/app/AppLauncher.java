package com.pelsatra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * The host's part of starting the app here (not a test): starts the backend replacement, points
 * the app at it, launches the manifest's launcher activity under Robolectric, prints what the
 * top window shows and reads commands (see USAGE), passed on as a finger's touch events and the
 * back key, as on a phone. It keeps the started activities as a stack,
 * answers the app's picture requests as a phone's gallery, camera and crop would, and hands
 * chat messages to the chat stand-in as the chat server would.
 */
public class AppLauncher {
	/**
	 * Printed for any line that is not a known command with the words it needs; such a line skips
	 * settle(), so the screen is not printed again.
	 */
	private static final String USAGE = "? tap <id|text> [n] | type <id> <text> | drag <id|text> [n] down|up|left|right [pixels]"
			+ " | msg TXT|CMD <from> [key=value ...] [text] | back | screen | quit";

	public static void main(String[] args) {
		// Windows get the size and place they ask for, as a phone's window manager gives them.
		System.setProperty("robolectric.windowManager.useRequestedSize", "true");
		// The session runs as a JUnit test so that RobolectricTestRunner sets up Android; its
		// failures are printed and make the exit code 1.
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** A common phone's screen. */
	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp")
	public static class Session {
		/** The started activities, the top one last, each beside the request that started it. */
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
		/**
		 * Index for index beside stack: push adds to both lists and close removes from both.
		 */
		private final List<IntentForResult> requests = new ArrayList<>();
		/**
		 * Compared by identity, so each toast is printed once and not again with every later
		 * screen.
		 */
		private Toast lastToast;
		private Backend backend;

		@Test
		public void run() throws Exception {
			// The address is set before the first activity starts, so the app's HTTP calls reach
			// this backend.
			backend = Backend.start();
			System.setProperty("pelsatra.baseUrl", backend.baseUrl());
			// Marks external storage as mounted, since answer() writes picked and shot pictures
			// there.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Request code -1 means no result was asked for, so close() hands none back.
			push(new IntentForResult(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(
					RuntimeEnvironment.getApplication(), "com.pelsatra.app.activity.SplashActivity"), -1, null));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			settle();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			// Ends at end of input, on "quit", or once the app's last activity has closed.
			for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit");) {
				// "type" keeps everything after the id as one word, spaces included; other
				// commands split on runs of spaces.
				String[] cmd = line.startsWith("type ") ? line.split(" ", 3) : line.trim().split(" +");
				// For tap and drag, a third word of one to three digits picks the n-th match,
				// counting from 0; for type that word is always the text.
				int n = !cmd[0].equals("type") && cmd.length > 2 && cmd[2].matches("\\d{1,3}") ? Integer.parseInt(cmd[2]) : 0;
				View target = cmd[0].matches("tap|type|drag") && cmd.length > 1 ? find(cmd[1], n) : null;
				if (cmd[0].equals("tap") && target != null) {
					// An empty direction gives zero steps, so the finger goes down and up in one
					// place.
					touch(target, "", 0);
				} else if (cmd[0].equals("type") && target instanceof EditText && cmd.length > 2) {
					((EditText) target).setText("");
					// One key event carrying the whole string, as a soft keyboard sends it, so the
					// field takes it through its key handling.
					target.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), cmd[2], KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
				} else if (cmd[0].equals("drag") && target != null && cmd.length > 2) {
					// A last word of up to four digits is the distance. For "drag list up 300" the
					// direction is "up" and the distance is 300. For "drag list up" the distance
					// is -1, half the window.
					boolean far = !cmd[cmd.length - 1].matches("\\d{1,4}");
					touch(target, cmd[cmd.length - (far ? 1 : 2)], far ? -1 : Integer.parseInt(cmd[cmd.length - 1]));
				} else if (cmd[0].equals("msg") && cmd.length > 2 && cmd[1].matches("TXT|CMD")) {
					receive(cmd);
				} else if (cmd[0].equals("back")) {
					// Sent to the top window, so a showing dialog or popup takes the back key
					// before the activity.
					root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				} else if (!cmd[0].equals("screen")) {
					System.out.println(USAGE);
					continue;
				}
				settle();
			}
		}

		private Activity current() {
			// The top activity; callers check first that the stack is not empty.
			return stack.get(stack.size() - 1).get();
		}

		/** Lets time pass and HTTP answers arrive, draws the top window, follows started and finished activities, prints the top window. */
		private void settle() throws Exception {
			// At most 60 rounds of 25 ms of looper time and 25 ms of real time, which is 1.5 s
			// each way. The real sleep lets answers from other threads arrive.
			for (int i = 0; i < 60 && !stack.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
				View top = root(); // drawn each frame, as on a phone, so that flings and smooth scrolls run on and end
				// A window with no size is skipped, since a bitmap must have a width and height of
				// at least 1.
				if (top.getWidth() > 0 && top.getHeight() > 0) top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888)));
				// Takes one started activity per round; any others are taken in later rounds.
				IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
				// An explicit component is one of the app's activities. An implicit intent goes to
				// answer(), as a phone's other apps would take it.
				if (next != null && next.intent.getComponent() != null) {
					push(next);
				} else if (next != null && !answer(next)) {
					System.out.println("outside the app: " + next.intent);
				}
				// Walks from the top down, so removing index j keeps the indices below it valid;
				// several activities finished by CLEAR_TOP close in one pass.
				for (int j = stack.size() - 1; j >= 0; j--) {
					if (stack.get(j).get().isFinishing()) close(j);
				}
				Thread.sleep(25);
			}
			if (stack.isEmpty()) {
				System.out.println("== the app has closed");
				return;
			}
			System.out.println("== " + current().getClass().getSimpleName());
			walk(root(), "", null, null);
			if (ShadowToast.getLatestToast() != lastToast) {
				lastToast = ShadowToast.getLatestToast();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}

		/**
		 * Starts an activity over the current one, which is paused and stopped as on a phone; with
		 * FLAG_ACTIVITY_CLEAR_TOP an activity of its class already started is finished with all above it.
		 */
		private void push(IntentForResult request) throws ClassNotFoundException {
			// Only with CLEAR_TOP: the lowest activity of the same component and all above it are
			// marked finishing. settle() closes them after the new one is on top.
			for (int i = 0; (request.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
				if (stack.get(i).get().getComponentName().equals(request.intent.getComponent())) {
					for (int j = i; j < stack.size(); j++) stack.get(j).get().finish();
					break;
				}
			}
			// The old top is paused and stopped before the new one is created, in a phone's order.
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			// setup() creates, starts and resumes the activity. The class comes from the intent's
			// component and must be an Activity.
			stack.add(Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
					.asSubclass(Activity.class), request.intent).setup());
			requests.add(request);
		}

		/** Destroys a finished activity; the one below gets its result, if it asked for one, and comes back if it was on top. */
		private void close(int index) {
			ActivityController<? extends Activity> finished = stack.remove(index);
			IntentForResult request = requests.remove(index);
			// After the removal, the index equals the size only if the removed activity was on
			// top.
			boolean top = index == stack.size();
			// Only the top one was resumed; the ones below were already paused and stopped by
			// push().
			if (top) finished.pause().stop();
			finished.destroy();
			// The bottom activity has none below it to take a result, and a negative request code
			// asked for none.
			if (index > 0 && request.requestCode >= 0) {
				shadowOf(stack.get(index - 1).get()).receiveResult(request.intent, shadowOf(finished.get()).getResultCode(),
						shadowOf(finished.get()).getResultIntent());
			}
			// The activity below comes back only when the top one closed.
			if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
		}

		/** Answers a gallery pick, a camera shot or a crop with a small generated picture; false for any other request. */
		private boolean answer(IntentForResult request) throws Exception {
			String action = request.intent.getAction();
			Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(70, 130, 180));
			Intent result = null;
			if (Intent.ACTION_PICK.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
				// A pick gets a new file in the public Pictures folder, sent back as the result's
				// data. A capture is written to the app's EXTRA_OUTPUT and gets a result with no
				// intent.
				Uri uri = Intent.ACTION_PICK.equals(action) ? Uri.fromFile(new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png"))
						: (Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// Creates the folder first, so opening the stream does not fail on a missing
				// folder.
				new File(uri.getPath()).getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(uri.getPath())) {
					picture.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				if (Intent.ACTION_PICK.equals(action)) result = new Intent().setData(uri);
			} else if ("com.android.camera.action.CROP".equals(action)) {
				// A crop hands the picture back in the "data" extra.
				result = new Intent().putExtra("data", picture);
			} else {
				return false;
			}
			// The answer goes to the current activity. The request is never pushed, so the stack
			// is unchanged.
			shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, result);
			return true;
		}

		/**
		 * Hands a message from the chat server's side to the chat stand-in: whole numbers are int attributes, "quoted" ones
		 * strings. A doctor's taking (push_msg_state 2) or summing up (3) of a question first reaches the backend.
		 */
		private void receive(String[] cmd) {
			// valueOf only sees TXT or CMD, which run() checks before calling here.
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.valueOf(cmd[1]));
			message.setFrom(cmd[2]);
			List<String> text = new ArrayList<>();
			Map<String, String> attributes = new HashMap<>();
			// After the sender, key=value words become attributes and the other words form the
			// text. "msg TXT 100 hi a=1 there" gives the text "hi there" and the int attribute a =
			// 1.
			for (String word : Arrays.copyOfRange(cmd, 3, cmd.length)) {
				String[] attribute = word.split("=", 2);
				if (attribute.length < 2) {
					text.add(word);
				} else if (attribute[1].matches("-?\\d{1,9}")) {
					message.setAttribute(attribute[0], Integer.parseInt(attribute[1]));
				} else {
					// Outer double quotes are removed, so a="12" is stored as the string 12, not
					// as an int.
					message.setAttribute(attribute[0], attribute[1].replaceAll("^\"(.*)\"$", "$1"));
				}
				// The attribute is read back from the message, with the raw word as the default,
				// for the map given to sumUpQuestion.
				if (attribute.length == 2) attributes.put(attribute[0], message.getStringAttribute(attribute[0], attribute[1]));
			}
			// Only CMD messages carry a state; a missing state counts as 0.
			int state = message.getType() == EMMessage.Type.CMD ? message.getIntAttribute("push_msg_state", 0) : 0;
			// The backend is told before the app gets the message, so whatever the app then asks
			// already reflects it.
			if (state == 2) backend.takeQuestion(message.getIntAttribute("question_id", 0), cmd[2]);
			if (state == 3) backend.sumUpQuestion(message.getIntAttribute("id", 0), attributes);
			if (message.getType() == EMMessage.Type.TXT) message.addBody(new TextMessageBody(String.join(" ", text)));
			EMChatManager.getInstance().receiveMessage(current(), message);
		}

		/** The top window: a showing popup (not an input field's error, which walk shows), else a showing dialog, else the current activity. */
		private View root() {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// An input field's error popup is skipped; walk() prints the error beside its field.
			return popup != null && popup.isShowing() && !popup.getClass().getName().endsWith("$ErrorPopup")
					? popup.getContentView().getRootView()
					: dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
							: current().getWindow().getDecorView();
		}

		/** The n-th visible view of the top window with this id (android ones as android:name) or this text. */
		private View find(String name, int n) {
			List<View> found = new ArrayList<>();
			walk(root(), null, name, found);
			// n counts from 0, in drawing order.
			if (found.size() > n) return found.get(n);
			System.out.println("no view " + name + (n > 0 ? " " + n : ""));
			return null;
		}

		/**
		 * A finger put on the middle of the view's part on the screen and lifted, through the top
		 * window's touch events, so that the window decides who takes it; drawn up, down, left or right
		 * on the way, by the distance in pixels, or by half the window when it is negative.
		 */
		private void touch(View v, String direction, int distance) {
			View root = root();
			Rect shown = new Rect();
			v.getGlobalVisibleRect(shown);
			// The distance is split into 10 equal steps. "down 300" moves 30 px a step; -1 on a
			// window 1280 px high moves 640 / 10 = 64 px a step.
			float dx = (direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0) * (distance < 0 ? root.getWidth() / 2f : distance) / 10;
			float dy = (direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0) * (distance < 0 ? root.getHeight() / 2f : distance) / 10;
			float x = shown.exactCenterX(), y = shown.exactCenterY();
			long t = SystemClock.uptimeMillis();
			// Goes down at the centre of the view's visible part, so a view partly scrolled off is
			// hit where it shows.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Nine moves, then the lift at the tenth step's point. There is 15 ms of looper time
			// between events, so a drag has a speed and can fling.
			for (int i = 1; i <= 10; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
				x += dx;
				y += dy;
				root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
			}
		}

		/** Views shown on the screen, in drawing order: prints each one with an id or a text, or collects those with the given name. */
		private void walk(View v, String indent, String name, List<View> found) {
			// a web page is not laid out here, so a WebView has no size: it shows its address
			if (v.getVisibility() != View.VISIBLE || !(v instanceof WebView) && !v.getGlobalVisibleRect(new Rect())) return;
			String id = null;
			try {
				// The top byte of a resource id gives its package: 0x7f for the app's own ids,
				// 0x01 for android's. Other ids get no name.
				id = v.getId() <= 0 ? null : (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId())
						: (v.getId() >>> 24) == 0x01 ? "android:" + v.getResources().getResourceEntryName(v.getId()) : null;
			} catch (RuntimeException e) {
				// an id without a name
			}
			// A WebView with no address prints as "null".
			String text = v instanceof TextView ? ((TextView) v).getText().toString() : v instanceof WebView ? "" + ((WebView) v).getUrl() : "";
			// An app view with no id and no text is named by its class, so it can still be printed
			// and found.
			if (id == null && text.isEmpty() && !(v instanceof ViewGroup) && v.getClass().getName().startsWith("com.pelsatra.")) {
				id = v.getClass().getSimpleName();
			}
			CharSequence error = v instanceof TextView ? ((TextView) v).getError() : null;
			// While collecting, a match on the id or the text is collected and nothing is printed.
			if (name != null && (name.equals(id) || name.equals(text))) {
				found.add(v);
			} else if (name == null && ((id != null && !id.startsWith("android:")) || !text.isEmpty())) {
				System.out.println(indent + (id != null ? id : "-") + (!text.isEmpty() ? " \"" + text + "\"" : "")
						+ (error != null ? " error \"" + error + "\"" : ""));
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					walk(((ViewGroup) v).getChildAt(i), indent == null ? null : indent + " ", name, found);
			}
		}
	}
}
