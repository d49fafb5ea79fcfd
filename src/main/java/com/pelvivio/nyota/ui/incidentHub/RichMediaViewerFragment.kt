/*
 * Shows one file from the fragment arguments, either as a video that plays with media controls or
 * as an image. The mime type picks the branch and makes that view visible; the other view keeps
 * the visibility the layout gives it.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.pelvivio.nyota.databinding.FragmentRichMediaViewerBinding

/**
 * Shows a downloaded image or video full screen. IncidentHubFragment passes the file as "fileUri"
 * and its type as "mimeType"; a video starts playing at once.
 */
class RichMediaViewerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRichMediaViewerBinding.inflate(inflater, container, false)
        val arguments = requireArguments()
        val uri = BundleCompat.getParcelable(arguments, "fileUri", Uri::class.java)
        // A missing mime type becomes an empty string, so the file is shown as an image.
        val mimeType = arguments.getString("mimeType") ?: ""
        if (mimeType.startsWith("video")) {
            binding.video.visibility = View.VISIBLE
            val controller = MediaController(requireContext())
            // Anchoring to the video view places the controller's play and seek controls over the
            // video.
            controller.setAnchorView(binding.video)
            binding.video.setMediaController(controller)
            binding.video.setVideoURI(uri)
            binding.video.start()
        } else {
            binding.image.visibility = View.VISIBLE
            binding.image.setImageURI(uri)
        }
        return binding.root
    }
}
