/*
 * Shows the tip list handed over through the static sRequest and reports completion to that
 * request's listener. TipSheetRequest.launch must set sRequest before this activity starts, and
 * the presenter then serves as the list adapter. Both the Done button and Back report true and
 * clear sRequest, so a later launch starts fresh.
 */
package com.lantetix.core.tipsheet

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.databinding.ActivityRfTipsheetBinding
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant

internal class TipSheetActivity : AppCompatActivity(), TipSheetContract.ViewCtrl {

    private lateinit var binding: ActivityRfTipsheetBinding

    private lateinit var presenter: TipSheetContract.Presenter

    companion object {
        internal var sRequest: TipSheetRequest? = null
        private const val TAG = "TipSheetActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no pending request, for example after the process was recreated, the activity
        // closes without calling any listener.
        val request = sRequest ?: return finish()
        presenter = TipSheetPresenter(this, request)

        binding = ActivityRfTipsheetBinding.inflate(layoutInflater)
        binding.actTipsheetRecycler.adapter = presenter.getAdapter()
        binding.actTipsheetTitle.text = RFConstant.LANG.getText("tipsheet_title")
        binding.actTipsheetDone.text = RFConstant.LANG.getText("tipsheet_done_button")
        binding.actTipsheetDone.setOnClickListener {
            sRequest?.listener?.onResult(true)
            sRequest = null
            finish()
        }

        updateColor()

        setContentView(binding.root)
    }

    /**
     * Runs only for configuration changes the activity handles itself. It recolors the screen and
     * rebinds every cell so each one picks up the new day or night colors.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateColor()
        binding.actTipsheetRecycler.adapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        sRequest?.listener?.onResult(true)
        sRequest = null
        super.onBackPressed()
    }

    private fun updateColor() {
        val uiPackage = UIProvider.getUIPackage(this)
        binding.root.setBackgroundColor(uiPackage.colorBackground.secondary)
        binding.actTipsheetTitle.setTextColor(uiPackage.colorText.primary)
        binding.actTipsheetDone.setTextColor(uiPackage.colorBackground.primary)
    }

}
