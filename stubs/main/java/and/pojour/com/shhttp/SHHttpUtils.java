/*
 * Stand-in for the shhttp library, which no registry serves: only what the app calls. Requests run
 * off the main thread with HttpURLConnection; listeners are called on the main thread.
 */
package and.pojour.com.shhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import and.pojour.com.shhttp.builder.PostBuilder;

public class SHHttpUtils {

    private static final SHHttpUtils INSTANCE = new SHHttpUtils();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static SHHttpUtils getInstance() {
        return INSTANCE;
    }

    public PostBuilder post() {
        return new PostBuilder(this);
    }

    public void execute(Runnable request) {
        mExecutor.execute(request);
    }

    public void runOnMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
