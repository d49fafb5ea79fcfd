/*
 * Shows a map location's attached resources in a list and lets users who can edit that location's
 * agency upload new ones from a camera photo, an image picker or a document picker. A bottom sheet
 * offers these choices, and each one launches an activity for result. onActivityResult packs the
 * chosen path or URI into an intent for Active911ApiService. The service reports back through
 * SaveResourceReceiver, which resets the add button, appends the new resource to
 * mLocation.resources and refreshes the count. changeAddButtonState ties the button's look and the
 * window's touch blocking to the upload state and the 100-resource limit, while mLocation and
 * mResourceFilePath survive recreation through saved instance state.
 */
package com.brilazo.app.map.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.Active911Resource;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.PermissionUtil;
import com.brilazo.app.util.RealPathUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ResourceListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResourceListFragment extends Fragment implements ResourceFragment.ResourcesAdapter.ResourceClickListener {
  private static final String TAG = "ResourceListFragment";
  private static final String ARG_LOCATION = "location";
  private static final String ARG_RESOURCE_FILE_PATH = "resource_file_path";
  /**
   * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
   * picked file from a camera photo.
   */
  private static final int PICKFILE_RESULT_CODE = 1;
  private static final int TAKE_PHOTO_RESULT_CODE = 2;

  /**
   * Location whose resources are listed and appended to; onCreateView and changeAddButtonState
   * read it directly, so it must be restored from arguments or saved state before the view is
   * created.
   */
  private Active911Location mLocation;
  private ResourceFragment.ResourcesAdapter mResourceAdapter;
  /**
   * Absolute path of the file to upload, set from the picked file's resolved path or, before the
   * camera opens, to the temporary photo file; it is saved with instance state so it is still
   * known if the fragment is recreated while the camera is open.
   */
  private String mResourceFilePath;
  /**
   * Bottom sheet holding the upload choices, built in onCreateView; the choice handlers cancel or
   * hide it around launching a picker or the camera.
   */
  private BottomSheetDialog uploadLinks;

  public ResourceListFragment() {
  }

  /**
   * The location travels as a parcelable argument so onCreate can read it back under the same key.
   */
  public static ResourceListFragment newInstance(Active911Location location) {
    ResourceListFragment fragment = new ResourceListFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_LOCATION, location);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Refreshes the list and the usage label after mLocation.resources changes, and does nothing
   * when there is no view. With 100 or more resources the add button is disabled; with 37
   * resources the label reads 37/100.
   */
  private void onResourceCountChanged(View view) {
    if (view == null) {
      return;
    }

    mResourceAdapter.notifyDataSetChanged();
    int count = mLocation.resources.size();

    if (count >= 100) {
      changeAddButtonState(getView(), false);
    }

    TextView usage = view.findViewById(R.id.resource_list_usage);
    usage.setText(count + "/100");
  }

  private void onResourceUpload(boolean success, String message) {
    onResourceUpload(success, message, "");
  }

  /**
   * Shows the result in the hosting activity's banner and, only on success, sends an analytics
   * event naming the marker's icon, its color and the attachment's extension; the two-argument
   * form passes an empty extension.
   */
  private void onResourceUpload(boolean success, String message, String extension) {
    Active911Activity activity = (Active911Activity) this.getActivity();
    if (activity != null) {
      activity.updateBannerOnApiResponse(success, message);
    }

    if (success) {
      HashMap<String, String> analyticsParams = new HashMap<>();
      analyticsParams.put("Marker Type", IconUtil.getIconNameFromFilename(mLocation.icon_filename));
      analyticsParams.put("Marker Color", IconUtil.getColorNameFromValue(mLocation.icon_color));
      analyticsParams.put("Attachment Type", extension);

      Active911Singleton.getInstance().sendCustomMixpanelEvent("Alert/Mapping/MapMarkerAttachments/Added", analyticsParams);
    }
  }

  /**
   * Opens a system chooser for any content type, narrowed through EXTRA_MIME_TYPES when mimeTypes
   * is not null; the result arrives in onActivityResult under PICKFILE_RESULT_CODE.
   */
  private void showFilePicker(String[] mimeTypes) {
    uploadLinks.cancel();

    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("*/*");

    if (mimeTypes != null) {
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }

    startActivityForResult(Intent.createChooser(intent, ""), PICKFILE_RESULT_CODE);

    uploadLinks.hide();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      String uri = null;

      if (requestCode == PICKFILE_RESULT_CODE) {
        mResourceFilePath = RealPathUtil.getRealPath(getContext(), data.getData());
        uri = data.getData().toString();
      }

      String name = null;
      // For a photo, uri stays null and the path recorded by takePhoto is used, together with a
      // generated name built from the current date as yyyyMMdd and the time as HHmmssSS.
      if (requestCode == TAKE_PHOTO_RESULT_CODE) {
        Date now = new Date();
        name = "IMG_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now) + "_" + new SimpleDateFormat("HHmmssSS", Locale.getDefault()).format(now) + ".jpg";
      }

      if (mResourceFilePath != null || uri != null) {
        // Puts the button in the uploading state, which blocks touches on the whole window until
        // SaveResourceReceiver reports back.
        changeAddButtonState(this.getView(), true);

        Intent intentService = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intentService.putExtra("Active911ApiServiceAction", "Save resource");
        intentService.putExtra("Resource Agency Id", mLocation.agency_id);
        intentService.putExtra("Resource Location Id", mLocation.id);
        intentService.putExtra("Resource File Path", mResourceFilePath);
        intentService.putExtra("Resource File URI", uri);
        intentService.putExtra("Resource File Name", name);
        // Handler() binds to the calling thread's looper, which for onActivityResult is the main
        // thread, so the receiver's callbacks can touch views.
        intentService.putExtra("Result Receiver", new SaveResourceReceiver(new Handler()));

        Active911ApiService.enqueueWork(intentService);
        return;
      }
    }

    // Reached when the result was not RESULT_OK, for example when the user cancels the picker or
    // camera, or when neither a path nor a URI was found.
    onResourceUpload(false, getString(R.string.generic_resource_upload_error));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state, when present, overrides the values read from the arguments.
    if (getArguments() != null) {
      mLocation = getArguments().getParcelable(ARG_LOCATION);
      mResourceFilePath = getArguments().getString(ARG_RESOURCE_FILE_PATH);
    }
    if (savedInstanceState != null) {
      mLocation = savedInstanceState.getParcelable(ARG_LOCATION);
      mResourceFilePath = savedInstanceState.getString(ARG_RESOURCE_FILE_PATH);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_resource_list, container, false);

    // Listen for adding resource only if they have edit permission for this marker
    final Button addResource = view.findViewById(R.id.resource_list_add_resource);

    // Remove resource adding if they do not have permission to edit markers
    addResource.setVisibility(View.GONE);
    // The add button stays hidden unless an agency with the edit_locations capability has the same
    // id as the location's agency.
    for (DbAgency agency : Active911Singleton.getInstance().getCapableAgencies("edit_locations")) {
      if (agency.id == mLocation.agency_id) {
        addResource.setVisibility(View.VISIBLE);
        break;
      }
    }

    // Applies the idle look, which also disables the button when the location already has 100
    // resources.
    changeAddButtonState(view, false);

    // Initialize the bottom sheet dialog
    View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_resource_upload, null);
    uploadLinks = new BottomSheetDialog(getContext());
    uploadLinks.setContentView(sheetView);

    addResource.setOnClickListener(this::openUploadSheet);

    PackageManager packageManager = getContext().getPackageManager();

    View takePhoto = sheetView.findViewById(R.id.resource_upload_take_photo);
    // Devices without any camera lose the photo option instead of getting a listener.
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
      takePhoto.setVisibility(View.GONE);
    }
    else {
      takePhoto.setOnClickListener(this::takePhoto);
    }

    sheetView.findViewById(R.id.resource_upload_add_from_photos).setOnClickListener(v -> {
      showFilePicker(new String[]{"image/*"});
    });

    sheetView.findViewById(R.id.resource_upload_add_from_files).setOnClickListener(this::pickFromFiles);
    sheetView.findViewById(R.id.resource_upload_cancel).setOnClickListener(this::closeUploadSheet);

    ListView resourceList = view.findViewById(R.id.resource_list_resources_list_view);
    // This fragment is passed as the adapter's click listener, so taps on a resource reach
    // onResourceClick.
    resourceList.setAdapter(mResourceAdapter = new ResourceFragment.ResourcesAdapter(getActivity(), this, mLocation.resources));
    resourceList.setOnItemClickListener(mResourceAdapter);

    onResourceCountChanged(view);
    return view;
  }

  private void openUploadSheet(View view) {
    uploadLinks.show();

    // Asks for camera permission as soon as the sheet opens, using request code 0, so the photo
    // option can work when chosen.
    if (!PermissionUtil.hasCameraPermissions(getActivity())) {
      PermissionUtil.ensurePermissions(new String[] {
        Manifest.permission.CAMERA,
      }, 0, getActivity());
    }
  }

  private void closeUploadSheet(View view) {
    uploadLinks.hide();
  }

  private void pickFromFiles(View view) {
    // Limits the document picker to spreadsheet, PDF, presentation, Word, plain-text and RTF
    // types.
    showFilePicker(new String[]{"application/vnd.ms-excel", "application/pdf", "application/vnd.ms-powerpoint", "application/msword", "text/plain", "application/rtf"});
  }

  /**
   * Switches the add control between the uploading and idle states: while uploading, the window
   * ignores touches and a spinner replaces the plus icon. The button's colors come from the
   * enabled or disabled theme attributes. Without an activity nothing changes, and without a view
   * only the touch block is lifted, and only in the idle state.
   */
  private void changeAddButtonState(View baseView, Boolean isUploading) {
    FragmentActivity activity = this.getActivity();

    if (activity == null) {
      Log.e(TAG, "ERROR: getActivity() returned null.");
      return;
    }

    if (baseView == null) {
      Log.e(TAG, "ERROR: BaseView is null.");
      if (!isUploading) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      }
      return;
    }

    View progressLoader = baseView.findViewById(R.id.resource_list_progress_loader);
    View plusIcon = baseView.findViewById(R.id.resource_list_plus_icon);
    TextView buttonText = (TextView) baseView.findViewById(R.id.resource_list_button_text);
    View resourceAddButton = baseView.findViewById(R.id.resource_list_add_resource);
    Resources.Theme theme = activity.getTheme();
    TypedValue a = new TypedValue();

    if (isUploading) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      progressLoader.setVisibility(View.VISIBLE);
      plusIcon.setVisibility(View.GONE);
    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      progressLoader.setVisibility(View.GONE);
      plusIcon.setVisibility(View.VISIBLE);
    }

    // Determine if we can enable/disable upload action
    boolean canUploadMoreFiles = mLocation.resources.size() < 100;
    // Idle with 99 resources enables the button; idle with 100 resources, or any uploading state,
    // disables it.
    resourceAddButton.setEnabled(!isUploading && canUploadMoreFiles);

    if (resourceAddButton.isEnabled()) {
      theme.resolveAttribute(R.attr.actionColor, a, true);
      resourceAddButton.setBackgroundColor(a.data);
      theme.resolveAttribute(R.attr.actionButtonTextColor, a, true);
      buttonText.setTextColor(a.data);
    } else {
      theme.resolveAttribute(R.attr.actionColorDisabled, a, true);
      resourceAddButton.setBackgroundColor(a.data);
      theme.resolveAttribute(R.attr.actionButtonTextColorDisabled, a, true);
      buttonText.setTextColor(a.data);
    }
  }



  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onResourceClick(Active911Resource resource) {
    // getFragmentManager returns null when the fragment is not associated with one, and then no
    // navigation is attempted.
    if (getFragmentManager() == null) {
      return;
    }

    Bundle args = new Bundle();
    args.putParcelable("resource", resource);
    args.putParcelable("location", mLocation);

    // The resource detail screen receives both the resource and the location it belongs to.
    NavHostFragment.findNavController(this).navigate(R.id.action_global_resourceFragment, args, null);
  }

  /**
   * Creates a temporary JPEG in the app's external pictures directory, exposes it through the
   * FileProvider authority and records its path before launching the camera. The camera writes
   * into that file and returns no path of its own.
   */
  private void takePhoto(View view) {
    try {
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

      File file = File.createTempFile("photo", ".jpg", getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
      Uri uri = FileProvider.getUriForFile(getContext(), "com.brilazo.app.provider", file);
      mResourceFilePath = file.getAbsolutePath();

      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      startActivityForResult(cameraIntent, TAKE_PHOTO_RESULT_CODE);
    } catch (Exception e) {
      // Any failure creating the file or launching the camera closes the sheet and shows an error
      // banner. When camera permission is missing, it first requests that permission and shows the
      // permission message instead.
      uploadLinks.cancel();

      boolean hasCameraPermission = PermissionUtil.hasCameraPermissions(getActivity());
      if (!hasCameraPermission) {
        PermissionUtil.requestPermission(Manifest.permission.CAMERA, getActivity(), getString(R.string.camera_permission_settings));
        onResourceUpload(false, getString(R.string.camera_permission_required));
      } else {
        onResourceUpload(false, getString(R.string.generic_resource_upload_error));
      }
    }
    uploadLinks.hide();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable(ARG_LOCATION, mLocation);
    outState.putString(ARG_RESOURCE_FILE_PATH, mResourceFilePath);
  }

  /**
   * Receives the outcome of the save-resource work enqueued in onActivityResult.
   */
  public class SaveResourceReceiver extends ResultReceiver {
    public SaveResourceReceiver(Handler handler) {
      super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      // The button always returns to the idle state first, whatever the result code.
      changeAddButtonState(getView(), false);

      // 2 signals an error, 0 a successful upload
      if (resultCode == 2) {
        onResourceUpload(false, resultData.getString("Result Error"));
        return;
      }

      // On success the returned resource joins the location's list, then the count label and
      // analytics follow; any code other than 0 or 2 only resets the button.
      if (resultCode == 0) {
        Active911Resource resource = resultData.getParcelable("Resource Path");
        mLocation.resources.add(resource);

        onResourceCountChanged(getView());
        onResourceUpload(true, "", resource.extension);
      }
    }
  }
}
