/*
 * Shows one resource file attached to a map location, either inside a WebView or by handing it to
 * an outside app after a background download. onCreate reads the resource and location from the
 * arguments, and onCreateView shows a horizontal progress dialog before choosing the path from the
 * file extension. On the WebView path, the page callbacks drive the progress dialog. On the
 * download path, a background service reports progress, errors and the cached file through
 * ResourceReceiver. mProgressDialog is the shared state: once it is null, every later callback
 * ignores events. The nested adapter lists resources with readable sizes and forwards row clicks
 * to a listener.
 */
package com.brilazo.app.map.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911Api;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.Active911Resource;
import com.brilazo.app.util.IconUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Both arguments must be present before the view is created, because the code below reads them
 * without null checks.
 */
public class ResourceFragment extends Fragment {
    private static final String TAG = "ResourceFragment";

    // arguments to pass to the fragment as a Bundle
    public static final String ARG_RESOURCE = "resource";
    public static final String ARG_LOCATION = "location";

    // list of file extensions that the web view supports
    private static final String[] SUPPORTED_EXTENSIONS = {"jpg", "jpeg", "png", "txt", "gif"};

    // arguments
    private Active911Resource mResource;
    private Active911Location mLocation;

    /**
     * Null once the user cancels or the web page finishes loading; every callback tests for null
     * before touching the dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set only when the background service path is taken; the WebView callbacks check it before
     * moving or closing the dialog.
     */
    private boolean mDownloading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the incoming arguments
        if (getArguments() != null) {
            // mResource is dereferenced in onCreateView and the receiver, and mLocation in
            // onResume, so a missing argument fails there rather than here.
            mResource = getArguments().getParcelable(ARG_RESOURCE);
            mLocation = getArguments().getParcelable(ARG_LOCATION);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainActivity mainActivity = ((MainActivity) getActivity());

        if (mainActivity != null) {
            mainActivity.setCurrentView(R.string.action_map, R.id.map_view);
        }

        // Initialize the progress dialog
        mProgressDialog = new ProgressDialog(mainActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(getString(R.string.resource_loading));
        mProgressDialog.setMax(100);

        // Calls cancel() rather than dismiss() so that the cancel listener below also runs when
        // the button is pressed.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
            }
        });

        // Runs for the Cancel button and for a back press: it clears the dialog, marks this
        // resource id false in the API download flag map, and pops this fragment off the back
        // stack.
        mProgressDialog.setOnCancelListener((dialog -> {
            mProgressDialog = null;
            Active911Api.mDownloadEnabledFlags.put(mResource.id, false);
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            fragmentManager.popBackStack();
        }));

        mProgressDialog.show();
        // Passing null hides the "current/max" count text beside the bar, so only the bar and the
        // percentage remain.
        mProgressDialog.setProgressNumberFormat(null);

        // get a reference to the web view for this fragment
        WebView webView = new WebView(mainActivity);

        // The match is exact and case-sensitive, so an extension such as "JPG" takes the download
        // path instead of the WebView.
        if (new ArrayList<>(Arrays.asList(SUPPORTED_EXTENSIONS)).contains(mResource.extension)) {
            // web view supports the file ext so load it into the web view
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            webView.setWebChromeClient(new WebChromeClient() {
                // WebView progress runs from 0 to 100, which matches setMax(100) above.
                public void onProgressChanged(WebView view, int progress) {
                    if (mProgressDialog != null) {
                        if (!mDownloading) {
                            mProgressDialog.setProgress(progress);
                        }
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                                         // Closes the dialog once loading ends; any exception from
                                         // dismiss is swallowed so that a late page event cannot
                                         // crash the fragment.
                                         public void onPageFinished(WebView view, String url) {
                                             if (mProgressDialog != null) {
                                                 if (!mDownloading) {
                                                     try {
                                                         mProgressDialog.dismiss();
                                                         mProgressDialog = null;
                                                     }
                                                     catch (Exception ignore) {
                                                     }
                                                 }
                                             }
                                         }
                                     }
            );

            // The resource is fetched with a POST of the request body to the API endpoint, and the
            // WebView renders the response.
            webView.postUrl(Active911Api.getApiEndpoint(), Active911Api.getResourcePostRequest(mResource));
        } else {
            // The work goes to the background service with the resource and a receiver. The
            // Handler is created on the thread running onCreateView, so results are delivered back
            // on that thread.
            Intent i = new Intent(mainActivity, Active911ApiService.class);
            i.putExtra("Active911ApiServiceAction", "Fetch Resource");
            i.putExtra("Requested Resource", mResource);
            i.putExtra("Result Receiver", new ResourceReceiver(new Handler()));
            Active911ApiService.enqueueWork(i);
            mDownloading = true;
        }

        // The WebView is the fragment's whole view even on the download path, where it stays empty
        // until the fragment is popped.
        return webView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so the viewed event is sent again each time
        // the fragment comes back to the foreground.
        super.onResume();

        // send map marker attachment viewed notification to Mixpanel
        Active911Singleton instance = Active911Singleton.getInstance();
        HashMap<String, String> properties = new HashMap<>();

        // The agency id is sent as a decimal string, and the icon color and filename are mapped to
        // readable names first.
        properties.put("agency", Integer.toString(mLocation.agency_id));
        properties.put("Marker Color", IconUtil.getColorNameFromValue(mLocation.icon_color));
        properties.put("Marker Type", IconUtil.getIconNameFromFilename(mLocation.icon_filename));
        properties.put("Attachment Type", mResource.extension);
        instance.sendCustomMixpanelEvent("Alert/Mapping/MapMarkerAttachments/Viewed", properties);
    }

    /**
     * Manages the receiving of the cached resource by this fragment
     */
    public class ResourceReceiver extends ResultReceiver {
        /**
         * The handler decides which thread onReceiveResult runs on.
         */
        public ResourceReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (mProgressDialog == null) {
                // This happens if the user closes the download pane before a download completes. mProgressDialog is
                // Set to null (dismissing a progress dialog that has already been dismissed will result in an exception)
                return;
            }

            // result codes: 2 = error, 1 = progress update, 0 = download finished
            if (resultCode == 2) {
                mProgressDialog.dismiss();
                final Activity activity = getActivity();

                // inform the user only while still attached to an activity
                if (activity != null) {
                    // The text comes straight from the service's error bundle and is shown as is.
                    String errorText = resultData.getString("Result Error");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            } else if (resultCode == 1) {
                try {
                    // Progress values are expected in 0–100 to match the dialog maximum; a missing
                    // bundle or other failure is logged and the update is dropped.
                    mProgressDialog.setProgress(resultData.getInt("progress"));
                } catch (Exception e) {
                    Log.w(TAG, "Bad progress update");
                    return;
                }
            } else if (resultCode == 0) {
                mProgressDialog.dismiss();

                String filename = resultData.getString("Cached Filename");

                // The fragment may already be detached when the download ends, and the fragment
                // manager is reached through the activity.
                if (getActivity() == null) {
                    return;
                }
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // This fragment is popped before the viewer opens, so returning from the outside
                // app lands on the previous screen.
                fragmentManager.popBackStack();

                if (filename != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The MIME type is null for an extension the platform does not know, which
                    // leaves the intent without a type.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mResource.extension);
                    Uri data = Uri.parse(filename);
                    intent.setDataAndType(data, type);
                    // Lets the receiving app read the cached file URI without holding its own
                    // permission.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.error_filetype_unsupported), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getActivity().getText(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Keeps the caller's list by reference, so changes to that list appear after the list view
     * redraws.
     */
    public static class ResourcesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final List<Active911Resource> mResources;
        private final Context mContext;
        private final ResourceClickListener resourceClickListener;

        public ResourcesAdapter(Context context, ResourceClickListener resourceClickListener,
                List<Active911Resource> resourceList) {
            mResources = resourceList;
            mContext = context;
            this.resourceClickListener = resourceClickListener;
        }

        /**
         * Formats bytes with 1024-based units. For example, 1536 gives log10(1536)/log10(1024) ≈
         * 1.06, so digitGroups is 1 and the result is "1.5 KB". A value of 500 stays "500 B", and
         * zero or a negative size returns "0" with no unit.
         */
        private String readableFileSize(long size) {
            if(size <= 0) return "0";
            final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        @Override
        public int getCount() {
            return mResources.size();
        }
        @Override
        public Active911Resource getItem(int position) {
            return mResources.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is the resource's own id rather than its position.
            return mResources.get(position).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View resourceOverview = view;

            // A recycled row is reused, and inflation happens only when the list has none to
            // offer.
            if (resourceOverview == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resourceOverview = inflater.inflate(R.layout.list_resource, null);
            }

            final Active911Resource resource = getItem(i);

            TextView resourceName = resourceOverview.findViewById(R.id.list_resource_name);
            TextView resourceExtension = resourceOverview.findViewById(R.id.list_resource_type);
            TextView resourceSize = resourceOverview.findViewById(R.id.list_resource_size);

            resourceName.setText(resource.title);
            // The extension is shown after the localized label, separated by one space.
            resourceExtension.setText(mContext.getString(R.string.extension_label) + " " + resource.extension);
            resourceSize.setText(readableFileSize(resource.size));

            return resourceOverview;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Active911Resource resource = getItem(position);
            resourceClickListener.onResourceClick(resource);
        }

        public interface ResourceClickListener {
            void onResourceClick(Active911Resource resource);
        }
    }
}
