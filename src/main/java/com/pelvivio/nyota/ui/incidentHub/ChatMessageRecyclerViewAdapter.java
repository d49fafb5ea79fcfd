/*
 * Turns a list of chat messages into RecyclerView rows. getItemViewType sorts each message into
 * one of seven view-type codes: first by whether it is a LocalChatMessage, then by its state and
 * whether it has text, and for other messages by whether it is rich media and its file type.
 * onCreateViewHolder inflates the layout for that code, finds every required child view and wraps
 * them in the matching holder. onBindViewHolder then hands the message, the user id and
 * mClickListener to the holder. One date format is built on the first row creation and shared by
 * every holder after that.
 */
package com.pelvivio.nyota.ui.incidentHub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.api.NetworkProgressListener;
import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.dataObjects.FILE_TYPE;
import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.pelvivio.nyota.databinding.ChatMessageHeaderBinding;
import com.pelvivio.nyota.databinding.PendingRichMediaChatMessageRowBinding;
import com.pelvivio.nyota.databinding.RichMediaChatMessageRowBinding;
import com.pelvivio.nyota.databinding.RichMediaMetadataBinding;
import com.pelvivio.nyota.databinding.TextMessageBubbleBinding;
import com.pelvivio.nyota.databinding.ThumbnailRichMediaChatMessageRowBinding;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.AvailableRichMediaViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.AvailableTextChatMessageViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.ChatMessageViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.DeleteLocalMessageClickListener;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.FailedRichMediaViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.FailedTextChatMessageViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.PendingRichMediaViewHolder;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.ResendMessageClickListener;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.ThumbnailRichMediaViewHolder;
import com.brilazo.app.R;
import com.brilazo.app.map.fragment.FailedMediaDeleteClickListener;
import com.brilazo.app.map.fragment.ResourceListFragment$$ExternalSyntheticLambda4;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.viewbinding.ViewBindings;

public final class ChatMessageRecyclerViewAdapter extends RecyclerView.Adapter implements NetworkProgressListener {
   /**
    * Source of every row; a row position indexes straight into this list and getItemCount reports
    * its size. A copy-on-write list lets it be read while another thread replaces or appends
    * items, though RecyclerView still has to be told of each change.
    */
   public CopyOnWriteArrayList<ChatMessage> mValues;
   /**
    * Passed unchanged to every holder on each bind, together with the message.
    */
   public final String userId;
   /**
    * Null until onCreateViewHolder first runs; from then on the same instance is given to every
    * holder.
    */
   public SimpleDateFormat dateFormat;
   /**
    * Read at bind time, so a holder bound before this is assigned receives null.
    */
   public IncidentHubFragment mClickListener;

   /**
    * Told when a row asks to open a message's media or to send a failed message again.
    * onChatMessageClicked gets two UI steps: message runs as the download starts, downloadStarted
    * once it has finished.
    */
   public interface ItemClickListener {
      void onChatMessageClicked(ChatMessage chatMessage, Runnable message, Runnable downloadStarted);

      void onResendClicked(ChatMessage message);
   }

   /**
    * Copies the given items, so later changes to the caller's list do not reach the rows; a null
    * list makes the CopyOnWriteArrayList constructor throw.
    */
   public ChatMessageRecyclerViewAdapter(List<ChatMessage> items, String userId) {
      this.mValues = new CopyOnWriteArrayList<>(items);
      this.userId = userId;
   }

   @Override
   public final int getItemCount() {
      return this.mValues.size();
   }

   // View types: 100 text, 101 pending text, 102 failed text,
   // 200 rich media, 201 pending rich media, 202 failed rich media, 203 image/video thumbnail
   @Override
   public final int getItemViewType(int position) {
      // Example traces: a LocalChatMessage in state FAILED with non-null text gives 102, one with
      // null text gives 202; a non-local rich media message of type VIDEO gives 203; a non-local
      // message that is not rich media gives 100.
      ChatMessage message = this.mValues.get(position);
      // The local check comes first, so a local message is never classed by file type. Only FAILED
      // counts as failed, and every other state falls through to the pending codes 101 or 201.
      if (message instanceof LocalChatMessage) {
         LocalChatMessage localChatMessage = (LocalChatMessage) message;
         if (localChatMessage.getState() == LocalChatMessage.State.FAILED) {
            // A null text marks a local message as rich media, which picks the media row instead
            // of the text row.
            if (localChatMessage.text != null) {
               return 102;
            }
            return 202;
         }
         if (localChatMessage.text != null) {
            return 101;
         }
         return 201;
      } else if (message.isRichMediaMessage()) {
         FILE_TYPE fileType = message.getFileType();
         // Only IMAGE and VIDEO get the thumbnail row; every other file type, including a null
         // one, gets the generic rich media row 200.
         if (fileType != FILE_TYPE.IMAGE && fileType != FILE_TYPE.VIDEO) {
            return 200;
         }
         return 203;
      } else {
         return 100;
      }
   }

