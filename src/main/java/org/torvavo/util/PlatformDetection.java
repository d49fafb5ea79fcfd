/*
 * Collects unrelated static helpers plus a Gson ObjectConstructor. isAndroid caches a
 * class-presence check. zza(zzal, zzat, ...) resolves a named call on a target object. The marker
 * methods wrap results of the static zzi field zza in BitmapDescriptor, so that field must be
 * assigned before they are called. construct supplies an empty TreeMap.
 */
package org.torvavo.util;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.measurement.zzai;
import com.google.android.gms.internal.measurement.zzal;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzat;
import com.google.android.gms.internal.measurement.zzg;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayList;
import java.util.TreeMap;

import retrofit2.HttpException;

public final class PlatformDetection implements ObjectConstructor {

    /**
     * Stays null until the first isAndroid call, which fills it so later calls skip the class
     * lookup.
     */
    public static Boolean android;
    public static zzi zza;

    public static boolean isAndroid() {
        if (android == null) {
            try {
                // Only loading succeeds or fails matters: success caches true, and any Exception
                // caches false.
                Class.forName("android.Manifest");
                android = Boolean.TRUE;
            } catch (Exception e) {
                android = Boolean.FALSE;
            }
        }

        return android.booleanValue();
    }

    /**
     * Looks up call.zza on target. When zzt accepts the name, the member must be a zzai and is
     * invoked with scope and arguments, otherwise IllegalArgumentException is thrown. The name
     * "hasOwnProperty" is the one exception to the no-member error: its first argument is
     * evaluated through scope.zzb, and zzap.zzk or zzap.zzl is returned depending on whether
     * target accepts that value's zzi string.
     */
    public static zzap zza(zzal target, zzat call, zzg scope, ArrayList<zzap> arguments) {
        String functionName = call.zza;
        if (target.zzt(functionName)) {
            zzap member = target.zzf(functionName);
            if (member instanceof zzai) {
                return ((zzai) member).zza(scope, arguments);
            }
            throw new IllegalArgumentException(functionName + " is not a function");
        } else if (!"hasOwnProperty".equals(functionName)) {
            throw new IllegalArgumentException("Object has no function " + functionName);
        } else {
            zzh.zzh("hasOwnProperty", 1, arguments);
            zzap evaluated = scope.zzb.zza(scope, arguments.get(0));
            if (target.zzt(evaluated.zzi())) {
                return zzap.zzk;
            }
            return zzap.zzl;
        }
    }

    public static BitmapDescriptor defaultMarker() {
        try {
            zzi factory = zza;
            // Throws NullPointerException with this message when zza has not been assigned.
            Preconditions.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
            return new BitmapDescriptor(factory.zzd());
        } catch (RemoteException e) {
            throw new HttpException(e);
        }
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        // The bitmap is checked before the factory, so a null image reports that error even when
        // zza is unset.
        Preconditions.checkNotNull(bitmap, "image must not be null");
        try {
            zzi factory = zza;
            Preconditions.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
            return new BitmapDescriptor(factory.zzg(bitmap));
        } catch (RemoteException e) {
            throw new HttpException(e);
        }
    }

    @Override
    public Object construct() {
        return new TreeMap();
    }
}
