package net.peltenor.tamil;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow reports every setCurrentTab, even to the tab already shown, so
 * a listener that turns back to its first tab (as on Android, where that is no change) recurses
 * without end. These shadows implement nothing, so Android's own TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
