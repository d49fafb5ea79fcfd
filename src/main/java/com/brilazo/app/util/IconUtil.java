/*
 * Builds Google Maps marker images and MarkerOptions for alerts, responder devices, units and
 * saved places, plus small icon bitmaps for image views and a marker-creation picker. It loads PNG
 * assets from the icons and markers asset folders and uses Canvas to draw text, icons and
 * accessories onto frames supplied by ColorModel. It then scales each result by a user preference.
 * The public getters compose the helpers in a fixed order: frame, then text through drawText and
 * trimText, then the icon through fitBitmapToBounds, then applyUserDefinedScaleFactor. Rendered
 * bitmaps and built MarkerOptions are memoized in static maps, and the invalidate methods or an
 * invalidateCache flag force a rebuild. When an asset or decode step fails, the MarkerOptions
 * builders log the error and use the default Google marker.
 */
package com.brilazo.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.brilazo.app.R;
import com.brilazo.app.map.MAP_TYPE;
import com.brilazo.app.model.ColorModel;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.shared.Active911Application;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

/**
 * All members are static, so state lives in the static caches below and lasts for the process
 * unless one of the invalidate calls clears it.
 */
public class IconUtil {
  /**
   * Left edge in unscaled pixels of the text column that drawText writes into. Together with
   * MARKER_TEXT_END_X it gives a column 149 px wide (202 - 53), and trimText fits each line into
   * that width.
   */
  private static final int MARKER_TEXT_BEGIN_X = 53;
  private static final int MARKER_TEXT_END_X = 202;
  /**
   * Anchor fractions passed to MarkerOptions.anchor. U is a fraction of the image width and V of
   * its height, measured from the top-left, and together they mark the point that sits on the
   * marker's LatLng. The PIN pair goes with pin images and the CALLOUT pair with callout frames.
   */
  public static final float PIN_ANCHOR_U = 0.5F;
  public static final float PIN_ANCHOR_V = 0.9241F;
  public static final float CALLOUT_ANCHOR_U = 0.0704F;
  public static final float CALLOUT_ANCHOR_V = 0.9362F;
  private static final String TAG = "IconUtil";
  /**
   * Holds rendered bitmaps shared by getSymbol and both getMarker overloads, each of which builds
   * its own string key by concatenation. Only invalidateAllCaches removes entries, so every
   * distinct key adds one, for example each new distance text.
   */
  private static HashMap<String, Bitmap> mBitmapCache = new HashMap<>();
  /**
   * MarkerOptions caches. Responders are keyed by "deviceId-agencyId", while locations and alerts
   * are keyed by their int id in a SparseArrayCompat. Callers receive the stored instance itself,
   * so changing a returned MarkerOptions changes what later cache hits return.
   */
  private static HashMap<String, MarkerOptions> mResponderMarkerOptions = new HashMap<>();
  private static SparseArrayCompat<MarkerOptions> mLocationMarkerOptions = new SparseArrayCompat<>();
  private static SparseArrayCompat<MarkerOptions> mAlertMarkerOptions = new SparseArrayCompat<>();

  /**
   * Asset subfolders opened through AssetManager. Icon images live under icons, and the cursor and
   * pin accessory live under markers. getDestinationMarker reads ColorModel.MARKERS_FOLDERNAME
   * instead of this field.
   */
  private static String ICONS_FOLDERNAME = "icons";
  private static String MARKERS_FOLDERNAME = "markers";

  /**
   * Selects which preference applyUserDefinedScaleFactor reads: marker_scale_factor,
   * personnel_scale_factor or unit_scale_factor.
   */
  public enum ICON_TYPE {
    ICON_TYPE_MARKER,
    ICON_TYPE_PERSONNEL,
    ICON_TYPE_UNIT
  }

  // ************************************************************************
  // PUBLIC
  // ************************************************************************
  public static int getIconId(String iconFilename) {
    // The map holds Integer values, so an unknown filename gives null, and unboxing that null to
    // int throws NullPointerException. Callers must pass a name that was put into iconIds.
    return iconIds.get(iconFilename);
  }

  /** Returns pairs of icon filename and label for all the possible icons, sorted by label.
   *
   * @return array of (filename, label) pairs
   */
  public static Pair<String, String>[] getIconNameFilenamePairs() {
    // The filenames and labels come from two parallel resource arrays paired by index. The labels
    // array needs at least as many entries as the filenames array, or the loop throws
    // ArrayIndexOutOfBoundsException.
    String[] filenames = Active911Application.getInstance().getResources()
        .getStringArray(R.array.icon_type_values);
    String[] labels = Active911Application.getInstance().getResources()
        .getStringArray(R.array.icon_type_labels);

    @SuppressWarnings("unchecked") Pair<String, String>[] pairs = new Pair[filenames.length];
    for (int i = 0; i < filenames.length; i++) {
      pairs[i] = new Pair<>(filenames[i], labels[i]);
    }

    // String.compareTo is case-sensitive and orders by UTF-16 code unit, so a label "Zebra" sorts
    // before "apple".
    Arrays.sort(pairs, new Comparator<Pair<String, String>>() {
      @Override
      public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
        return lhs.second.compareTo(rhs.second);
      }
    });

