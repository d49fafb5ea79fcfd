// The host's part of Android's JobScheduler for enqueued work (JobIntentService.enqueueWork): Android starts the job's
// service and hands it each work item; Robolectric's own JobScheduler only records the job. Registered with the Play
// services stand-in in src/test/resources/robolectric.properties.
package standin;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private final Map<String, Service> services = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "job-work"); t.setDaemon(true); return t; });

    /** The service is created on the main thread; its onHandleWork runs on a worker thread, one item after another. */
    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        new Handler(Looper.getMainLooper()).post(() -> {
            String name = job.getService().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Service service = services.get(name);
            worker.execute(() -> {
                try {
                    Class<?> c = service.getClass();
                    while (!declares(c)) c = c.getSuperclass();
                    Method handle = c.getDeclaredMethod("onHandleWork", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, work.getIntent());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        });
        return result;
    }

    private static boolean declares(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) if (m.getName().equals("onHandleWork")) return true;
        return false;
    }
}
