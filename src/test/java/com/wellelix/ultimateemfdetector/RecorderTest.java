package com.wellelix.ultimateemfdetector;

import android.os.Environment;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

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
		for (int i = 0; i < 2501; i++)
			recorder.appendData(50, 30, 40, 0);
		recorder.finishRecording();
		List<List<String>> parts = records();
		assertEquals(2, parts.size());
		assertEquals(4 + 2500, parts.get(0).size());
		assertTrue(parts.get(0).get(4 + 2499).startsWith("2500\t50.0\t"));
		assertEquals("Unit is microTesla", parts.get(1).get(0));
		assertEquals(4 + 1, parts.get(1).size());
		assertTrue(parts.get(1).get(4).startsWith("1\t50.0\t30.0\t40.0\t0.0\t"));
	}
}