    return pairs;
  }

  /**
   * Builds a personnel badge: a tinted circle drawable becomes the background and the member's
   * icon goes on top. Each step has its own try, so an unknown color name still leaves the
   * untinted circle in place and the icon is still loaded.
   */
  public static void setDeviceIcon(DbDevice.Membership membership, ImageView imageView) {
    Drawable drawable = ContextCompat.getDrawable(
        Active911Application.getInstance().getBaseContext(), R.drawable.person_icon_circle);
    try {
      drawable.setColorFilter(ColorModel.getColorByName(membership.icon_color), PorterDuff.Mode.SRC);
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
    }
    imageView.setBackground(drawable);

    DisplayMetrics metrics = Active911Application.getInstance().getResources().getDisplayMetrics();
    // xdpi divided by DENSITY_DEFAULT (160) is used as the dp-to-pixel scale. On a 320 xdpi screen
    // the density is 2.0, so the 20 dp bound becomes a 40 x 40 px symbol.
    float density = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
    try {
      // bounding_size_in_dp
      int size = Math.round(20 * density);
      // getSymbol caches per filename and size, so later badges with the same icon on the same
      // screen reuse one bitmap.
      Bitmap bitmap = getSymbol(membership.icon_filename, size, size);
      imageView.setImageBitmap(bitmap);
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
    }
  }

  /**
   * Uses the same density scaling as setDeviceIcon, but with a 40 dp bound and the unit's
   * "_front.png" variant. For example, a unit icon "truck" loads icons/truck_front.png.
   */
  public static void setUnitDeviceIcon(DbDevice.Unit unit, ImageView imageView) {
    DisplayMetrics metrics = Active911Application.getInstance().getResources().getDisplayMetrics();
    float density = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
    try {
      // bounding_size_in_dp
      int size = Math.round(40 * density);
      // Any failure, such as a missing asset, is only logged, and the ImageView keeps whatever
      // image it had before.
      Bitmap bitmap = getSymbol(unit.icon + "_front.png", size, size);
      imageView.setImageBitmap(bitmap);
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
    }
  }

  /**
   * Loads icons/<iconFilename>, stretches it to width x height through fitBitmapToBounds, and
   * memoizes the result. For example, "icon-car.png" at 40 by 40 is keyed as
   * "icon-car.pngcircle_40_40". A missing asset throws from assets.open before anything is cached,
   * so the next call tries again.
   */
  public static Bitmap getSymbol(String iconFilename, int height, int width) throws Exception {
    String key = iconFilename + "circle_" + height + "_" + width;
    if (mBitmapCache.get(key) == null) {
      Log.i(TAG, "Generating new icon for " + key);

      AssetManager assets = Active911Application.getInstance().getAssets();
      // On Android File.separator is "/", which matches the relative path form that
      // AssetManager.open expects.
      String iconPath = ICONS_FOLDERNAME + File.separator + iconFilename;
      Bitmap iconBitmap;
      try (InputStream in = assets.open(iconPath)) {
        iconBitmap = BitmapFactory.decodeStream(in);
      }
      Bitmap scaledSrc = fitBitmapToBounds(iconBitmap, height, width);
      mBitmapCache.put(key, scaledSrc);
    }

    return mBitmapCache.get(key);
  }

  /**
   * Builds an uncached destination marker. The title becomes the first text line and the address
   * the second, both drawn onto the alarm callout frame, and the default Google marker replaces it
   * if drawing fails.
   */
  public static MarkerOptions getDestinationMarkerOptions(LatLng latLng, String title, String address) {
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    try {
      icon = BitmapDescriptorFactory.fromBitmap(getDestinationMarker(title + "\n" + address));
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      ex.printStackTrace();
    }

    MarkerOptions options = new MarkerOptions();
    if (latLng == null) {
      throw new IllegalArgumentException(
          "latlng cannot be null - a " + "position is required.");
    }
    options.position(latLng);
    options.icon(icon);
    // These values equal CALLOUT_ANCHOR_U and CALLOUT_ANCHOR_V, matching the callout frame that
    // getDestinationMarker draws on.
    options.anchor(0.0704F, 0.9362F);

    return options;
  }

  /**
   * Shows icons/<iconFileName> with no frame or text, scaled only by marker_scale_factor and
   * anchored at the caller's U/V. The result is not cached. The position is copied into a new
   * LatLng, so a null latLng throws NullPointerException when its fields are read.
   */
  public static MarkerOptions getClearMarkerOptions(LatLng latLng, String iconFileName, float anchorU, float anchorV) {
    BitmapDescriptor icon = null;

    Log.i(TAG, "Creating marker for user");
    try {
      // Set before loading, so any failure below leaves the default marker rather than null.
      icon = BitmapDescriptorFactory.defaultMarker();
      Bitmap iconBitmap;
      try (InputStream in = Active911Application.getInstance()
          .getAssets()
          .open(ICONS_FOLDERNAME + File.separator + iconFileName)) {
        // copy(ARGB_8888, true) yields a mutable 32-bit bitmap. decodeStream returns null for data
        // it cannot decode, which makes copy throw, and the catch then keeps the default marker.
        iconBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
      }

      icon = BitmapDescriptorFactory.fromBitmap(
          applyUserDefinedScaleFactor(iconBitmap, IconUtil.ICON_TYPE.ICON_TYPE_MARKER));
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      ex.printStackTrace();
    }
    MarkerOptions options = new MarkerOptions();
    options.position(new LatLng(latLng.latitude, latLng.longitude));
    options.icon(icon);
    options.anchor(anchorU, anchorV);

    return options;
  }

  /**
   * A member device gets a callout showing its agency name and response text over its own icon in
   * its own color. A device with a unit gets the unit's "_top.png" image with no frame, because
   * getMarker treats accessory "unit" specially. The device must have a membership for agencyId,
   * since its fields are read directly.
   */
  public static BitmapDescriptor getDeviceMarkerIcon(DbDevice device, int agencyId, boolean showCursor) {
    DbDevice.Membership membership = device.getMembershipByAgency(agencyId);
    Log.i(TAG, "Creating marker for responder " + membership.agency_device_name);
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
    try {
      // The two parts are joined by a newline, which drawText splits into the bold name line and
      // the smaller response line.
      String markerText = membership.agency_device_name + "\n" + device.getResponseString();
      String iconFilename = membership.icon_filename;
      String accessoryName = "callout";
      if (device.unit != null) {
        iconFilename = device.unit.icon + "_top.png";
        accessoryName = "unit";
      }
      // showCursor becomes getMarker's int needsCursor. For unit images, 1 draws the cursor above
      // the image and 0 draws none. For callouts the value is passed to ColorModel.getMarkerBitmap
      // and also becomes part of the cache key.
      icon = BitmapDescriptorFactory.fromBitmap(getMarker(markerText, iconFilename, accessoryName,
          membership.icon_color, showCursor ? 1 : 0));
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      ex.printStackTrace();
    }
    return icon;
  }

  /**
   * showCursor and the position only take effect when an entry is built. A cached entry is
   * returned unchanged unless invalidateCache is true, so pass it to pick up a moved device or a
   * changed cursor state.
   */
  public static MarkerOptions getDeviceMarkerOptions(DbDevice device, int agencyId,
                                                     boolean showCursor, boolean invalidateCache) {
    // The key joins the device id and the agency id with a hyphen. One device in two agencies
    // therefore gets two cached markers, each with that agency's name and color.
    String key = device.id + "-" + agencyId;
    if (invalidateCache || mResponderMarkerOptions.get(key) == null) {
      MarkerOptions options = new MarkerOptions();
      LatLng latLng = new LatLng(device.latitude, device.longitude);
      options.position(latLng);

      BitmapDescriptor icon = getDeviceMarkerIcon(device, agencyId, showCursor);
      options.icon(icon);
      if (device.unit != null) {
        // Unit images are anchored at their centre and rotated 90 degrees, while member callouts
        // use the callout tip anchor.
        options.anchor(0.5F, 0.5F);
        options.rotation(90);
      } else {
        options.anchor(CALLOUT_ANCHOR_U, CALLOUT_ANCHOR_V);
      }

      // The entry is stored even when the icon fell back to the default marker, so a failed render
      // is returned until the entry is invalidated.
      mResponderMarkerOptions.put(key, options);
    }

    return mResponderMarkerOptions.get(key);
  }

  public static MarkerOptions getDestinationMarkerOptionsForAlert(DbAlert alert,
                                                                  boolean invalidateCache) {
    // An alert marker is rebuilt only when invalidateCache is true or its id has no entry yet.
    if (invalidateCache || mAlertMarkerOptions.get(alert.id) == null) {
      Log.i(TAG, "Creating marker for alert " + alert.title);
      MarkerOptions options = getDestinationMarkerOptions(
          new LatLng(alert.latitude, alert.longitude), alert.title, alert.address);
      mAlertMarkerOptions.put(alert.id, options);
    }
    return mAlertMarkerOptions.get(alert.id);
  }

  /**
   * Builds an uncached callout showing the place name and its distance from currentLatLng. The
   * bitmap key includes that text, so each new distance string renders and caches a new bitmap.
   */
  public static MarkerOptions getDistanceMarkerOptions(Active911Location placesLocation,
                                                       LatLng currentLatLng) {
    Log.i(TAG,
        "Creating distance marker for location " + String.valueOf(placesLocation.id) + ":" + placesLocation.name);

    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    // The distance runs from currentLatLng to the place, and LocationUtil turns the float into the
    // display text.
    float distance = LocationUtil.getDistanceBetween(currentLatLng,
        new LatLng(placesLocation.latitude, placesLocation.longitude));
    String distanceString = LocationUtil.getDistanceString(distance);

    try {
      icon = BitmapDescriptorFactory.fromBitmap(
          getMarker(placesLocation.name + "\n" + distanceString, placesLocation.icon_filename,
              "callout", placesLocation.icon_color, 0));
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      ex.printStackTrace();
    }

    MarkerOptions options = new MarkerOptions();
    options.position(new LatLng(placesLocation.latitude, placesLocation.longitude));
    options.icon(icon);
    options.anchor(CALLOUT_ANCHOR_U, CALLOUT_ANCHOR_V);

    return options;
  }

  /**
   * Builds a pin marker with a map info window; the title and snippet go on the MarkerOptions, not
   * on the image. fontColor is passed as getMarker's first argument, which this overload uses as
   * the pin's color name. The anchor values equal PIN_ANCHOR_U and PIN_ANCHOR_V.
   */
  public static MarkerOptions getMarkerOptions(LatLng latLng, String title,
                                               String snippet, String fontColor,
                                               String iconFileName, boolean hasAccessory) {
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    try {
      icon = BitmapDescriptorFactory.fromBitmap(getMarker(fontColor, iconFileName,
          hasAccessory));
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      ex.printStackTrace();
    }

    MarkerOptions options = new MarkerOptions();
    options.position(new LatLng(latLng.latitude, latLng.longitude));
    options.title(title);
    options.snippet(snippet);
    options.icon(icon);
    options.anchor(0.5F, 0.9241F);

    return options;
  }

  /**
   * Returns a cached pin marker for a saved place. The pin gets the accessory image only when
   * location.resources is non-empty, and the snippet is the place description.
   */
  public static MarkerOptions getMarkerOptions(Active911Location location,
                                               boolean invalidateCache) {
    if (invalidateCache || mLocationMarkerOptions.get(location.id) == null) {
      Log.i(TAG, "Found location # 0, id: " + String.valueOf(location.id) + ": " + location.name);
      BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
      try {
        if (location.resources.isEmpty()) {
          icon = BitmapDescriptorFactory
              .fromBitmap(getMarker(location.icon_color, location.icon_filename, false));
        } else {
          icon = BitmapDescriptorFactory
              .fromBitmap(getMarker(location.icon_color, location.icon_filename, true));
        }
      } catch (Exception ex) {
        Log.e(TAG, ex.toString());
        ex.printStackTrace();
      }

      MarkerOptions options = new MarkerOptions();
      options.position(new LatLng(location.latitude, location.longitude));
      options.title(location.name);
      options.snippet(location.description);
      options.icon(icon);
      options.anchor(PIN_ANCHOR_U, PIN_ANCHOR_V);
      mLocationMarkerOptions.put(location.id, options);
    }
    return mLocationMarkerOptions.get(location.id);
  }

  /**
   * Works like getMarkerOptions(location, ...), but it always rebuilds. It puts the distance from
   * the alert to the place, a space and the to_scene string above the description. The result
   * replaces the entry in mLocationMarkerOptions.
   */
  public static MarkerOptions getMarkerOptionsWithAlertDistance(Active911Location location,
                                                                DbAlert alert, Context context) {
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
    String distanceText = LocationUtil.getDistanceString(LocationUtil.getDistanceBetween(
        new LatLng(alert.latitude, alert.longitude),
        new LatLng(location.latitude, location.longitude)))
        + " " + context.getString(R.string.to_scene);
    try {
      if (location.resources.isEmpty()) {
        icon = BitmapDescriptorFactory
            .fromBitmap(getMarker(location.icon_color, location.icon_filename, false));
      } else {
        icon = BitmapDescriptorFactory
            .fromBitmap(getMarker(location.icon_color, location.icon_filename, true));
      }
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      ex.printStackTrace();
    }

    MarkerOptions options = new MarkerOptions();
    options.position(new LatLng(location.latitude, location.longitude));
    options.title(location.name);
    options.snippet(distanceText + "\n" + location.description);
    options.icon(icon);
    options.anchor(PIN_ANCHOR_U, PIN_ANCHOR_V);
    // Because this overwrites the plain entry, a later getMarkerOptions(location, false) returns
    // this version, including the alert distance in its snippet.
    mLocationMarkerOptions.put(location.id, options);
    return mLocationMarkerOptions.get(location.id);
  }

  /**
   * Removes the given location id from the cached MarkerOptions for places locations.
   */
  public static void invalidateCachedLocation(int locationId) {
    // Only the MarkerOptions entry is dropped. The pin bitmap stays in mBitmapCache, so a rebuild
    // with the same color, icon, accessory flag, map type and theme reuses it.
    mLocationMarkerOptions.remove(locationId);
  }

  /**
   * Scale-factor preferences are not part of any bitmap key, so this clear is what makes the next
   * request redraw at a new scale.
   */
  public static void invalidateAllCaches() {
    mBitmapCache.clear();
    mLocationMarkerOptions.clear();
    mResponderMarkerOptions.clear();
  }

  /**
   * A linear lookup in two parallel resource arrays. An unmatched or null colorValue returns an
   * empty string rather than null.
   */
  public static String getColorNameFromValue(String colorValue) {
    Resources resources = Active911Application.getInstance().getResources();
    String[] values = resources.getStringArray(R.array.icon_color_values);
    String[] labels = resources.getStringArray(R.array.icon_color_labels);

    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(colorValue)) {
        return labels[i];
      }
    }
    return "";
  }

  /**
   * Draws a square, size x size icon. In the light theme, icons listed by isWhiteIcon first get a
   * black filled circle as a backdrop; the icon is then stretched to the full square and drawn on
   * top. The result is not cached, and a missing asset throws IOException.
   */
  public static Bitmap getIconForMarkerCreation(String iconFilename, int size) throws Exception {
    Active911Application application = Active911Application.getInstance();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
    // A missing preference counts as "light". Any other value counts as not light, so "dark" skips
    // the backdrop.
    boolean isLight = sharedPreferences.getString("active911_app_theme", "light")
        .equals("light");

    // A new ARGB_8888 bitmap starts fully transparent, so without the backdrop only the icon's own
    // pixels show.
    final Bitmap outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(outputBitmap);

    if (isLight && isWhiteIcon(iconFilename)) {
      // create background so that white icon shows up when user has light theme
      final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(Color.BLACK);
      paint.setStyle(Paint.Style.FILL);
      // For size 48 the circle is centred at (24, 24) with radius 24, so it touches all four
      // edges.
      float center = ((float)size)/2.0f;
      canvas.drawCircle(center, center, center, paint);
    }

    final String iconPath = ICONS_FOLDERNAME + File.separator + iconFilename;
    Bitmap iconBitmap;
    try (InputStream in = application.getAssets().open(iconPath)) {
      iconBitmap = BitmapFactory.decodeStream(in);
    }
    Bitmap scaledBitmap = fitBitmapToBounds(iconBitmap, size, size);

    final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Drawn at (0, 0) because fitBitmapToBounds already made the icon exactly size x size.
    canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, p);

    return outputBitmap;
  }


  /**
   * Gets a user-friendly "label" for the given icon filename, based on the string resource named
   * "icon_type_labels".
   *
   * @param iconFileName  icon filename we want a label for
   * @return friendly name with which to label the icon
   */
  public static String getIconNameFromFilename(String iconFileName) {
    Resources resources = Active911Application.getInstance().getResources();
    String[] values = resources.getStringArray(R.array.icon_type_values);
    String[] labels = resources.getStringArray(R.array.icon_type_labels);

    // An exact, case-sensitive match against icon_type_values; the first match wins.
    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(iconFileName)) {
        return labels[i];
      }
    }
    // Fallback for names missing from the resource: "icon-camera.png" splits into ["icon",
    // "camera", "png"] and gives "Camera". A name without '-' gives its part before the first '.';
    // the chosen part must be non-empty, or the indexing below throws.
    String[] split = iconFileName.split("[-.]");
    String name = iconFileName.contains("-") ? split[1] : split[0];
    return name.substring(0, 1).toUpperCase() + name.substring(1);
  }

  // ************************************************************************
  // HELPERS
  // ************************************************************************
  /**
   * Returns a marker overlay image suitable for use as a destination marker.
   * @param destinationText text to display.
   * @throws IOException if the image asset could not be read.
   */
  private static Bitmap getDestinationMarker(String destinationText) throws IOException {
    // callout-0-alarm.png is the fixed frame for every destination marker. It is copied into a
    // mutable ARGB_8888 bitmap because a Canvas needs a mutable target.
    String filename = ColorModel.MARKERS_FOLDERNAME + File.separator + "callout-0-alarm.png";
    AssetManager assets = Active911Application.getInstance().getAssets();
    Bitmap bitmap;
    try (InputStream in = assets.open(filename)) {
      bitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
    }
    Canvas canvas = new Canvas(bitmap);
    // The text is drawn at unscaled pixel positions before scaling, so it grows with the frame
    // when marker_scale_factor is applied.
    drawText(destinationText, canvas);
    return applyUserDefinedScaleFactor(bitmap, ICON_TYPE.ICON_TYPE_MARKER);
  }

  /**
   * Drops one trailing character per call until the measured width fits within width px. The
   * ellipsis is appended only if at least one character was removed. An empty string with the
   * ellipsis fits the text column, so the recursion stops.
   */
  private static String trimText(String text, Paint paint, int width, boolean textLoweredFontSize) {
    String ellipsisHtml = "…";
    Rect rect = new Rect();
    String measured = textLoweredFontSize ? (text + ellipsisHtml) : text;
    paint.getTextBounds(measured, 0, measured.length(), rect);
    if (rect.width() > width) {
      // Example with width 149: if "Engine Company 12" plus the ellipsis measures 160 px, the call
      // repeats on "Engine Company 1". It keeps shortening until text plus ellipsis fits,
      // returning something like "Engine Compa…". Each step measures again, so the cost grows with
      // how far the text overflows.
      return trimText(text.substring(0, text.length() - 1), paint, width, true);
    } else {
      return textLoweredFontSize ? text + ellipsisHtml : text;
    }
  }

  private static Bitmap applyUserDefinedScaleFactor(Bitmap originalBitmap,
                                                    ICON_TYPE marker_type) {
    return applyUserDefinedScaleFactor(originalBitmap, marker_type, 1.0f);
  }
  private static Bitmap applyUserDefinedScaleFactor(Bitmap originalBitmap,
                                                    ICON_TYPE marker_type, float extra_factor) {
    // Starts at 1.0, so a preference that fails to parse leaves the bitmap at its original size.
    // In that case the catch also skips extra_factor.
    double scaleFactor = 1.0;
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
    try {
      switch (marker_type) {
        case ICON_TYPE_MARKER:
          scaleFactor = Double.parseDouble(sharedPreferences.getString("marker_scale_factor", "2"));
          break;
        case ICON_TYPE_PERSONNEL:
          scaleFactor = Double.parseDouble(sharedPreferences.getString("personnel_scale_factor", "2"));
          break;
        case ICON_TYPE_UNIT:
          scaleFactor = Double.parseDouble(sharedPreferences.getString("unit_scale_factor", "2"));
          break;
      }
      // The clamp runs before extra_factor, so the final factor can still fall below 1. A unit
      // marker with the default "2" and extra 0.25 gets 0.5, turning a 200 x 100 image into 100 x
      // 50.
      if (scaleFactor < 1.0) {
        // scale factor should never be less than 1
        scaleFactor = 1.0;
      }
      scaleFactor *= extra_factor;
    } catch (Exception ex) {
      // default to identity
    }
    // The new sizes are truncated toward zero, and false disables bilinear filtering.
    return Bitmap.createScaledBitmap(originalBitmap, (int) (originalBitmap.getWidth()*scaleFactor),
                                                     (int) (originalBitmap.getHeight()*scaleFactor), false);
  }

  /**
   * Splits the text on newlines. The first line is drawn bold at 14 px and the optional second
   * line at 12 px, both left-aligned at x 53 and trimmed to 149 px. Any lines after the second are
   * not drawn.
   */
  private static void drawText(String destination, Canvas canvas) {
    String[] lines = destination.split("\n");
    // name
    String nameText = lines[0];
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setTextAlign(Paint.Align.LEFT);
    p.setColor(Color.BLACK);
    p.setTextSize(14);
    p.setFakeBoldText(true);
    nameText = trimText(nameText, p, MARKER_TEXT_END_X - MARKER_TEXT_BEGIN_X, false);
    Rect bounds = new Rect();
    p.getTextBounds(nameText, 0, nameText.length(), bounds);
    // The baseline is 10 px plus the measured height of the trimmed name. A name 10 px tall sits
    // on baseline 20, and a 9 px second line then goes on baseline 20 + 9 + 5 = 34.
    int startY = 10 + bounds.height();
    canvas.drawText(nameText, MARKER_TEXT_BEGIN_X, startY, p);

    if (lines.length > 1) {
      // second line
      String emailText = lines[1];
      p = new Paint(Paint.ANTI_ALIAS_FLAG);
      p.setTextAlign(Paint.Align.LEFT);
      p.setColor(Color.BLACK);
      p.setTextSize(12);
      emailText = trimText(emailText, p, MARKER_TEXT_END_X - MARKER_TEXT_BEGIN_X, false);
      bounds = new Rect();
      p.getTextBounds(emailText, 0, emailText.length(), bounds);
      startY += bounds.height() + 5;
      canvas.drawText(emailText, MARKER_TEXT_BEGIN_X, startY, p);
    }
  }

  /**
   * Returns a scaled version of parameter srcBitmap that fits within parameter maxWidth x
   * maxHeight.
   *
   * @param srcBitmap Bitmap to scale
   * @param maxHeight max height allowed of return value
   * @param maxWidth max width allowed of return value
   *
   * @return scaled bitmap
   */
  private static Bitmap fitBitmapToBounds(Bitmap srcBitmap, int maxHeight, int maxWidth) {
    // Width and height scale independently, so the source is stretched to about maxWidth x
    // maxHeight without keeping its aspect ratio. For example, a 70 x 35 source fitted to 35 x 35
    // uses scales 0.5 and 1.0. A null srcBitmap throws NullPointerException here.
    float targetScaleWidth = (float) maxWidth / srcBitmap.getWidth();
    float targetScaleHeight = (float) maxHeight / srcBitmap.getHeight();

    Matrix scaleMatrix = new Matrix();
    scaleMatrix.postScale(targetScaleWidth, targetScaleHeight);

    return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
        srcBitmap.getHeight(), scaleMatrix, false);
  }

  /**
   * Renders and caches a callout or unit marker, keyed by all five inputs joined together.
   * accessoryName "unit" gives a frameless unit image scaled by unit_scale_factor times 0.25.
   * "callout" gives a ColorModel frame with text, scaled by personnel_scale_factor. Any other
   * value also gets a frame, but scaled by marker_scale_factor.
   */
  public static Bitmap getMarker(String typeName, String iconPath, String accessoryName,
                                 String colorName, final int needsCursor) throws Exception {
    String key = typeName + iconPath + accessoryName + colorName + needsCursor;
    if (mBitmapCache.get(key) == null) {
      Log.i(TAG, "Generating new marker for " + key);
      ICON_TYPE marker_type = ICON_TYPE.ICON_TYPE_MARKER;
      // Objects.equals keeps a null accessoryName from throwing; null falls through to
      // ICON_TYPE_MARKER.
      if (Objects.equals(accessoryName, "unit")) {
        marker_type = ICON_TYPE.ICON_TYPE_UNIT;
      } else if (Objects.equals(accessoryName, "callout")) {
        marker_type = ICON_TYPE.ICON_TYPE_PERSONNEL;
      }
      boolean isUnitMarker = marker_type == ICON_TYPE.ICON_TYPE_UNIT;
      float scale_factor = 1.0f;
      Bitmap markerBitmap = null;
      Canvas canvas = null;
      // Non-unit markers get their frame and text first, so the icon is painted over them. The
      // frame comes from ColorModel, chosen by accessory, color name and cursor flag.
      if (!isUnitMarker) {
        markerBitmap = ColorModel.getMarkerBitmap(accessoryName, colorName, needsCursor);
        canvas = new Canvas(markerBitmap);
        drawText(typeName, canvas);
      }

      // A null iconPath leaves only the frame and text. A missing or unreadable icon is logged,
      // and the marker is still cached without it.
      if (iconPath != null) {
        String iconFilename = ICONS_FOLDERNAME + File.separator + iconPath;
        try {
          AssetManager assets = Active911Application.getInstance().getAssets();
          Bitmap iconBitmap;
          try (InputStream in = assets.open(iconFilename)) {
            iconBitmap = BitmapFactory.decodeStream(in);
          }

          final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          if (isUnitMarker) {
            // Unit images are drawn at full asset size and reduced only by this 0.25 extra factor
            // in applyUserDefinedScaleFactor.
            scale_factor = 0.25f;
            final int markerWidth = iconBitmap.getWidth();
            int markerHeight = iconBitmap.getHeight();
            int cursorHeight = 0;
            Bitmap cursorBitmap = null;
            if (needsCursor == 1) {
              String cursorFilename = MARKERS_FOLDERNAME + File.separator + "cursor.png";
              try (InputStream in = assets.open(cursorFilename)) {
                cursorBitmap = BitmapFactory.decodeStream(in);
              }
              // The cursor area is the cursor's height plus a 16 px gap. The unit image is pushed
              // down by that amount, and the cursor is centred horizontally above it. For a 40 px
              // cursor and a 200 x 200 unit image, the canvas is 200 x 256 with the image at y 56.
              cursorHeight = cursorBitmap.getHeight() + (int)(32.0f/2.0f);
              markerHeight += cursorHeight;
            }
            markerBitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
            Canvas unitCanvas = new Canvas(markerBitmap);
            unitCanvas.drawBitmap(iconBitmap, 0.0f, cursorHeight, paint);
            if (cursorBitmap != null) {
              unitCanvas.drawBitmap(cursorBitmap, markerWidth/2 - cursorBitmap.getWidth()/2, 0.0f, paint);
            }
          } else {
            // The icon is stretched to 35 x 35 and placed at (9, 10), left of the text column that
            // starts at x 53.
            iconBitmap = fitBitmapToBounds(iconBitmap, 35, 35);
            canvas.drawBitmap(iconBitmap, 9.0F, 10.0F, paint);
          }

        } catch (Exception ex) {
          Log.e(TAG, "Could not find file " + iconFilename);
        }
      }

      // For callouts and other frames scale_factor stays 1.0, so only the preference applies.
      markerBitmap = applyUserDefinedScaleFactor(markerBitmap, marker_type, scale_factor);
      mBitmapCache.put(key, markerBitmap);
    }

    return mBitmapCache.get(key);
  }

  /**
   * Renders and caches a pin marker. typeName is passed to ColorModel.getMarkerBitmap as the pin's
   * color name, and no text is drawn. Unlike the other overload, a missing icon asset throws here
   * instead of being logged.
   */
  public static Bitmap getMarker(String typeName, String iconFileName, boolean needsAccessory)
      throws Exception {
    Context context = Active911Application.getInstance();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    int savedMapTypeId =
        sharedPreferences.getInt("saved_map_type", MAP_TYPE.getDefault().getOrderId());
    String themeName = sharedPreferences.getString("active911_app_theme", "light");
    // The map type and theme are in the key because they decide the accessory tint. For example,
    // "red", "icon-key.png", true, map type 3 and "dark" give the key
    // "redicon-key.pngtrue|3|dark".
    final String key = typeName + iconFileName + needsAccessory + "|" + savedMapTypeId + "|" + themeName;
    if (mBitmapCache.get(key) == null) {
      Bitmap markerBitmap = null;

      // The color name selects the pin frame, and needsCursor is fixed at 0 for pins.
      markerBitmap = ColorModel.getMarkerBitmap("pin", typeName, 0);

      Canvas canvas = new Canvas(markerBitmap);

      String iconFilename = ICONS_FOLDERNAME + File.separator + iconFileName;
      AssetManager assets = Active911Application.getInstance().getAssets();
      Bitmap iconBitmap;
      try (InputStream in = assets.open(iconFilename)) {
        iconBitmap = BitmapFactory.decodeStream(in);
      }
      iconBitmap = fitBitmapToBounds(iconBitmap, 35, 35);

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // The icon goes at (10, 15), one px further right and five lower than in the callout
      // overload.
      canvas.drawBitmap(iconBitmap, 10.0F, 15.0F, paint);

      if (needsAccessory) {
        // The accessory image is drawn at the pin's origin, on top of the icon.
        String accessoryFilename = MARKERS_FOLDERNAME + File.separator + "pin-0-accessory.png";
        Bitmap accessoryBitmap;
        try (InputStream in = Active911Application.getInstance().getAssets()
            .open(accessoryFilename)) {
          accessoryBitmap = BitmapFactory.decodeStream(in);
        }

        // Color.TRANSPARENT would keep the accessory's own colors. getAttachmentIndicatorColor
        // returns one of three opaque colors.
        int attachmentIndicatorColor = getAttachmentIndicatorColor(savedMapTypeId, themeName);
        if (attachmentIndicatorColor != Color.TRANSPARENT) {
          // Decoded bitmaps are immutable, so a mutable copy is made before tinting. SRC_ATOP
          // fills the whole rectangle but keeps the accessory's alpha, so only its visible pixels
          // are recolored.
          accessoryBitmap = accessoryBitmap.copy(Bitmap.Config.ARGB_8888, true);
          Canvas accessoryCanvas = new Canvas(accessoryBitmap);
          Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
          p.setColor(attachmentIndicatorColor);
          p.setStyle(Paint.Style.FILL);
          p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
          accessoryCanvas.drawRect(0, 0, accessoryBitmap.getWidth(), accessoryBitmap.getHeight(), p);
        }
        canvas.drawBitmap(accessoryBitmap, 0.0F, 0.0F, paint);
      }

      // Stored already scaled, so later cache hits skip both drawing and scaling.
      mBitmapCache.put(key, applyUserDefinedScaleFactor(markerBitmap, ICON_TYPE.ICON_TYPE_MARKER));
    }

    return mBitmapCache.get(key);
  }

  /**
   * Satellite and hybrid map types return white whatever the theme. Otherwise the dark themes
   * ("dark", "dark_red", or any name containing "night" in any case) get the light gray, and all
   * others get the blue. themeName must be non-null.
   */
  private static int getAttachmentIndicatorColor(int savedMapTypeId, String themeName) {
    boolean isDarkTheme = themeName.equals("dark") ||
                          themeName.equals("dark_red") ||
                          themeName.toLowerCase().contains("night");
    if (savedMapTypeId == MAP_TYPE.SATELLITE.getOrderId() ||
        savedMapTypeId == MAP_TYPE.HYBRID.getOrderId()) {
      return Color.WHITE;
    }
    if (isDarkTheme) {
      return Color.parseColor("#CECFD2");
    }
    return Color.parseColor("#004C7F");
  }

  /**
   * An exact, case-sensitive membership test that getIconForMarkerCreation uses to decide on the
   * black backdrop. Unlisted names return false, and a null name throws NullPointerException from
   * the string switch.
   */
  private static boolean isWhiteIcon(String whiteIconFilename) {
    switch(whiteIconFilename) {
      case "aed_letters.png":
      case "air_accident.png":
      case "air_hijacking.png":
      case "air_incident.png":
      case "ambulance.png":
      case "atf.png":
      case "biological_sensor.png":
      case "bomb.png":
      case "bomb_explosion.png":
      case "bomb_threat.png":
      case "border_patrol.png":
      case "chemical_agent.png":
      case "chemical_sensor.png":
      case "civil_demonstration.png":
      case "civil_disturbance_incident.png":
      case "civil_displaced_population.png":
      case "civil_rioting.png":
      case "control_panel.png":
      case "corrosive_material.png":
      case "criminal_activity_incident.png":
      case "dangerous_when_wet.png":
      case "dea.png":
      case "doj.png":
      case "emergency_collection-evac_point.png":
      case "emergency_collection_evacuation_point.png":
      case "emergency_food_dist_center.png":
      case "emergency_food_distribution_centers.png":
      case "emergency_incident_command_center.png":
      case "emergency_medical_operation.png":
      case "emergency_operation.png":
      case "emergency_operations_center.png":
      case "emergency_public_info_center.png":
      case "emergency_public_information_center.png":
      case "emergency_public_service_center.png":
      case "emergency_shelter.png":
      case "emergency_staging_area.png":
      case "emergency_staging_areas.png":
      case "emergency_team.png":
      case "emergency_water_dist_center.png":
      case "emergency_water_distribution_center.png":
      case "emt_station_location.png":
      case "explosive.png":
      case "fbi.png":
      case "fdc.png":
      case "fire_hydrant.png":
      case "fire_incident.png":
      case "fire_station.png":
      case "fire_suppression_operation.png":
      case "flag.png":
      case "flammable_gas.png":
      case "flammable_liquid.png":
      case "flammable_solid.png":
      case "hazardous_incident.png":
      case "health_department_facility.png":
      case "health_dept_facility.png":
      case "hospital.png":
      case "hospital_ship.png":
      case "hot_spot.png":
      case "house.png":
      case "hydrant.png":
      case "icon-flag.png":
      case "icon-fuel.png":
      case "icon-hazard.png":
      case "icon-house.png":
      case "icon-hydrant.png":
      case "icon-key.png":
      case "icon-no.png":
      case "icon-power.png":
      case "icon-star.png":
      case "icon-tag.png":
      case "icon-tags.png":
      case "icon-wrench.png":
      case "intrusion_sensor.png":
      case "key.png":
      case "knox_box.png":
      case "landing_zone.png":
      case "law_enforcement_operation.png":
      case "level-01.png":
      case "level-02.png":
      case "level-03.png":
      case "level-04.png":
      case "looting.png":
      case "marine_accident.png":
      case "marine_hijacking.png":
      case "marine_incident.png":
      case "medical_evac_heli_station.png":
      case "medical_evacuation_helicopter_station.png":
      case "medical_facilities_outpatient.png":
      case "mile_marker.png":
      case "morgue.png":
      case "no.png":
      case "non-flammable_gas.png":
      case "non-residential_fire.png":
      case "non_flammable_gas.png":
      case "non_residential_fire.png":
      case "nuclear_sensor.png":
      case "organic_peroxides.png":
      case "origin.png":
      case "other_water_supply.png":
      case "other_water_supply_location.png":
      case "oxidizers.png":
      case "pharmacy.png":
      case "poisoning.png":
      case "police.png":
      case "power.png":
      case "pre_plan.png":
      case "prison.png":
      case "radioactive_material.png":
      case "radiological_sensor.png":
      case "rail_accident.png":
      case "rail_hijacking.png":
      case "rail_incident.png":
      case "residential_fire.png":
      case "school_fire.png":
      case "secret_service.png":
      case "sensor_operation.png":
      case "shooting.png":
      case "smoke.png":
      case "special_needs_fire.png":
      case "spontaneously_combustible.png":
      case "star.png":
      case "tag.png":
      case "tags.png":
      case "toxic_and_infectious.png":
      case "toxic_gas.png":
      case "triage.png":
      case "tsa.png":
      case "unexploded_ordinance.png":
      case "unexploded_ordnance.png":
      case "us_coast_guard.png":
      case "us_marshals_service.png":
      case "vehicle_accident.png":
      case "vehicle_hijacking.png":
      case "vehicle_incident.png":
      case "wild_fire.png":
      case "wrench.png":
        return true;
    }
    return false;
  }

  /**
   * Holds a fixed numeric id per icon filename, read by getIconId. The ids are not contiguous, so
   * an id cannot be inferred from its neighbours; look each name up here.
   */
  private static final HashMap<String, Integer> iconIds = new HashMap<>();

  static {
    // These puts run once, during class initialization. Later calls to getIconId only read the
    // map.
    iconIds.put("icon-camera.png", 1);
    iconIds.put("icon-car.png", 2);
    iconIds.put("icon-cross.png", 3);
    iconIds.put("icon-paw.png", 4);
    iconIds.put("icon-person.png", 5);
    iconIds.put("icon-shield.png", 6);
    iconIds.put("icon-train.png", 7);
    iconIds.put("icon-truck.png", 8);
    iconIds.put("icon-flag.png", 9);
    iconIds.put("icon-fuel.png", 10);
    iconIds.put("icon-hazard.png", 11);
    iconIds.put("icon-house.png", 12);
    iconIds.put("icon-hydrant.png", 13);
    iconIds.put("icon-key.png", 14);
    iconIds.put("icon-no.png", 15);
    iconIds.put("icon-power.png", 16);
    iconIds.put("icon-tag.png", 17);
    iconIds.put("icon-tags.png", 18);
    iconIds.put("icon-wrench.png", 19);
    iconIds.put("icon-star.png", 20);

    iconIds.put("level-01.png", 21);
    iconIds.put("level-02.png", 22);
    iconIds.put("level-03.png", 23);
    iconIds.put("level-04.png", 24);

    iconIds.put("emergency_medical_operation.png", 26);
    iconIds.put("ambulance.png", 27);
    iconIds.put("emt_station_location.png", 28);
    iconIds.put("medical_evac_heli_station.png", 29);
    iconIds.put("health_dept_facility.png", 30);
    iconIds.put("hospital.png", 31);
    iconIds.put("hospital_ship.png", 32);
    iconIds.put("medical_facilities_outpatient.png", 33);
    iconIds.put("morgue.png", 34);
    iconIds.put("pharmacy.png", 35);
    iconIds.put("triage.png", 36);

    iconIds.put("emergency_operation.png", 37);
    iconIds.put("emergency_collection-evac_point.png", 38);
    iconIds.put("emergency_incident_command_center.png", 39);
    iconIds.put("emergency_operations_center.png", 40);
    iconIds.put("emergency_public_service_center.png", 42);
    iconIds.put("emergency_public_info_center.png", 43);
    iconIds.put("emergency_shelter.png", 44);
    iconIds.put("emergency_staging_area.png", 45);
    iconIds.put("emergency_team.png", 46);
    iconIds.put("emergency_water_dist_center.png", 47);
    iconIds.put("emergency_food_dist_center.png", 48);

    iconIds.put("fire_suppression_operation.png", 49);
    iconIds.put("fire_hydrant.png", 50);
    iconIds.put("other_water_supply.png", 51);
    iconIds.put("fire_station.png", 52);

    iconIds.put("law_enforcement_operation.png", 53);
    iconIds.put("atf.png", 54);
    iconIds.put("border_patrol.png", 55);
    iconIds.put("dea.png", 56);
    iconIds.put("doj.png", 57);
    iconIds.put("fbi.png", 58);
    iconIds.put("police.png", 59);
    iconIds.put("prison.png", 60);
    iconIds.put("secret_service.png", 61);
    iconIds.put("tsa.png", 62);
    iconIds.put("us_coast_guard.png", 63);
    iconIds.put("us_marshals_service.png", 64);

    iconIds.put("sensor_operation.png", 65);
    iconIds.put("biological_sensor.png", 66);
    iconIds.put("chemical_sensor.png", 67);
    iconIds.put("intrusion_sensor.png", 68);
    iconIds.put("nuclear_sensor.png", 69);
    iconIds.put("radiological_sensor.png", 70);

    iconIds.put("civil_disturbance_incident.png", 71);
    iconIds.put("civil_demonstration.png", 72);
    iconIds.put("civil_displaced_population.png", 73);
    iconIds.put("civil_rioting.png", 74);

    iconIds.put("criminal_activity_incident.png", 75);
    iconIds.put("bomb_threat.png", 76);
    iconIds.put("bomb.png", 77);
    iconIds.put("bomb_explosion.png", 79);
    iconIds.put("looting.png", 80);
    iconIds.put("poisoning.png", 81);
    iconIds.put("shooting.png", 82);

    iconIds.put("fire_incident.png", 83);
    iconIds.put("hot_spot.png", 84);
    iconIds.put("non-residential_fire.png", 85);
    iconIds.put("origin.png", 86);
    iconIds.put("residential_fire.png", 87);
    iconIds.put("school_fire.png", 88);
    iconIds.put("smoke.png", 89);
    iconIds.put("special_needs_fire.png", 90);
    iconIds.put("wild_fire.png", 91);

    iconIds.put("hazardous_incident.png", 92);
    iconIds.put("chemical_agent.png", 93);
    iconIds.put("corrosive_material.png", 94);
    iconIds.put("dangerous_when_wet.png", 95);
    iconIds.put("explosive.png", 96);
    iconIds.put("flammable_gas.png", 97);
    iconIds.put("flammable_liquid.png", 98);
    iconIds.put("flammable_solid.png", 99);
    iconIds.put("non-flammable_gas.png", 100);
    iconIds.put("organic_peroxides.png", 101);
    iconIds.put("oxidizers.png", 102);
    iconIds.put("radioactive_material.png", 103);
    iconIds.put("spontaneously_combustible.png", 104);
    iconIds.put("toxic_gas.png", 105);
    iconIds.put("toxic_and_infectious.png", 106);
    iconIds.put("unexploded_ordnance.png", 107);

    iconIds.put("air_incident.png", 108);
    iconIds.put("marine_incident.png", 109);
    iconIds.put("rail_incident.png", 110);
    iconIds.put("vehicle_incident.png", 111);

    iconIds.put("air_accident.png", 112);
    iconIds.put("marine_accident.png", 113);
    iconIds.put("rail_accident.png", 114);
    iconIds.put("vehicle_accident.png", 115);

    iconIds.put("air_hijacking.png", 116);
    iconIds.put("marine_hijacking.png", 117);
    iconIds.put("rail_hijacking.png", 118);
    iconIds.put("vehicle_hijacking.png", 119);

    iconIds.put("aed_letters.png", 120);
    iconIds.put("control_panel.png", 121);
    iconIds.put("fdc.png", 122);
    iconIds.put("knox_box.png", 123);
    iconIds.put("landing_zone.png", 124);
    iconIds.put("mile_marker.png", 125);
    iconIds.put("pre_plan.png", 126);

    iconIds.put("animal_hazard.png", 127);
    iconIds.put("structure_damage.png", 128);
    iconIds.put("structure_destroyed.png", 129);
    iconIds.put("structure_failed.png", 130);
    iconIds.put("structure_no_damage.png", 131);
    iconIds.put("explosion_hazard.png", 132);

    iconIds.put("hazard_fire_other.png", 133);
    iconIds.put("hazmat_release_hazard.png", 134);
    iconIds.put("radiological_general_hazard.png", 135);
    iconIds.put("nuclear_power_hazard.png", 136);
    iconIds.put("structural_collapse_hazard.png", 137);

    iconIds.put("blocked_no_access.png", 138);
    iconIds.put("no_fire_engine.png", 139);
    iconIds.put("blocked_road.png", 140);
    iconIds.put("bridge_do_not_cross.png", 141);
    iconIds.put("clearance_low_height.png", 142);
    iconIds.put("clearance_narrow.png", 143);
    iconIds.put("no_ladder_truck_or_semi_truck_access.png", 144);
    iconIds.put("no_turnaround.png", 145);
    iconIds.put("no_turnaround_ladder_truck_or_semi_truck.png", 146);
    iconIds.put("no_vehicle_access.png", 147);
    iconIds.put("no_vertical_ladder_access.png", 148);
    iconIds.put("poor_access_vehicle_general.png", 149);
    iconIds.put("restricted_weight.png", 150);
    iconIds.put("steep_access_vehicle.png", 151);

    iconIds.put("aerial.png", 152);
    iconIds.put("ladder_truck_access.png", 153);
    iconIds.put("ambulance_access.png", 154);
    iconIds.put("pumper_access.png", 155);
    iconIds.put("small_vehicle.png", 156);
    iconIds.put("walking_access_only.png", 157);
    iconIds.put("water_access.png", 158);
    iconIds.put("trail_access.png", 159);

    iconIds.put("tsunami_tide_gauges.png", 160);
    iconIds.put("streamflow_gaging_stations.png", 161);

    iconIds.put("aerial_apparatus_ladder.png", 162);
    iconIds.put("arff.png", 163);
    iconIds.put("brush.png", 164);
    iconIds.put("engine_pumper.png", 165);
    iconIds.put("fire_boat.png", 166);
    iconIds.put("foam_tender.png", 167);
    iconIds.put("fuel_tender.png", 168);
    iconIds.put("hand_crew.png", 169);
    iconIds.put("hazmat.png", 170);
    iconIds.put("fire_helicopter.png", 171);
    iconIds.put("helitanker.png", 172);
    iconIds.put("rescue.png", 173);
    iconIds.put("water_tender_tanker.png", 174);

    iconIds.put("bulldozer.png", 175);
    iconIds.put("crane_lattice.png", 176);
    iconIds.put("front_excavator.png", 177);
    iconIds.put("grader.png", 178);
    iconIds.put("hydraulic_crane.png", 179);
    iconIds.put("loader_tracked.png", 180);
    iconIds.put("loader.png", 181);
    iconIds.put("road_sweeper.png", 182);
    iconIds.put("scraper.png", 183);
    iconIds.put("snow_blower_front_loader.png", 184);
    iconIds.put("snow_blower_truck.png", 185);
    iconIds.put("snow_cat.png", 186);
    iconIds.put("snow_plow.png", 187);
    iconIds.put("snow_plow_loader_mounted.png", 188);
    iconIds.put("wheel_loader_backhoe.png", 189);
    iconIds.put("canine_search_and_rescue_team.png", 190);

    iconIds.put("marine_launch_site.png", 191);

    iconIds.put("rehab.png", 192);
    iconIds.put("finance.png", 193);
    iconIds.put("incident_commander.png", 194);
    iconIds.put("liaison_officer.png", 195);
    iconIds.put("logistics.png", 196);
    iconIds.put("operations.png", 197);
    iconIds.put("public_information_officer.png", 198);
    iconIds.put("planning.png", 199);
    iconIds.put("safety_officer.png", 200);

    iconIds.put("blasting_agent_15.png", 201);
    iconIds.put("explosives_1.png", 202);
    iconIds.put("explosives_11.png", 203);
    iconIds.put("explosives_12.png", 204);
    iconIds.put("explosives_13.png", 205);
    iconIds.put("explosives_14.png", 206);
    iconIds.put("explosives_15.png", 207);
    iconIds.put("explosives_16.png", 208);
    iconIds.put("chlorine.png", 209);
    iconIds.put("flammable_gas_21.png", 210);
    iconIds.put("flammable_liquid_napsg.png", 211);
    iconIds.put("flammable_solid_napsg.png", 212);
    iconIds.put("inhalation_hazards_23.png", 213);
    iconIds.put("non_flammable_gas_22.png", 214);
    iconIds.put("oxygen_22.png", 215);
    iconIds.put("combustible.png", 216);
    iconIds.put("flammable.png", 217);
    iconIds.put("fuel_oil.png", 218);
    iconIds.put("gasoline.png", 219);
    iconIds.put("dangerous_when_wet_napsg.png", 220);
    iconIds.put("flammable_solids.png", 221);
    iconIds.put("spontaneously_combustible_napsg.png", 222);
    iconIds.put("organic_peroxides_51.png", 223);
    iconIds.put("organic_peroxides_52.png", 224);
    iconIds.put("infectious.png", 225);
    iconIds.put("inhalation_hazards.png", 226);
    iconIds.put("poison_gas.png", 227);
    iconIds.put("poisons.png", 228);
    iconIds.put("toxic.png", 229);
    iconIds.put("toxic_gas_napsg.png", 230);
    iconIds.put("radioactive.png", 231);
    iconIds.put("acids.png", 232);
    iconIds.put("alkaline.png", 233);
    iconIds.put("corrosive.png", 234);
    iconIds.put("class_9.png", 235);
    iconIds.put("dangerous.png", 236);
    iconIds.put("hot.png", 237);
    iconIds.put("store_away_from_food.png", 238);
    iconIds.put("cng.png", 239);
    iconIds.put("electrical.png", 240);
    iconIds.put("fuel.png", 241);
    iconIds.put("gas.png", 242);
    iconIds.put("lng.png", 243);
    iconIds.put("oxygen.png", 244);
    iconIds.put("solar_panel.png", 245);
    iconIds.put("steam.png", 246);
    iconIds.put("water_shutoff.png", 247);
    iconIds.put("fire_escape.png", 248);
    iconIds.put("roof_access.png", 249);
    iconIds.put("stairs.png", 250);
    iconIds.put("hose_connection.png", 251);
    iconIds.put("powerlines.png", 252);
    iconIds.put("electrical_generator.png", 253);
  }

}
