/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): turns maps, lists and plain values into JSON text (org.json does the work). */
package io.sentry;

import org.json.JSONObject;

public final class JsonSerializer {
    public String serialize(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }
}
