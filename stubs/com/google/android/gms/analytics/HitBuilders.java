// Stand-in for the Google Analytics service, which no registry here serves: only what the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
