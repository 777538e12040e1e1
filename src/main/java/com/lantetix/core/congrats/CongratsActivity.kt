package com.lantetix.core.congrats

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.databinding.ActivityCongratsBinding
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant

/**
 * Congratulation screen the core opens once enough trips are completed; Done closes it.
 */
class CongratsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCongratsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCongratsBinding.inflate(layoutInflater)
        binding.tvTitle.text = RFConstant.LANG.getText("frag_congrats_title")
        binding.tvSubtitle.text = RFConstant.LANG.getText("frag_congrats_subtitle")
        binding.tvDescription.text = RFConstant.LANG.getText("frag_congrats_description")
        binding.btnDone.text = RFConstant.LANG.getText("frag_congrats_done_button")
        binding.btnDone.setOnClickListener { finish() }

        val uiPackage = UIProvider.getUIPackage(this)
        binding.rlLayout.setBackgroundColor(uiPackage.colorBackground.primary)
        binding.tvTitle.setTextColor(uiPackage.colorText.primary)
        binding.tvSubtitle.setTextColor(uiPackage.colorText.primary)
        binding.tvDescription.setTextColor(uiPackage.colorText.primary)

        setContentView(binding.root)
    }
}
