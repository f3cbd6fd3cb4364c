/*
 * Checks the two text screens. AppInstrctActivity picks its header and body from the FROM extra:
 * "BENEFIT" gives the benefits texts and any other value gives the instructions. AboutActivity
 * shows the app name, turns the site button into a web VIEW Intent and finishes on its back
 * button.
 */
package com.lornetro.surahalmulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.surahalmulkaudio.surahmulkoffline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	AppInstrctActivity textScreen(String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppInstrctActivity.class).putExtra("FROM", from);
		// setup() runs onCreate through onResume, so the texts are set before the fields are read.
		return Robolectric.buildActivity(AppInstrctActivity.class, intent).setup().get();
	}

	@Test
	public void fromOtherThanBenefitShowsTheInstructionsAndBenefitTheBenefits() {
		AppInstrctActivity screen = textScreen("INSTRUCTIONS");
		assertEquals(screen.getString(R.string.txt_instrct), screen.headerText.getText().toString());
		assertEquals(screen.getString(R.string.txt_app_instrct), screen.contentText.getText().toString());
		screen = textScreen("BENEFIT");
		assertEquals(screen.getString(R.string.txt_benefits), screen.headerText.getText().toString());
		assertEquals(screen.getString(R.string.txt_app_benefits), screen.contentText.getText().toString());
	}

	@Test
	public void aboutShowsItsTextsOpensTheSiteAndGoesBack() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.appNametxt)).getText().toString());
		about.findViewById(R.id.visitSite).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// Only the start of the address is fixed by this check; the page path may vary.
		assertTrue(site.getDataString().startsWith("http://www.samplesite.example/"));
		about.backButton.performClick();
		assertTrue(about.isFinishing());
	}
}
