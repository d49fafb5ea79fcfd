/*
 * Runs one of two jobs picked by the id passed to the constructor, using the two stored objects as
 * target and argument. Id 0 sets up the current thread from a CustomThreadFactory, giving it that
 * factory's priority and StrictMode policy, then runs the wrapped Runnable. Any other id refreshes
 * an IncidentHubFragment's chat list. It first decides whether to scroll, using the adapter's old
 * values and the incoming list, and must do this before those values are replaced. Then it swaps
 * in the new list, notifies the adapter per item or in full, and finally scrolls if needed.
 */
package com.google.firebase.concurrent;

import android.os.StrictMode;

import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.ui.incidentHub.ChatMessageRecyclerViewAdapter;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment$$ExternalSyntheticLambda18;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment$$ExternalSyntheticLambda22;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public final /* synthetic */ class CustomThreadFactory$$ExternalSyntheticLambda0
    implements Runnable {
  /**
   * Picks the branch in run: 0 for thread setup, any other value for the chat refresh.
   */
  public final /* synthetic */ int $r8$classId;
  /**
   * Target of the job, cast in run to CustomThreadFactory or IncidentHubFragment to match the id,
   * so a mismatched pair fails with ClassCastException.
   */
  public final /* synthetic */ Object f$0;
  /**
   * Argument of the job: the Runnable to wrap, or the new List of ChatMessage.
   */
  public final /* synthetic */ Object f$1;

  public /* synthetic */ CustomThreadFactory$$ExternalSyntheticLambda0(
      int i, Object obj, Object obj2) {
    this.$r8$classId = i;
    this.f$0 = obj;
    this.f$1 = obj2;
  }

  @Override // java.lang.Runnable
  public final void run() {
    int i = this.$r8$classId;
    Object argument = this.f$1;
    Object target = this.f$0;
    switch (i) {
      case 0: {
        CustomThreadFactory factory = (CustomThreadFactory) target;
        // Applies to the thread now executing run, so the wrapped work below runs with this
        // priority.
        android.os.Process.setThreadPriority(factory.priority);
        StrictMode.ThreadPolicy policy = factory.policy;
        // A null policy leaves the thread's current StrictMode policy in place.
        if (policy != null) {
          StrictMode.setThreadPolicy(policy);
        }
        ((Runnable) argument).run();
        return;
      }
      default: {
        IncidentHubFragment incidentHubFragment = (IncidentHubFragment) target;
        ChatMessageRecyclerViewAdapter chatMessageRecyclerViewAdapter = incidentHubFragment.adapter;
        List<ChatMessage> list = (List) argument;
        chatMessageRecyclerViewAdapter.getClass();
        // Snapshot of the old values, taken before mValues is replaced further down, so both
        // comparisons see the pre-update list.
        Collection currentValues = new ArrayList(chatMessageRecyclerViewAdapter.mValues);
        // Sorting with reverseOrder needs ChatMessage to be Comparable; findFirst yields the
        // highest message passing the filter, or empty.
        Optional currentNewest = currentValues.stream().sorted(Collections.reverseOrder()).
                filter(new IncidentHubFragment$$ExternalSyntheticLambda22()).findFirst();
        Optional incomingNewest = list.stream().sorted(Collections.reverseOrder()).
                filter(new IncidentHubFragment$$ExternalSyntheticLambda22()).findFirst();

        // Whether or not we should scroll to the bottom of the list
        boolean scrollToBottom = false;

        // Traced cases: incoming match with no current match gives true; both present and unequal
        // gives true; no incoming match leaves false.
        if (incomingNewest.isPresent()) {
          if (currentNewest.isPresent()) {
            ChatMessage newestMsg = (ChatMessage) incomingNewest.get();
            ChatMessage lastMsg = (ChatMessage) currentNewest.get();
            scrollToBottom = !newestMsg.equals(lastMsg);
          }
          else {
            scrollToBottom = true;
          }
        }
        if (!scrollToBottom) {
          // The same newest-versus-newest test is applied with the other filter, and only when the
          // first test did not already decide to scroll.
          Optional currentNewestThumbed = currentValues.stream().sorted(Collections.reverseOrder()).filter(new IncidentHubFragment$$ExternalSyntheticLambda18()).findFirst();
          Optional incomingNewestThumbed = list.stream().sorted(Collections.reverseOrder()).filter(new IncidentHubFragment$$ExternalSyntheticLambda18()).findFirst();
          boolean thumbedChanged = false;
          if (incomingNewestThumbed.isPresent()) {
            if (currentNewestThumbed.isPresent()) {
              ChatMessage newestThumbedMsg = (ChatMessage) incomingNewestThumbed.get();
              ChatMessage lastThumbedMsg = (ChatMessage) currentNewestThumbed.get();
              thumbedChanged = !newestThumbedMsg.equals(lastThumbedMsg);
            }
            else {
              thumbedChanged = true;
            }
          }
          // Only follow the new message when the list is already at the bottom
          scrollToBottom = thumbedChanged ? !incidentHubFragment.binding.chatListView.canScrollVertically(1) : false;
        }

        ChatMessageRecyclerViewAdapter adapter = incidentHubFragment.adapter;
        List<ChatMessage> newValues = (List) argument;

        adapter.getClass();
        // Positions in the old mValues whose sender or thumbnail differ from the incoming copy.
        ArrayList changedIndices = new ArrayList();
        // Find items that already exist, but have changed, update only them
        Iterator it = newValues.iterator();
        boolean allKnown = true;
        while (it.hasNext()) {
          ChatMessage message = (ChatMessage) it.next();
          // Matching uses equals; one unknown message stops the loop and forces a full refresh.
          int indexOf = adapter.mValues.indexOf(message);
          if (indexOf == -1) {
            // New entry
            allKnown = false;
            break;
          }
          ChatMessage existingMessage = adapter.mValues.get(indexOf);
          if (!message.equals(existingMessage)) {
            continue;
          }
          // Worked case: old sender null, new "A", same thumbnail counts as unchanged; old "A",
          // new null skips both checks and records the index.
          if (message.senderName != null || existingMessage.senderName == null) {
            String existingSender = existingMessage.senderName;
            if ((existingSender == null || existingSender.equals(message.senderName))) {
              File file = message.thumbnailFile;
              // Thumbnails match when both are null or both are set with equal absolute paths.
              if (file == null ? existingMessage.thumbnailFile == null : (
                      existingMessage.thumbnailFile != null && file.getAbsolutePath().equals(
                              existingMessage.thumbnailFile.getAbsolutePath())))
                // Nothing has changed, do nothing
                continue;
            }
          }
          changedIndices.add(Integer.valueOf(indexOf));
        }

        boolean partialUpdate = false;
        // Partial update needs the two lists to hold the same messages: old [a,b] with new [a]
        // finds b missing and refreshes fully.
        if (allKnown) {
          partialUpdate = true;
          Iterator<ChatMessage> existingIterator = adapter.mValues.iterator();
          while (existingIterator.hasNext()) {
            if (!newValues.contains((ChatMessage) existingIterator.next())) {
              // This contains another non-listed message so we will need to do a full refresh
              partialUpdate = false;
              break;
            }
          }
        }

        // The adapter keeps its own CopyOnWriteArrayList built from the new list, and it is
        // installed before any notify call so the views bind the new data.
        adapter.mValues = new CopyOnWriteArrayList(newValues);
        if (partialUpdate) {
          // Notify entries that have changed between both sets
          Iterator changedIterator = changedIndices.iterator();
          while (changedIterator.hasNext()) {
            adapter.notifyItemRangeChanged(((
                    Integer) changedIterator.next()).intValue(), 1);
          }
        }
        else {
          // Something needs to be fully refreshed
          adapter.notifyDataSetChanged();
        }
        // Scrolling comes after the notify calls so it acts on the updated list.
        if (scrollToBottom) {
          incidentHubFragment.scrollToBottom();
        }
        return;
      }
    }
  }
}
