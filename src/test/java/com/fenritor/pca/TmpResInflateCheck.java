package com.fenritor.pca;

import android.app.Activity;
import android.view.View;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// temporary check by "resources", deleted after the run
@RunWith(RobolectricTestRunner.class)
public class TmpResInflateCheck {
	@Test
	public void inflateAll() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder bad = new StringBuilder();
		int n = 0;
		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			try { a.getResources().getLayout(id); } catch (Throwable t) { continue; }
			try { View v = View.inflate(a, id, null); v.measure(480, 800); n++; }
			catch (Throwable t) { bad.append(f.getName()).append(": ").append(t).append(t.getCause() != null ? " / " + t.getCause() : "").append('\n'); }
		}
		for (Field f : R.drawable.class.getFields()) {
			try { a.getResources().getDrawable(f.getInt(null)); } catch (Throwable t) { }
		}
		a.getResources().openRawResource(R.raw.version).close();
		android.graphics.BitmapFactory.decodeResource(a.getResources(), R.drawable.icon).getWidth();
		((android.graphics.drawable.BitmapDrawable) a.getResources().getDrawable(R.drawable.tiledgridbg)).getBitmap();
		android.graphics.Typeface.createFromAsset(a.getAssets(), "fonts/Outage.ttf");
		android.graphics.Typeface.createFromAsset(a.getAssets(), "fonts/BEBAS__.TTF");
		System.out.println("RESCHECK inflated " + n + "\n" + bad);
		if (bad.length() > 0) throw new AssertionError(bad.toString());
	}
}
