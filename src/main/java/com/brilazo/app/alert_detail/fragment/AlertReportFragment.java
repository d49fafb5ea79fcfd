/*
 * Shows the event log of one alert as a list and lets the user email it. The alert id is read from
 * the alert_id argument in onCreate before super.onCreate is called. Whenever onAlertLoaded or
 * onResume fires, getReport queues an "alert_report" request to Active911ApiService and hands it
 * an AlertReportReceiver that wraps the list adapter. The service's answer reaches the adapter's
 * onReceiveResult, which closes the loading dialog opened in onStart, sorts the events, refreshes
 * the list and shows the email button. The adapter and the dialog are fields shared by the
 * fragment and its inner adapter.
 */
package com.brilazo.app.alert_detail.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.IReceiver;
import com.brilazo.app.model.type.Active911AlertReport;
import com.brilazo.app.model.type.Active911Event;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.Active911Fragment;

import java.util.Collections;

public class AlertReportFragment extends Active911Fragment {
  /**
   * Created in onCreateView; each request captures whichever adapter is stored here when getReport
   * runs.
   */
  private AlertReportAdapter mAdapter;

  protected Button reportEmailButton;
  /**
   * Opened in onStart and dismissed by the first result of any kind, or in onDestroy.
   */
  protected ProgressDialog progressDialog;

  private void getReport() {
    // No request is sent until an alert is loaded; onAlertLoaded calls this method again at that
    // point.
    if (mAlert != null) {
      Active911Application app = Active911Application.getInstance();

      Intent getReportIntent = new Intent(app, Active911ApiService.class);
      getReportIntent.putExtra("Active911ApiServiceAction", "alert_report");
      // The alert id travels as a string under the "Send Alert" extra.
      getReportIntent.putExtra("Send Alert", String.valueOf(mAlert.id));
      // new Handler() binds to the calling thread's looper, so results are delivered back on that
      // thread.
      getReportIntent.putExtra("Result Receiver", new AlertReportReceiver(new Handler(), mAdapter));

      Active911ApiService.enqueueWork(getReportIntent);
    }
  }

  @Override
  public void onAlertLoaded() {
    getReport();
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (getArguments() != null) {
      // Set before super.onCreate runs; Bundle.getInt returns 0 if the key is absent.
      mAlertId = getArguments().getInt("alert_id");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View customView = inflater.inflate(R.layout.fragment_alert_report, container, false);

    ListView alertReportListView = customView.findViewById(R.id.report_view_listview);

    alertReportListView.setEmptyView(customView.findViewById(R.id.emptyElement));

    reportEmailButton = customView.findViewById(R.id.report_email_button);

    mAdapter = new AlertReportAdapter();
    alertReportListView.setAdapter(mAdapter);

    return customView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dismissing here keeps the dialog from outliving the fragment.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A request is sent on every resume, so returning to the screen fetches the report again.
    getReport();

  }
  @Override
  public void onStart() {
    super.onStart();
    // Closes any dialog left from an earlier start before the reference is replaced, so only one
    // is shown.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle(R.string.loading);
    progressDialog.setMessage(getString(R.string.loading_report));
    progressDialog.show();
  }
  private void sendEmail(Active911AlertReport alertReport) {
    Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO);
    // Subject and body are URI-encoded into a mailto: link with no recipient, so the user fills in
    // the address in the mail app.
    sendEmailIntent.setData(Uri.parse("mailto:?subject=" + Uri.encode("Active911: " + mAlert.title) + "&body=" + Uri.encode(alertReport.getFormattedEmail())));
    // resolveActivity returns null when no installed app handles mailto:, so startActivity is only
    // reached when a handler exists.
    if (sendEmailIntent.resolveActivity(Active911Application.getInstance().getPackageManager()) != null) {
      startActivity(sendEmailIntent);
    } else {
      Toast.makeText(getContext(), "Error: No email client available", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Forwards each service result to the wrapped IReceiver and drops the result when that receiver
   * is null.
   */
  public static class AlertReportReceiver extends ResultReceiver {
    private final IReceiver receiver;

    public AlertReportReceiver(Handler handler, IReceiver receiver) {
      super(handler);
      this.receiver = receiver;
    }
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      if (receiver != null) {
        receiver.onReceiveResult(resultCode, resultData);
      }
    }
  }

  public class AlertReportAdapter extends BaseAdapter implements IReceiver {
    /**
     * Null until the first successful result; getCount returns 0 until then, which lets the list's
     * empty view show.
     */
    private Active911AlertReport report;
    @Override
    public Active911Event getItem(int position) {
      return report.getEvents().get(position);
    }

    @Override
    public long getItemId(int position) {
      // The event's device id is used as the row id, so rows from the same device share an id.
      return getItem(position).getDeviceId();
    }

    @Override
    public int getCount() {
      if (report != null) {
        return report.getEvents().size();
      }

      return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View v = convertView;

      // Reuses convertView when the ListView passes one and inflates a new row only otherwise.
      if (v == null) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.list_alert_report, null);
      }

      Active911Event event = report.getEvents().get(position);
      if (event != null) {
        String timestamp = event.getEventTimeString();
        String action = event.getActionString();
        String device = event.getDeviceName();

        TextView timestampView = v.findViewById(R.id.timestamp);
        TextView actionView = v.findViewById(R.id.action);
        TextView deviceView = v.findViewById(R.id.device);

        // Only show the timestamp when it differs from the previous event's
        boolean isFirstItem;
        // For events at 10:01, 10:01 and 10:02, the timestamp shows on rows 0 and 2 and is hidden
        // on row 1.
        if (position == 0) {
          isFirstItem = true;
        } else {
          if (getItem(position - 1).getEventTimeString().equals(timestamp)) {
            isFirstItem = false;
          } else {
            isFirstItem = true;
          }
        }

        if (isFirstItem) {
          timestampView.setVisibility(View.VISIBLE);
        } else {
          timestampView.setVisibility(View.GONE);
        }

        // The text is set even on hidden rows, and visibility is reset on every call, so a
        // recycled row never keeps stale state.
        timestampView.setText(timestamp);
        actionView.setText(action);
        deviceView.setText(device);
      }

      return v;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      // Ignore results that arrive while the fragment is not added
      if (!isAdded()) {
        return;
      }

      // Any result, success or failure, ends the loading state.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      }

      // Code 0 is taken as success; any other code shows the "Result Error" string in a toast.
      if (resultCode == 0) {
        report = resultData.getParcelable("alert_report");
        if (report != null) {
          // Sorts the events list in place by Active911Event's natural ordering before it is
          // displayed.
          Collections.sort(report.getEvents());
          // The listener captures this report object, so a click emails the report from this
          // result.
          final Active911AlertReport finalReport = report;
          reportEmailButton.setVisibility(View.VISIBLE);
          reportEmailButton.setOnClickListener(v -> sendEmail(finalReport));
        } else {
          // INVISIBLE hides the button but keeps its space in the layout.
          reportEmailButton.setVisibility(View.INVISIBLE);
        }

        notifyDataSetChanged();
      } else {
        String error = resultData.getString("Result Error");
        Toast.makeText(getContext(), getString(R.string.error_empty_alert_report) + "\n" + error, Toast.LENGTH_LONG).show();
      }
    }
  }
}
