/*
 * Each test drives one plugin or widget through Robolectric the way app code would, and checks
 * only what a caller can see. That means listener answers, notifications, files on emulated
 * external storage, SQLite rows, HTTP request lines at a local socket server, and calls recorded
 * by the TextToSpeech shadow. setUp mounts external storage before every test, because the backup
 * plugins check that state; a test that needs it removed sets that itself. idle() drains the main
 * looper so queued broadcasts reach their receivers before an assertion.
 */
package com.obrelia.common.util.plugin;

import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.*;
import android.widget.SeekBar;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.activity.*;
import com.obrelia.common.util.bean.*;
import com.obrelia.common.util.listener.*;
import com.obrelia.common.util.widgets.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The common library's public calls and widgets, used as a caller uses them, on a database and a folder made for the run. */
@RunWith(RobolectricTestRunner.class)
public class CommonPluginsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The folder the backup plugins are expected to write into; the tests compare files there byte
	 * for byte or read the XML from it.
	 */
	private final File backupDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.obrelia.profile");

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void idle() {
		// Runs everything queued on the main looper, which is where LocalBroadcastManager delivers
		// the dialog replies.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the dialog screen that the plugin started. */
	private AlertDialog openDialog(Class<? extends android.app.Activity> screen) {
		// Robolectric records the plugin's startActivity instead of launching it, so the recorded
		// intent is built into the dialog activity here. The dialog that activity shows is then
		// the latest AlertDialog.
		Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void dialogsAnswerTheirListeners() {
		DialogPlugin plugin = new DialogPlugin();
		List<Object> answers = new ArrayList<>();
		// Every answer is appended to one list, so the final assertion checks both the values and
		// their order: confirm gives true, info gives false, the option list gives "Rate".
		plugin.showConfirmDialog(app, "Rate the app?", "Rate", "Yes", "Later", answers::add);
		AlertDialog dialog = openDialog(DialogInfoViewActivity.class);
		assertEquals("Rate the app?", shadowOf(dialog).getMessage());
		DialogDetailsBean other = new DialogDetailsBean("Yes", "Later", null, null);
		other.setButtonClicked("Later"); // the same action sent from outside the app's own dialog
		// This is a system-wide broadcast carrying a ready answer, while the dialog replies
		// through LocalBroadcastManager; the assertion requires that it never reaches the
		// listener.
		app.sendBroadcast(new Intent("com.obrelia.DIALOG_INFO_INTENT").putExtra("msg", other));
		idle();
		assertTrue("only the dialog's own answer counts", answers.isEmpty());
		// Pressing positive sends the local reply, and idle delivers it, so the listener gets
		// true.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		plugin.showInfoDialog(app, "Saved", "Info", "Yes", "Later", answers::add);
		openDialog(DialogInfoViewActivity.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		plugin.showOptionsListDialog(app, new ArrayList<>(Arrays.asList("Share", "Rate", "Exit")), answers::add);
		// Index 1 of Share, Rate, Exit, so the listener receives "Rate".
		shadowOf(openDialog(DialogOptionsListViewActivity.class)).clickOnItem(1);
		idle();
		assertEquals(Arrays.asList(true, false, "Rate"), answers);
	}

	@Test
	public void notificationsShownAreAllCleared() {
		NotificationBarPlugin plugin = new NotificationBarPlugin();
		plugin.showNotification(app, "Avatar", "Running", android.R.drawable.star_on, DialogInfoViewActivity.class, false);
		ShadowNotificationManager manager = shadowOf(app.getSystemService(android.app.NotificationManager.class));
		// One notification exists after the call; clearNotificationAll must bring the count to 0.
		assertEquals(1, manager.size());
		plugin.clearNotificationAll();
		assertEquals(0, manager.size());
	}

	/** A database with two tables of rows, closed so that its file is complete. */
	private File makeDatabase(String name, boolean withRows) {
		SQLiteDatabase db = app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		db.execSQL("create table people (id integer primary key, name text, note text)");
		db.execSQL("create table calls (id integer primary key, number text, seconds integer)");
		if (withRows) {
			// 'O''Brien' is SQL's doubled quote and stores O'Brien. Row 1's note holds <, >, & and
			// double quotes for the XML escaping, and row 2's note is NULL.
			db.execSQL("insert into people values (1, 'Ann', 'likes <tea> & \"jam\"'), (2, 'O''Brien', null)");
			db.execSQL("insert into calls values (1, '555', 30), (2, '556', 45)");
		}
		// Closing flushes everything into the file, so a byte copy of it is complete.
		db.close();
		return app.getDatabasePath(name);
	}

	private String rows(SQLiteDatabase db) {
		StringBuilder out = new StringBuilder();
		for (String table : new String[] {"people", "calls"}) {
			// Every column is read as a string, and a row comes out as id|name|note; for calls the
			// third column is the seconds, e.g. 1|555|30;. A NULL prints as "null", so it differs
			// from an empty string.
			try (Cursor c = db.rawQuery("select * from " + table + " order by id", null)) {
				while (c.moveToNext()) out.append(c.getString(0) + '|' + c.getString(1) + '|' + c.getString(2) + ';');
			}
		}
		return out.toString();
	}

	@Test
	public void backupAndRestoreCopyTheDatabaseFile() throws Exception {
		File dbFile = makeDatabase("notes.db", true);
		BackupRestoreFilePlugin plugin = new BackupRestoreFilePlugin(app);
		// The backup must be an exact byte copy of the database file, stored in backupDir.
		plugin.backupDB("notes.db");
		assertArrayEquals(Files.readAllBytes(dbFile.toPath()), Files.readAllBytes(new File(backupDir, "notes.db").toPath()));

		SQLiteDatabase db = app.openOrCreateDatabase("notes.db", Context.MODE_PRIVATE, null);
		String before = rows(db);
		// Deleting the calls rows changes the live file, so matching rows after restoreDB show
		// that the backup was copied back.
		db.execSQL("delete from calls");
		db.close();
		plugin.restoreDB("notes.db");
		db = app.openOrCreateDatabase("notes.db", Context.MODE_PRIVATE, null);
		assertEquals(before, rows(db));
		db.close();
	}

	@Test
	public void databaseTablesGoToXmlAndBack() throws Exception {
		DBBackupRestorePlugin plugin = new DBBackupRestorePlugin(app);
		assertNull("no backup yet", plugin.getBackupLastModifiedDate());
		makeDatabase("source.db", true);
		SQLiteDatabase source = app.openOrCreateDatabase("source.db", Context.MODE_PRIVATE, null);
		// The index adds a schema entry that is not a table. Row 3 has an empty number, which has
		// to come back empty rather than as NULL for the rows to match.
		source.execSQL("create index people_name on people (name)");
		source.execSQL("insert into calls values (3, '', 0)");
		plugin.exportDB2XML("source.db", source);
		File xml = new File(backupDir, "dbbackup.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// The export puts attribute values in single quotes and escapes <, > and & in values,
		// while double quotes stay as they are.
		assertTrue(text, text.contains("<table name='people'><row><col name='id'>1</col><col name='name'>Ann</col><col name='note'>likes &lt;tea&gt; &amp; \"jam\"</col></row>"));
		// The reported date is the XML file's modification time, formatted as dd/MM/yyyy HH:mm:ss.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(xml.lastModified())), plugin.getBackupLastModifiedDate());

		// restored.db has both tables but no rows, so every row after the import came from the
		// XML.
		makeDatabase("restored.db", false);
		SQLiteDatabase restored = app.openOrCreateDatabase("restored.db", Context.MODE_PRIVATE, null);
		List<String> events = new ArrayList<>();
		plugin.importXML2DB(restored, progress(events));
		// A successful import reports start and then complete, with no error message in between.
		assertEquals(Arrays.asList("start", "complete"), events);
		assertEquals(rows(source), rows(restored));
		// simpleQueryForString returns null only for a NULL column, so the XML has to keep NULL
		// apart from text.
		assertNull("NULL stays NULL", restored.compileStatement("select note from people where id = 2").simpleQueryForString());
	}

	private static ProgressListener progress(final List<String> events) {
		return new ProgressListener() {
			public void onStart() { events.add("start"); }
			public void onError(String message) { events.add(message); }
			public void onComplete() { events.add("complete"); }
		};
	}

	@Test
	public void databaseBackupReportsWhatItCannotDo() {
		DBBackupRestorePlugin plugin = new DBBackupRestorePlugin(app);
		List<String> events = new ArrayList<>();
		SQLiteDatabase db = app.openOrCreateDatabase("empty.db", Context.MODE_PRIVATE, null);
		plugin.importXML2DB(db, progress(events)); // the backup file is empty
		// A parse failure reports an error ending in "Restore failed." and still reports complete
		// after it.
		assertTrue(events.toString(), events.get(0).endsWith("Restore failed.") && events.get(1).equals("complete"));

		// With storage removed, the import stops at the mount check: the only event is the
		// message, with no start or complete, and no backup date is given.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		events.clear();
		plugin.importXML2DB(db, progress(events));
		assertEquals(Collections.singletonList("SD Card not connected."), events);
		assertNull(plugin.getBackupLastModifiedDate());
	}

	private static void write(File file) throws IOException {
		file.getParentFile().mkdirs();
		// One byte is enough, because the search goes by names and folders, not by contents.
		Files.write(file.toPath(), new byte[] {1});
	}

	@Test
	public void mp3FilesAreFoundByFolder() throws Exception {
		// Made beside the test classes; the plugin skips only sub-folders named "tmp", "data", "Ringtones" and the like.
		File base = new File(getClass().getResource("CommonPluginsTest.class").toURI()).getParentFile();
		File music = new File(base, "music");
		for (String name : new String[] {"a.mp3", "B.MP3", "notes.txt", "albums/x.mp3", "albums/y.mp3", "albums/z.mp3", "albums/cover.jpg", "Ringtones/r.mp3"})
			write(new File(music, name));
		FileSearchPlugin plugin = new FileSearchPlugin();

		// Without recursion only the top folder is read. Both .mp3 and .MP3 match, notes.txt
		// doesn't, and the map's key is the folder name.
		Map<String, Set<String>> top = plugin.getMp3FilesList(music, false);
		assertEquals(Collections.singletonMap("music", new TreeSet<>(Arrays.asList(music + "/B.MP3", music + "/a.mp3"))), top);
		Map<String, Set<String>> all = plugin.getMp3FilesList(music, true);
		// albums, with three files, comes before music, with two, and Ringtones is skipped even
		// though it holds an mp3.
		assertEquals("most files first, Ringtones left out", Arrays.asList("albums", "music"), new ArrayList<>(all.keySet()));
		assertEquals(3, all.get("albums").size());

		List<File> storage = plugin.getStoragePath(app);
		// The one storage root found has to be a parent folder of the app's external files folder.
		assertEquals(1, storage.size());
		assertTrue(storage.toString(), app.getExternalFilesDir(null).getPath().startsWith(storage.get(0).getPath() + "/"));
	}

	/** Stand-in for the translation service on this machine: answers every request with reply[0]. */
	private static ServerSocket translationService(final List<String> requests, final String[] reply) throws IOException {
		// Port 0 lets the system pick a free port, which the test reads back with getLocalPort.
		// Binding to loopback keeps the socket on this machine.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> { // one request a connection, as HttpURLConnection sends it
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					// Only the request line is kept. The headers are read up to the blank line and
					// dropped.
					requests.add(in.readLine());
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
					// reply[0] is read again for every connection, so the test can change the
					// answer between calls.
					byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					out.write(body);
				} catch (IOException closed) { }
			}
		});
		// A daemon thread doesn't keep the JVM alive. Closing the socket at the end of the test's
		// try block makes accept throw and ends the loop.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	@Test
	public void translationComesBackAndErrorRepliesGiveNull() throws Exception {
		List<String> requests = Collections.synchronizedList(new ArrayList<>());
		String[] reply = {"{\"responseData\":{\"translatedText\":\"Buongiorno \\\"amico\\\"\",\"match\":1},\"responseStatus\":200}"};
		try (ServerSocket server = translationService(requests, reply)) {
			// The plugin takes its endpoint from this property, and the finally block clears it so
			// the setting doesn't outlast this test.
			System.setProperty("mymemory.endpoint", "http://127.0.0.1:" + server.getLocalPort() + "/get?q=");
			LangTranslatorPlugin plugin = new LangTranslatorPlugin();
			// The escaped double quotes inside translatedText are dropped, leaving "Buongiorno
			// amico".
			assertEquals("Buongiorno amico", plugin.translateMyText("en", "it", "Good morning friend"));
			// Spaces are sent as +, and the language pair follows the text as source|target.
			assertEquals("GET /get?q=Good+morning+friend&langpair=en|it HTTP/1.1", requests.get(0));

			for (String error : new String[] {"'XX' IS AN INVALID TARGET LANGUAGE . EXAMPLE: LANGPAIR=EN|IT",
					"MYMEMORY WARNING: YOU USED ALL AVAILABLE FREE TRANSLATIONS FOR TODAY. NEXT AVAILABLE IN  10 HOURS", ""}) {
				// Error texts that the service returns in place of a translation, and an empty
				// translation, must all give null rather than be shown.
				reply[0] = "{\"responseData\":{\"translatedText\":\"" + error + "\"},\"responseStatus\":200}";
				assertNull(error, plugin.translateMyText("en", "xx", "Hello"));
			}
			reply[0] = "";
			// An empty body, with no JSON at all, also gives null.
			assertNull("empty reply", plugin.translateMyText("en", "it", "Hello"));
		} finally {
			System.clearProperty("mymemory.endpoint");
		}
	}

	@Test
	public void speechStoppedByTheAppIsNotSpokenAgain() {
		// A volume of -1 keeps the media volume. The first speak builds the shared plugin, and its
		// text is spoken once the test reports SUCCESS to the engine's init listener.
		SingletonCommonUtil.speak(app, "First text", false, 1f, 1f, -1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("First text", shadowOf(tts).getLastSpokenText());
		// The stop reaches the plugin while the engine still speaks (Robolectric's engine would report the end first).
		Intent stop = new Intent("com.obrelia.TTS_INTENT").putExtra("Stop", true);
		// Calling onReceive directly skips the looper, so nothing else runs between the stop and
		// the isShutdown check.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(stop)) receiver.onReceive(app, stop);
		assertTrue(shadowOf(tts).isShutdown());

		// The shared plugin's engine is shut down, so this call must start a new one. The spoken
		// list then shows that the stopped first text was not queued again.
		SingletonCommonUtil.speak(app, "Second text", false, 1f, 1f, -1);
		TextToSpeech next = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(next).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Collections.singletonList("Second text"), shadowOf(next).getSpokenTextList());
	}

	@Test
	public void textIsWrittenToAnAudioFile() throws Exception {
		int[] done = {0};
		new TextToSpeechFilePlugin().ttsToFile(app, "greeting", "Hello there", false, new TTSHandleListener() {
			public void onStart() { }
			public void onComplete() { done[0]++; }
			public void terminate() { done[0] = -1; }
		});
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The file goes to Android/data/com.obrelia.media on external storage, named by the given
		// name plus .mp3.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.obrelia.media/greeting.mp3"), shadowOf(tts).getLastSynthesizeToFile());
		assertEquals("Hello there", shadowOf(tts).getLastSynthesizeToFileText());
		// The shadow doesn't finish synthesis by itself, so the test reports the utterance id as
		// done; onComplete must then run exactly once.
		shadowOf(tts).getUtteranceProgressListener().onDone("tts_completed");
		assertEquals(1, done[0]);
	}

	@Test
	public void stopReceiverIsRegisteredOnceAndReleasedAtShutdown() {
		Intent stop = new Intent("com.obrelia.TTS_INTENT");
		TextToSpeechPlugin plugin = new TextToSpeechPlugin(app, new TTSDetailsBean(1f, 1f, -1, 0));
		plugin.speakMyWord("First text", null);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		plugin.speakMyWord("Second text", null);
		// Speaking twice on one plugin leaves one stop receiver registered, not two.
		assertEquals(1, shadowOf(app).getReceiversForIntent(stop).size());
		// Another plugin made meanwhile, as SingletonCommonUtil does for another context.
		new TextToSpeechPlugin(app, new TTSDetailsBean(1f, 1f, -1, 0));
		// Shutting this plugin down must leave no receiver for the action, even though another
		// plugin was made after it.
		plugin.shutdownTts();
		assertEquals(0, shadowOf(app).getReceiversForIntent(stop).size());
	}

	@Test
	public void aSpeechEngineThatFailsToStartIsShutDownAndReported() {
		List<String> events = new ArrayList<>();
		new TextToSpeechPlugin(app, new TTSDetailsBean(1f, 1f, -1, 0)).speakMyWord("Hello", new TtsListener() {
			public void onTtsStarted() { events.add("started"); }
			public void onTtsStopped() { events.add("stopped"); }
		});
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// An init ERROR must shut the engine down and report only "stopped" to the listener.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
		assertTrue(shadowOf(tts).isShutdown());
		assertEquals(Collections.singletonList("stopped"), events);

		new TextToSpeechFilePlugin().ttsToFile(app, "greeting", "Hello there", false, new TTSHandleListener() {
			public void onStart() { }
			public void onComplete() { events.add("complete"); }
			public void terminate() { events.add("terminate"); }
		});
		TextToSpeech fileTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(fileTts).getOnInitListener().onInit(TextToSpeech.ERROR);
		// No file is synthesised after a failed init, and the handle gets terminate, not complete.
		assertNull(shadowOf(fileTts).getLastSynthesizeToFile());
		assertEquals(Arrays.asList("stopped", "terminate"), events);
	}

	private View inflate(Class<? extends View> widget, AttributeSet attrs) throws Exception {
		// createView with an attribute set runs the widget's XML constructor, the same one that
		// layout inflation uses.
		return LayoutInflater.from(Robolectric.buildActivity(android.app.Activity.class).setup().get()).createView(widget.getName(), null, attrs);
	}

	private static <V extends View> V layout(V view, int width, int height) {
		// EXACTLY specs force the given size, so touch coordinates fall at known places in the
		// view.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		return view;
	}

	private static void touch(View view, int action, float y) {
		// x is fixed at 10; only y matters to these widgets.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void scrollViewReportsAStopOnlyAfterAScrollByTouch() throws Exception {
		MyScrollView scroll = (MyScrollView) inflate(MyScrollView.class, Robolectric.buildAttributeSet().build());
		View content = new View(app);
		content.setMinimumHeight(1000);
		content.setClickable(true); // holds the gesture, so the scroll view's intercept sees its end
		scroll.addView(content);
		layout(scroll, 100, 200);
		final int[] stops = {0};
		scroll.setOnScrollStoppedListener(() -> stops[0]++);

		// A scroll between down and up counts as a scroll by touch, so the up reports one stop.
		touch(scroll, MotionEvent.ACTION_DOWN, 50);
		scroll.scrollTo(0, 300);
		touch(scroll, MotionEvent.ACTION_UP, 50);
		assertEquals(1, stops[0]);

		touch(scroll, MotionEvent.ACTION_DOWN, 50); // a tap: no scroll in this gesture
		touch(scroll, MotionEvent.ACTION_UP, 50);
		scroll.scrollTo(0, 0); // no finger down
		assertEquals(1, stops[0]);

		touch(scroll, MotionEvent.ACTION_DOWN, 150); // a drag: the scroll view takes the gesture over
		touch(scroll, MotionEvent.ACTION_MOVE, 100);
		touch(scroll, MotionEvent.ACTION_MOVE, 50);
		touch(scroll, MotionEvent.ACTION_UP, 50);
		// The dragged gesture moved the content, so its up reports the second stop.
		assertEquals(2, stops[0]);
	}

	@Test
	public void verticalSeekBarMapsTheTopToMax() throws Exception {
		// A max of 100 over a bar 400 pixels high.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.max, "100").build();
		VerticalSeekBar bar = layout((VerticalSeekBar) inflate(VerticalSeekBar.class, attrs), 40, 400);
		final List<String> events = new ArrayList<>();
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) { events.add(String.valueOf(progress)); }
			public void onStartTrackingTouch(SeekBar s) { events.add("start"); }
			public void onStopTrackingTouch(SeekBar s) { events.add("stop"); }
		});

		touch(bar, MotionEvent.ACTION_DOWN, 100);
		touch(bar, MotionEvent.ACTION_MOVE, 300);
		touch(bar, MotionEvent.ACTION_UP, 400);
		// The values fit progress = 100 × (400 − y) / 400: y=100 gives 75, y=300 gives 25, y=400
		// gives 0. The down sets the progress before start is reported.
		assertEquals(Arrays.asList("75", "start", "25", "0", "stop"), events);

		bar.setEnabled(false);
		touch(bar, MotionEvent.ACTION_DOWN, 0);
		// A disabled bar ignores touch, so progress stays 0 even though y=0 would give 100.
		assertEquals(0, bar.getProgress());
	}
}
