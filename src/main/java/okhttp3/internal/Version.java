/*
 * Holds a shared instance, a table of four easing names, and a helper that writes a short tag for
 * a lifecycle owner: its class's simple name, an opening brace and its identity hash in hex. The
 * zza override returns a value fetched through the measurement classes.
 */
package okhttp3.internal;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.internal.measurement.zzny;
import com.google.android.gms.internal.measurement.zznz;
import com.google.android.gms.measurement.internal.zzdx;
import com.google.android.gms.measurement.internal.zzeb;

import java.util.List;

public final class Version implements zzdx {
    public static final String[] NAMED_EASING = new String[]{"standard", "accelerate", "decelerate", "linear"};
    public static final Version INSTANCE = new Version();

    public static void buildShortClassTag(LifecycleOwner owner, StringBuilder stringBuilder) {
        if (owner == null) {
            stringBuilder.append("null");
            return;
        }
        String simpleName = owner.getClass().getSimpleName();
        // Anonymous classes report an empty simple name, so the text after the last dot of the
        // full name is used instead; with no dot the full name stays.
        if (simpleName.length() <= 0) {
            String name = owner.getClass().getName();
            int lastIndexOf = name.lastIndexOf('.');
            simpleName = lastIndexOf > 0 ? name.substring(lastIndexOf + 1) : name;
        }
        stringBuilder.append(simpleName);
        // The tag is left open after the hash, for example "MainActivity{1b6d3586".
        stringBuilder.append('{');
        stringBuilder.append(Integer.toHexString(System.identityHashCode(owner)));
    }

    @Override
    public final Object zza() {
        List list = zzeb.zzaC;
        // The cast requires that zza() here yields a zznz.
        return ((zznz) zzny.zza.zzb.zza()).zzc();
    }
}
