/*
 * Drives both recorder classes with external storage reported as mounted, then counts the lines of
 * the files they wrote, read back through records(). Each part has four header lines before its
 * records, the first being "Unit is microTesla". One test checks that a recording splits into
 * parts at 2500 records. The other checks that the timer of a stopped recording cannot end the
 * recording started after it.
 */
package com.wellelix.ultimateemfdetector;

import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecorderTest extends AppCase
{
	@Test
	public void newPartAfter2500Records() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Recorder recorder = new Recorder(app, new Button(app), new Button(app), new Button(app));
		assertTrue(recorder.init());
		assertTrue(recorder.startRecording(0, true));
		// 2501 appends are one more than a part holds, so exactly one record spills into a second
		// part.
		for (int i = 0; i < 2501; i++)
			recorder.appendData(50, 30, 40, 0);
		recorder.finishRecording();
		List<List<String>> parts = records();
		assertEquals(2, parts.size());
		assertEquals(4 + 2500, parts.get(0).size());
		// Each record line starts with its running number, then the values as tab-separated
		// floats.
		assertTrue(parts.get(0).get(4 + 2499).startsWith("2500\t50.0\t"));
		assertEquals("Unit is microTesla", parts.get(1).get(0));
		assertEquals(4 + 1, parts.get(1).size());
		// The second part repeats the header and restarts numbering at 1.
		assertTrue(parts.get(1).get(4).startsWith("1\t50.0\t30.0\t40.0\t0.0\t"));
	}

	@Test
	public void aStoppedRecordingsTimerLeavesTheNextOne() throws Exception
	{
		// The timer is on with timeout 1, the minute that the helper's comment counts with.
		prefs.edit().putBoolean("timer", true).putInt("timeout", 1).commit();
		final Recorder recorder = new Recorder(app, new Button(app), new Button(app), new Button(app));
		assertEquals(1, linesOfTwoTimedRecordings(new Runnable() {
			public void run() {
				if (recorder.init())
					recorder.startRecording(0, true);
			}
		}, new Runnable() {
			public void run() {
				recorder.appendData(50, 30, 40, 0);
			}
		}));
		// Recorder_Classic must keep the same rule as Recorder.
		final Recorder_Classic classic = new Recorder_Classic(app, new ImageView(app));
		assertEquals(1, linesOfTwoTimedRecordings(new Runnable() {
			public void run() {
				if (classic.init())
					classic.startRecording(0);
			}
		}, new Runnable() {
			public void run() {
				classic.appendData(50, 30, 40, 0);
			}
		}));
	}

	/**
	 * Records for 30 s, starts again at once and samples at 70 s and 100 s: only the second
	 * recording's own minute, over at 90 s, may end it.
	 */
	int linesOfTwoTimedRecordings(Runnable toggle, Runnable sample) throws IOException
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Traced: start at 0 s, stop and restart at 30 s, sample at 70 s and 100 s. If the first
		// timer fired at 60 s, it would end the second recording and give 0 lines. With its own
		// minute running to 90 s, only the 70 s sample is written, giving 1.
		toggle.run();
		idle(30000);
		toggle.run();
		toggle.run();
		idle(40000);
		sample.run();
		idle(30000);
		sample.run();
		int lines = 0;
		for (List<String> part : records())
			lines += part.size() - 4;
		return lines;
	}
}