   @Override
   public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      ((ChatMessageViewHolder) holder).setItem(this.mValues.get(position), this.userId, this.mClickListener);
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The format uses the first locale of the parent's configuration at the time the first row
      // is created, and it is not rebuilt if the locale changes later. For example, 7 March at
      // 14:05 prints as 03/07 14:05.
      if (this.dateFormat == null) {
         Locale locale = parent.getResources().getConfiguration().getLocales().get(0);
         this.dateFormat = new SimpleDateFormat("MM/dd HH:mm", locale);
      }

      SimpleDateFormat format = this.dateFormat;
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view;
      // id of the child view that is looked up last, reported if it is missing
      int missingId;
      if (viewType == 203) {
         view = inflater.inflate(R.layout.thumbnail_rich_media_chat_message_row, parent, false);
         missingId = R.id.download_progress;
         ProgressBar downloadProgress = ViewBindings.findChildViewById(view, R.id.download_progress);
         if (downloadProgress != null) {
            missingId = R.id.message_box;
            LinearLayoutCompat messageBox = ViewBindings.findChildViewById(view, R.id.message_box);
            if (messageBox != null) {
               missingId = R.id.message_header;
               View messageHeader = ViewBindings.findChildViewById(view, R.id.message_header);
               if (messageHeader != null) {
                  ChatMessageHeaderBinding headerBinding = ChatMessageHeaderBinding.bind(messageHeader);
                  // The layout's root must be a LinearLayoutCompat for this cast; the same view is
                  // passed twice to the binding, as its root and as its row container.
                  LinearLayoutCompat root = (LinearLayoutCompat) view;
                  missingId = R.id.play_icon;
                  AppCompatImageView playIcon = ViewBindings.findChildViewById(view, R.id.play_icon);
                  if (playIcon != null) {
                     missingId = R.id.statusRow;
                     TextView statusRow = ViewBindings.findChildViewById(view, R.id.statusRow);
                     if (statusRow != null) {
                        missingId = R.id.thumbnail;
                        AppCompatImageView thumbnail = ViewBindings.findChildViewById(view, R.id.thumbnail);
                        if (thumbnail != null) {
                           // The holder receives the whole binding plus the shared format; no
                           // click handlers are wired here for this view type.
                           ThumbnailRichMediaChatMessageRowBinding binding = new ThumbnailRichMediaChatMessageRowBinding(root, downloadProgress, messageBox, headerBinding, root, playIcon, statusRow, thumbnail);
                           return new ThumbnailRichMediaViewHolder(binding, format);
                        }
                     }
                  }
               }
            }
         }
      } else if (viewType == 200) {
         view = inflater.inflate(R.layout.rich_media_chat_message_row, parent, false);
         missingId = R.id.download_file;
         ImageView downloadFile = ViewBindings.findChildViewById(view, R.id.download_file);
         if (downloadFile != null) {
            missingId = R.id.download_progress;
            ProgressBar downloadProgress = ViewBindings.findChildViewById(view, R.id.download_progress);
            if (downloadProgress != null) {
               missingId = R.id.file_type_icon;
               ImageView fileTypeIcon = ViewBindings.findChildViewById(view, R.id.file_type_icon);
               if (fileTypeIcon != null) {
                  missingId = R.id.message_box;
                  LinearLayoutCompat messageBox = ViewBindings.findChildViewById(view, R.id.message_box);
                  if (messageBox != null) {
                     missingId = R.id.message_bubble_background;
                     ImageView bubbleBackground = ViewBindings.findChildViewById(view, R.id.message_bubble_background);
                     if (bubbleBackground != null) {
                        missingId = R.id.message_header;
                        View messageHeader = ViewBindings.findChildViewById(view, R.id.message_header);
                        if (messageHeader != null) {
                           ChatMessageHeaderBinding headerBinding = ChatMessageHeaderBinding.bind(messageHeader);
                           LinearLayoutCompat root = (LinearLayoutCompat) view;
                           missingId = R.id.metadata;
                           View metadata = ViewBindings.findChildViewById(view, R.id.metadata);
                           if (metadata != null) {
                              RichMediaMetadataBinding metadataBinding = RichMediaMetadataBinding.bind(metadata);
                              missingId = R.id.statusRow;
                              TextView statusRow = ViewBindings.findChildViewById(view, R.id.statusRow);
                              if (statusRow != null) {
                                 RichMediaChatMessageRowBinding binding = new RichMediaChatMessageRowBinding(root, downloadFile, downloadProgress, fileTypeIcon, messageBox, bubbleBackground, headerBinding, root, metadataBinding, statusRow);
                                 return new AvailableRichMediaViewHolder(binding, format);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } else if (viewType == 202) {
         view = inflater.inflate(R.layout.failed_rich_media_chat_message_row, parent, false);
         missingId = R.id.deleteButton;
         ImageButton deleteButton = ViewBindings.findChildViewById(view, R.id.deleteButton);
         if (deleteButton != null) {
            missingId = R.id.file_type_icon;
            ImageView fileTypeIcon = ViewBindings.findChildViewById(view, R.id.file_type_icon);
            if (fileTypeIcon != null) {
               missingId = R.id.messageBarrier;
               Barrier messageBarrier = ViewBindings.findChildViewById(view, R.id.messageBarrier);
               if (messageBarrier != null) {
                  missingId = R.id.message_box;
                  LinearLayoutCompat messageBox = ViewBindings.findChildViewById(view, R.id.message_box);
                  if (messageBox != null) {
                     missingId = R.id.message_bubble_background;
                     ImageView bubbleBackground = ViewBindings.findChildViewById(view, R.id.message_bubble_background);
                     if (bubbleBackground != null) {
                        missingId = R.id.message_header;
                        View messageHeader = ViewBindings.findChildViewById(view, R.id.message_header);
                        if (messageHeader != null) {
                           ChatMessageHeaderBinding headerBinding = ChatMessageHeaderBinding.bind(messageHeader);
                           // This layout's root is a ConstraintLayout, unlike the
                           // LinearLayoutCompat roots of the other layouts.
                           ConstraintLayout root = (ConstraintLayout) view;
                           missingId = R.id.metadata;
                           View metadata = ViewBindings.findChildViewById(view, R.id.metadata);
                           if (metadata != null) {
                              RichMediaMetadataBinding metadataBinding = RichMediaMetadataBinding.bind(metadata);
                              missingId = R.id.statusRow;
                              TextView statusRow = ViewBindings.findChildViewById(view, R.id.statusRow);
                              if (statusRow != null) {
                                 ChatMessageViewHolder holder = new FailedRichMediaViewHolder(root, format, statusRow, null, messageBox, bubbleBackground, metadataBinding, headerBinding, fileTypeIcon);
                                 // statusRow is assigned on the holder before the next two lines,
                                 // which read it through holder.statusRow.
                                 holder.statusRow = statusRow;
                                 // The delete button's handler is built from this holder with the
                                 // argument 1.
                                 deleteButton.setOnClickListener(new FailedMediaDeleteClickListener(holder, 1));
                                 // Tapping the status row runs a handler built from this holder
                                 // with the argument 1.
                                 holder.statusRow.setOnClickListener(new ResourceListFragment$$ExternalSyntheticLambda4(holder, 1));
                                 return holder;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } else if (viewType == 201) {
         view = inflater.inflate(R.layout.pending_rich_media_chat_message_row, parent, false);
         missingId = R.id.cancelButton;
         TextView cancelButton = ViewBindings.findChildViewById(view, R.id.cancelButton);
         if (cancelButton != null) {
            missingId = R.id.file_type_icon;
            ImageView fileTypeIcon = ViewBindings.findChildViewById(view, R.id.file_type_icon);
            if (fileTypeIcon != null) {
               missingId = R.id.message_box;
               LinearLayoutCompat messageBox = ViewBindings.findChildViewById(view, R.id.message_box);
               if (messageBox != null) {
                  missingId = R.id.message_bubble_background;
                  ImageView bubbleBackground = ViewBindings.findChildViewById(view, R.id.message_bubble_background);
                  if (bubbleBackground != null) {
                     missingId = R.id.message_header;
                     View messageHeader = ViewBindings.findChildViewById(view, R.id.message_header);
                     if (messageHeader != null) {
                        ChatMessageHeaderBinding headerBinding = ChatMessageHeaderBinding.bind(messageHeader);
                        LinearLayoutCompat root = (LinearLayoutCompat) view;
                        missingId = R.id.metadata;
                        View metadata = ViewBindings.findChildViewById(view, R.id.metadata);
                        if (metadata != null) {
                           RichMediaMetadataBinding metadataBinding = RichMediaMetadataBinding.bind(metadata);
                           missingId = R.id.metadata_and_progress;
                           LinearLayoutCompat metadataAndProgress = ViewBindings.findChildViewById(view, R.id.metadata_and_progress);
                           if (metadataAndProgress != null) {
                              missingId = R.id.progressBar;
                              ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progressBar);
                              if (progressBar != null) {
                                 missingId = R.id.statusRow;
                                 TextView statusRow = ViewBindings.findChildViewById(view, R.id.statusRow);
                                 if (statusRow != null) {
                                    PendingRichMediaChatMessageRowBinding binding = new PendingRichMediaChatMessageRowBinding(root, cancelButton, fileTypeIcon, messageBox, bubbleBackground, headerBinding, root, metadataBinding, progressBar, statusRow);
                                    return new PendingRichMediaViewHolder(binding, format);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } else if (viewType == 102) {
         view = inflater.inflate(R.layout.failed_text_chat_message_row, parent, false);
         missingId = R.id.deleteButton;
         ImageButton deleteButton = ViewBindings.findChildViewById(view, R.id.deleteButton);
         if (deleteButton != null) {
            missingId = R.id.message_box;
            LinearLayoutCompat messageBox = ViewBindings.findChildViewById(view, R.id.message_box);
            if (messageBox != null) {
               missingId = R.id.message_bubble;
               View messageBubble = ViewBindings.findChildViewById(view, R.id.message_bubble);
               if (messageBubble != null) {
                  TextMessageBubbleBinding bubbleBinding = TextMessageBubbleBinding.bind(messageBubble);
                  missingId = R.id.message_header;
                  View messageHeader = ViewBindings.findChildViewById(view, R.id.message_header);
                  if (messageHeader != null) {
                     ChatMessageHeaderBinding headerBinding = ChatMessageHeaderBinding.bind(messageHeader);
                     LinearLayoutCompat root = (LinearLayoutCompat) view;
                     missingId = R.id.statusRow;
                     TextView statusRow = ViewBindings.findChildViewById(view, R.id.statusRow);
                     if (statusRow != null) {
                        FailedTextChatMessageViewHolder failedTextHolder = new FailedTextChatMessageViewHolder(root, format, statusRow, root, messageBox, bubbleBinding, headerBinding);
                        ChatMessageViewHolder holder = failedTextHolder;
                        deleteButton.setOnClickListener(new DeleteLocalMessageClickListener(failedTextHolder));
                        // holder.statusRow is read without being set in this branch, so this
                        // relies on the holder's constructor storing the statusRow argument;
                        // otherwise this line throws.
                        holder.statusRow.setOnClickListener(new ResendMessageClickListener(failedTextHolder));
                        return holder;
                     }
                  }
               }
            }
         }
      } else {
         view = inflater.inflate(R.layout.text_chat_message_row, parent, false);
         missingId = R.id.message_box;
         LinearLayoutCompat messageBox = ViewBindings.findChildViewById(view, R.id.message_box);
         if (messageBox != null) {
            missingId = R.id.message_bubble;
            View messageBubble = ViewBindings.findChildViewById(view, R.id.message_bubble);
            if (messageBubble != null) {
               TextMessageBubbleBinding bubbleBinding = TextMessageBubbleBinding.bind(messageBubble);
               missingId = R.id.message_header;
               View messageHeader = ViewBindings.findChildViewById(view, R.id.message_header);
               if (messageHeader != null) {
                  ChatMessageHeaderBinding headerBinding = ChatMessageHeaderBinding.bind(messageHeader);
                  LinearLayoutCompat root = (LinearLayoutCompat) view;
                  missingId = R.id.statusRow;
                  TextView statusRow = ViewBindings.findChildViewById(view, R.id.statusRow);
                  if (statusRow != null) {
                     // Here the holder receives the shared format with separate views, and no
                     // click handlers are attached.
                     return new AvailableTextChatMessageViewHolder(root, format, statusRow, root, messageBox, bubbleBinding, headerBinding);
                  }
               }
            }
         }
      }

      // getResourceName returns the full package:type/entry name of the id, so the message names
      // the exact child that was missing.
      String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
      throw new NullPointerException(message);
   }
}
