/*
 * Runs the promotion screen's title flicker in 50 ms ticks and checks several things: the five
 * flash patterns, the hum and click played with them, the play button's launch target, and that a
 * pause stops the hums. A second test checks that a quick pause and resume leaves only one flicker
 * chain running.
 */
package com.wellelix.ultimateemfdetector;

import android.media.SoundPool;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UDG_PromotionTest extends AppCase
{
	@Test
	public void titleFlickersInAllFivePatternsWithHumAndClicks()
	{
		ActivityController<UDG_Promotion> controller = Robolectric.buildActivity(UDG_Promotion.class).setup();
		UDG_Promotion promo = controller.get();
		View title = promo.findViewById(R.id.title), red = promo.findViewById(R.id.title_red);
		// every step falls on a 50 ms tick: count the ticks of each red flash, and end a pattern on a long pause
		Set<String> patterns = new HashSet<>();
		List<Integer> flashes = new ArrayList<>();
		int redTicks = 0, normalTicks = 0, count = 0;
		// 12000 ticks of 50 ms give 600 s of flicker.
		for (int tick = 0; tick < 12000; tick++) {
			idle(50);
			// Exactly one of the two title views is visible on each tick.
			assertTrue(title.getVisibility() != red.getVisibility());
			if (red.getVisibility() == View.VISIBLE) {
				redTicks++;
				normalTicks = 0;
			} else {
				if (redTicks > 0)
					flashes.add(redTicks);
				redTicks = 0;
				// The test uses == so that a pause of 20 quiet ticks (1 s) records its pattern
				// once. For example, "[2, 20]" is a 100 ms flash followed by a 1 s flash.
				if (++normalTicks == 20 && !flashes.isEmpty()) {
					patterns.add(flashes.toString());
					count += 1;
					flashes.clear();
				}
			}
		}
		Set<String> five = new HashSet<>(List.of("[1, 1, 1]", "[4]", "[1, 1, 1, 1]", "[2, 20]", "[1]"));
		assertEquals(five, patterns);
		SoundPool hum = ReflectionHelpers.getField(promo, "sp"), click = ReflectionHelpers.getField(promo, "sp_tink");
		// Each pattern counted must have played at least one hum and one click.
		assertTrue(shadowOf(hum).getResourcePlaybacks(R.raw.electric_hum).size() >= count);
		assertTrue(shadowOf(click).getResourcePlaybacks(R.raw.lamp_click).size() >= count);

		click(promo.findViewById(R.id.play_btn));
		assertTrue(started().endsWith("id=xyz.wellelix.ultimateghostdetector"));
		// a pause ends the chain
		controller.pause();
		count = shadowOf(hum).getResourcePlaybacks(R.raw.electric_hum).size();
		idle(10000);
		// No hum may play in the 10 s after the pause.
		assertEquals(count, shadowOf(hum).getResourcePlaybacks(R.raw.electric_hum).size());
	}

	@Test
	public void aQuickPauseAndResumeLeavesOneFlickerChain()
	{
		ActivityController<UDG_Promotion> controller = Robolectric.buildActivity(UDG_Promotion.class).setup();
		controller.pause().resume();
		SoundPool hum = ReflectionHelpers.getField(controller.get(), "sp");
		// one chain waits 3 s, then hums once a pattern, and the shortest pattern takes 3.2 s
		idle(60000);
		// After the 3 s wait, 57000 ms are left, and 57000 / 3200 gives 17 patterns, so at most 18
		// hums. Two chains would go past that.
		assertTrue(shadowOf(hum).getResourcePlaybacks(R.raw.electric_hum).size() <= 1 + 57000 / 3200);
	}
}
