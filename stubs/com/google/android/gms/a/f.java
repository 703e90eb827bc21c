// Stand-in for Google Analytics in Play services, which is not served here: the event hit builder.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {

    public static class a {

        private final Map<String, String> hit = new HashMap<String, String>();

        public a a(String category) {
            hit.put("category", category);
            return this;
        }

        public a b(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> a() {
            return hit;
        }
    }
}
