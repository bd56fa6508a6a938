// Stand-in for the support library's MediaRouter (mediarouter-v7), which no registry here serves.
package android.support.v7.media;

import android.os.Bundle;

/**
 * The media router's route type and the callback the app extends.
 */
public class MediaRouter {

    /**
     * Told when routes come and go; both do nothing unless overridden.
     */
    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }
    }

    /**
     * A route: its id and extras (a cast route names its device there).
     */
    public static class RouteInfo {
        private final String id;
        private final Bundle extras;

        public RouteInfo(String id, Bundle extras) {
            this.id = id;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
