// Stand-in for the support library's MediaRouteButton (mediarouter-v7), which no registry here serves.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button that picks the stand-in media route on a click (what CastButtonFactory attached), then
 * runs the click listener the app set.
 */
public class MediaRouteButton extends ImageButton {
    private Runnable onRouteSelected;

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * What picking the route does; set by CastButtonFactory.
     */
    public void setOnRouteSelected(Runnable onRouteSelected) {
        this.onRouteSelected = onRouteSelected;
    }

    @Override
    public boolean performClick() {
        if (onRouteSelected != null) {
            onRouteSelected.run();
        }
        return super.performClick();
    }
}
