// Stands in for Android's job scheduler as androidx JobIntentService uses it (JobScheduler.enqueue with a JobWorkItem):
// Robolectric's scheduler keeps the job but drops its work, so no enqueued work would ever run. This one delivers each
// work item as the system does: on the main thread it creates the job's service (once; it stays while the app lives),
// then hands the work's intent to the service's onHandleWork on a background thread, one item after another.
// Installed for every test by src/test/resources/robolectric.properties (shadows=).
package standin;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private final Map<String, Service> services = new HashMap<>();
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "job-work");
        t.setDaemon(true);
        return t;
    });

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        ComponentName component = job.getService();
        Intent intent = work.getIntent();
        new Handler(Looper.getMainLooper()).post(() -> deliver(component, intent));
        return super.enqueue(job, work);
    }

    private void deliver(ComponentName component, Intent intent) {
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.putIfAbsent(component.getClassName(), service);
        }
        Service target = services.get(component.getClassName());
        worker.execute(() -> {
            try {
                Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(target, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
