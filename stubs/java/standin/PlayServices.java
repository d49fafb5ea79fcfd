// Stands in for Google Play services: the Maps renderer behind play-services-maps (GoogleMap, its markers, polylines,
// camera and projection; BitmapDescriptorFactory, CameraUpdateFactory) and the fused location provider behind
// play-services-location (GoogleApiClient, LocationServices.FusedLocationApi), which the served AARs reach through the
// Play services app that isn't here. Robolectric shadows: the app's and the libraries' classes stay as they are; under
// Robolectric (tests and the start command, registered in src/test/resources/robolectric.properties) these do the
// part of the Play services app. The map keeps what the app puts on it; locations come from Android's LocationManager.
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public final class PlayServices {
    /** The maps handed out by getMapAsync, newest last. */
    public static final List<GoogleMap> maps = new ArrayList<>();

    /** What the newest map holds. */
    public static MapShadow latestMap() { return maps.isEmpty() ? null : Shadow.extract(maps.get(maps.size() - 1)); }

    /**
     * An instance of a library class made on a delegate of the Play services app. The shadows answer what the app asks;
     * the delegate takes settings that change nothing here (void calls) and refuses everything else.
     */
    private static <T> T bare(Class<T> type) {
        try {
            Constructor<?> c = null;
            for (Constructor<?> k : type.getDeclaredConstructors()) if (k.getParameterCount() == 1 && k.getParameterTypes()[0].isInterface()) c = k;
            c.setAccessible(true);
            Class<?> delegate = c.getParameterTypes()[0];
            return type.cast(c.newInstance(Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[]{delegate}, (p, m, a) -> {
                if (m.getReturnType() == void.class) return null;
                throw new UnsupportedOperationException("Play services stand-in: " + type.getSimpleName() + " " + m.getName());
            })));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class AvailabilityShadow {
        /**
         * Reports success whatever the context and minimum version, unlike Play services, which
         * checks that its app is installed, enabled and new enough.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minVersion) { return ConnectionResult.SUCCESS; }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
    }

    // ---- maps ----

    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class MapFragmentShadow {
        private GoogleMap map;

        /** The map's view: an empty frame (nothing is drawn). */
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // The view stays empty, with no tiles, drawing or gestures, unlike the real fragment,
            // which hosts a live map view.
            return new FrameLayout(inflater.getContext());
        }

        /** Like the real map, the callback runs on the main thread once the map is ready. */
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                map = bare(GoogleMap.class);
                maps.add(map);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(value = GoogleMap.class, isInAndroidSdk = false)
    public static class MapShadow {
        @RealObject GoogleMap real;
        public final List<Marker> markers = new ArrayList<>();
        public final List<Polyline> polylines = new ArrayList<>();
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public int mapType = GoogleMap.MAP_TYPE_NORMAL;
        public boolean traffic, myLocation;
        private GoogleMap.OnMapClickListener onClick;
        private GoogleMap.OnMapLongClickListener onLongClick;
        private GoogleMap.OnMarkerClickListener onMarkerClick;
        private GoogleMap.OnInfoWindowClickListener onInfoWindowClick;
        private GoogleMap.OnCameraIdleListener onCameraIdle;

        /** A tap on the map: a marker at that point gets it first, as on the real map. */
        public void click(LatLng point) { if (onClick != null) onClick.onMapClick(point); }

        public void longClick(LatLng point) { if (onLongClick != null) onLongClick.onMapLongClick(point); }

        public boolean clickMarker(Marker marker) { return onMarkerClick != null && onMarkerClick.onMarkerClick(marker); }

        public void clickInfoWindow(Marker marker) { if (onInfoWindowClick != null) onInfoWindowClick.onInfoWindowClick(marker); }

        /** The markers on the map whose tag is of the given type. */
        public <T> List<T> tags(Class<T> type) {
            List<T> out = new ArrayList<>();
            for (Marker m : markers) if (type.isInstance(m.getTag())) out.add(type.cast(m.getTag()));
            return out;
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = bare(Marker.class);
            MarkerShadow s = Shadow.extract(marker);
            s.map = this;
            s.options = options;
            s.position = options.getPosition();
            s.draggable = options.isDraggable();
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            Polyline line = bare(Polyline.class);
            PolylineShadow s = Shadow.extract(line);
            s.map = this;
            s.points = new ArrayList<>(options.getPoints());
            polylines.add(line);
            return line;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            camera = ((CameraUpdateShadow) Shadow.extract(update)).change.apply(camera);
            // The idle listener runs at once, inside this call, whereas the real map calls it
            // afterwards on the main thread once the camera has stopped moving.
            if (onCameraIdle != null) onCameraIdle.onCameraIdle();
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) { moveCamera(update); }

        @Implementation
        protected CameraPosition getCameraPosition() { return camera; }

        @Implementation
        protected void setMapType(int type) { mapType = type; }

        @Implementation
        protected int getMapType() { return mapType; }

        @Implementation
        protected void setTrafficEnabled(boolean on) { traffic = on; }

        @Implementation
        protected void setMyLocationEnabled(boolean on) { myLocation = on; }

        /**
         * Each call gives a new, unconnected object whose setters change nothing and whose getters
         * throw, unlike the real map's UiSettings, which keeps and reports its settings.
         */
        @Implementation
        protected UiSettings getUiSettings() { return bare(UiSettings.class); }

        @Implementation
        protected Projection getProjection() {
            Projection p = bare(Projection.class);
            ((ProjectionShadow) Shadow.extract(p)).map = this;
            return p;
        }

        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener l) { onClick = l; }

        @Implementation
        protected void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener l) { onLongClick = l; }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener l) { onMarkerClick = l; }

        @Implementation
        protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener l) { onInfoWindowClick = l; }

        /** The map comes to rest at its camera once it has been drawn. */
        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener l) {
            onCameraIdle = l;
            new Handler(Looper.getMainLooper()).post(() -> { if (onCameraIdle != null) onCameraIdle.onCameraIdle(); });
        }
    }

    /** The visible area of a 384 x 640 dp map view at the camera's zoom (256 dp spans the world at zoom 0). */
    @Implements(value = Projection.class, isInAndroidSdk = false)
    public static class ProjectionShadow {
        MapShadow map;

        @Implementation
        protected VisibleRegion getVisibleRegion() {
            LatLng c = map.camera.target;
            double lon = 360 * 384 / 256.0 / Math.pow(2, map.camera.zoom) / 2;
            double lat = lon * 640 / 384 * Math.cos(Math.toRadians(c.latitude));
            LatLng sw = new LatLng(c.latitude - lat, c.longitude - lon), ne = new LatLng(c.latitude + lat, c.longitude + lon);
            return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne,
                    new LatLngBounds(sw, ne));
        }
    }

    @Implements(value = Marker.class, isInAndroidSdk = false)
    public static class MarkerShadow {
        @RealObject Marker real;
        MapShadow map;
        public MarkerOptions options;
        public LatLng position;
        public boolean draggable, infoWindowShown;
        private Object tag;

        @Implementation
        protected LatLng getPosition() { return position; }

        @Implementation
        protected void setPosition(LatLng p) { position = p; }

        @Implementation
        protected String getTitle() { return options.getTitle(); }

        @Implementation
        protected Object getTag() { return tag; }

        @Implementation
        protected void setTag(Object t) { tag = t; }

        @Implementation
        protected void setDraggable(boolean d) { draggable = d; }

        @Implementation
        protected void showInfoWindow() { infoWindowShown = true; }

        @Implementation
        protected void remove() { map.markers.removeIf(m -> m == real); }

        @Implementation
        @Override
        public boolean equals(Object o) { return o == real; }

        @Implementation
        @Override
        public int hashCode() { return System.identityHashCode(real); }
    }

    @Implements(value = Polyline.class, isInAndroidSdk = false)
    public static class PolylineShadow {
        @RealObject Polyline real;
        MapShadow map;
        List<LatLng> points;

        @Implementation
        protected List<LatLng> getPoints() { return points; }

        @Implementation
        protected void remove() { map.polylines.removeIf(l -> l == real); }
    }

    @Implements(value = CameraUpdate.class, isInAndroidSdk = false)
    public static class CameraUpdateShadow {
        UnaryOperator<CameraPosition> change;
    }

    @Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
    public static class CameraUpdateFactoryShadow {
        private static CameraUpdate update(UnaryOperator<CameraPosition> change) {
            CameraUpdate u = bare(CameraUpdate.class);
            ((CameraUpdateShadow) Shadow.extract(u)).change = change;
            return u;
        }

        @Implementation
        protected static CameraUpdate newLatLng(LatLng target) {
            return update(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
        }

        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
        }

        @Implementation
        protected static CameraUpdate newCameraPosition(CameraPosition position) { return update(c -> position); }
    }

    @Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
    public static class BitmapDescriptorFactoryShadow {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) { return new BitmapDescriptor(ObjectWrapper.wrap(bitmap)); }

        @Implementation
        protected static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(ObjectWrapper.wrap("default marker")); }
    }

    // ---- fused location ----

    /** Its FusedLocationApi passes on what Android's LocationManager reports for the GPS provider. */
    @Implements(value = LocationServices.class, isInAndroidSdk = false)
    public static class LocationServicesShadow {
        @Implementation
        protected static void __staticInitializer__() {
            Shadow.directInitialize(LocationServices.class);
            ReflectionHelpers.setStaticField(LocationServices.class, "FusedLocationApi", fusedLocationApi());
        }
    }

    private static FusedLocationProviderApi fusedLocationApi() {
        Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
        return (FusedLocationProviderApi) Proxy.newProxyInstance(FusedLocationProviderApi.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderApi.class}, (proxy, method, args) -> {
                    LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
                    switch (method.getName()) {
                        case "getLastLocation":
                            return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        case "requestLocationUpdates":
                            if (args.length == 3 && args[2] instanceof LocationListener l) {
                                LocationRequest r = (LocationRequest) args[1];
                                android.location.LocationListener android = l::onLocationChanged;
                                listeners.put(l, android);
                                // Only the GPS provider and the request's smallest displacement
                                // are used; the request's interval and priority are ignored
                                // (minimum time 0), unlike the real provider, which paces and
                                // sources updates by them.
                                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, r.getSmallestDisplacement(), android, Looper.getMainLooper());
                                return null;
                            }
                            break;
                        case "removeLocationUpdates":
                            if (args[1] instanceof LocationListener l) {
                                android.location.LocationListener android = listeners.remove(l);
                                if (android != null) lm.removeUpdates(android);
                                return null;
                            }
                            break;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "fused location stand-in";
                    }
                    // Any other method or overload throws here, such as updates through a
                    // PendingIntent or with a Looper, flushLocations or mock mode, while the real
                    // FusedLocationProviderApi supports them.
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /** build() gives a client that connects at once (on the main thread, as Play services calls back). */
    @Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
    public static class ApiClientBuilderShadow {
        @RealObject GoogleApiClient.Builder real;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
            callbacks.add(c);
            return real;
        }

        @Implementation
        protected GoogleApiClient build() { return new Client(callbacks); }
    }

    private static final class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connecting, connected;

        Client(List<ConnectionCallbacks> callbacks) { this.callbacks = new ArrayList<>(callbacks); }

        @Override public void connect() {
            connecting = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
            });
        }
        @Override public void disconnect() { connecting = connected = false; }
        @Override public void reconnect() { disconnect(); connect(); }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return connecting; }
        /**
         * Throws rather than blocking until connected as the real client does; a client here only
         * connects through the main-thread post in connect.
         */
        @Override public ConnectionResult blockingConnect() { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult blockingConnect(long t, TimeUnit u) { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void dump(String p, FileDescriptor fd, PrintWriter w, String[] a) { }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return callbacks.contains(c); }
        /**
         * Failure listeners are neither kept nor called, since connect never fails here, while a
         * real client keeps them and reports failures to them.
         */
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        @Override public void stopAutoManage(FragmentActivity a) { }
        /**
         * True for any API once connected, while a real client answers true only for the APIs
         * added to its builder.
         */
        @Override public boolean hasConnectedApi(Api<?> api) { return connected; }
    }
}
