/*
 * Shows a received text payload under a fixed title. setData pulls the text from an intent,
 * onViewCreated displays it, and onSaveInstanceState stores it. This lets a recreated fragment
 * show the same text. A FrontierPresenter is created whenever the fragment attaches.
 */
package com.lantetix.rf.pages.entry.frontier

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentFrontierBinding
import com.lantetix.rf.entities.internal.ResPackage

class FrontierFragment : RFFragment(), FrontierContract.ViewCtrl {
    /**
     * Set by setData, or restored from the saved instance state when the fragment is recreated.
     */
    private lateinit var raw: String
    private lateinit var binding: FragmentFrontierBinding
    private var presenter: FrontierContract.Presenter? = null


    /**
     * Used as required before onCreateView()
     * */
    fun setData(data: Intent?): FrontierFragment {
        /* get raw data */
        raw =
            data?.getStringExtra("fcm")?: if (data?.type?.contains("text") == true) data.getStringExtra(Intent.EXTRA_TEXT)?: ""
            else "Data type not match"
        // The "fcm" extra wins if present. Otherwise, a MIME type containing "text" gives
        // EXTRA_TEXT, or an empty string if that extra is missing. Any other case, a null intent
        // included, gives the fixed mismatch message.
        RFLog.d("received", raw)
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity, or this cast throws.
        presenter = FrontierPresenter(context as RFActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFrontierBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A value from setData takes priority over saved state. With neither, the content is
        // empty.
        if (!::raw.isInitialized) raw = savedInstanceState?.getString("raw") ?: ""
        binding.apply {
            fragFrontierTitle.text = "Data Received"
            fragFrontierContent.text = raw
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The guard avoids an UninitializedPropertyAccessException when saving before raw was ever
        // set.
        if (::raw.isInitialized) outState.putString("raw", raw)
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) { }
}
