package com.lantetix.core.congrats

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.databinding.ActivityCongratsBinding
import com.lantetix.core.utils.RFConstant

/**
 * The congratulations screen shown once the trips of a promotion are completed; Done closes it.
 * It shows the same texts as the app's own congrats page.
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
        setContentView(binding.root)
    }
}
