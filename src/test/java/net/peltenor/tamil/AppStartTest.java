package net.peltenor.tamil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import net.peltenor.tamil.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app from its launcher activity and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherOpensSearchWithDrawer() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertNotNull(drawer);
        assertNotNull(activity.findViewById(R.id.menu_item_search));
        ListView list = activity.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        printTexts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), out);
        }
    }
}
