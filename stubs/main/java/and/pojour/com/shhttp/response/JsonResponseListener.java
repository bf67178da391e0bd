/*
 * Stand-in for the shhttp library (see SHHttpUtils): the answer to a request whose body is JSON,
 * delivered on the main thread.
 */
package and.pojour.com.shhttp.response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonResponseListener {

    public abstract void onSuccess(int code, JSONObject response, JSONArray headers);

    public abstract void onFailed(int code, String errorMsg);
}
