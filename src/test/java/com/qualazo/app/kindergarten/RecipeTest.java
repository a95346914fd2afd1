/*
 * Robolectric test of the week's meals screen opened from the kindergarten home's recipe button;
 * each day shows its meals, and a day with none shows the holiday text.
 */
package com.qualazo.app.kindergarten;

import static com.qualazo.app.kindergarten.KindergartenHomeTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.qualazo.app.Harness;
import com.qualazo.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** RecipeActivity: the week's meals of the child's school. */
public class RecipeTest extends Harness {

	@Test
	public void showsTheWeeksMealsAndAnEmptyDayAsAHoliday() throws Exception {
		Intent intent = KindergartenHomeTest.open(KindergartenHomeTest.home(), R.id.recipe_btn);
		final RecipeActivity a = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
		// Monday's text being non-empty marks the reply as shown.
		waitFor("the meals", () -> text(a, R.id.week1).length() > 0);
		assertEquals("牛奶、鸡蛋、米饭、番茄炒蛋", text(a, R.id.week1));
		assertEquals("牛奶、蛋糕、饺子", text(a, R.id.week5));
		assertEquals("放假", text(a, R.id.week6));
		assertEquals("放假", text(a, R.id.week7));
	}
}
