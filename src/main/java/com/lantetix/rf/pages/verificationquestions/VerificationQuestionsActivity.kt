package com.lantetix.rf.pages.verificationquestions

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.databinding.ActivityVerificationQuestionsBinding
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.entities.question.Question
import com.lantetix.rf.entities.question.QuestionAdapter
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Opened when starting a trip fails its entry audit (failure "101"). It shows the region config's
 * entry audit fail questions, sends the answers once every question has one, keeps the returned
 * answer id and status for the next trip creation, and goes back to MainActivity with the
 * "startTrip" extra, so the trip starts again with the saved capture result.
 */
class VerificationQuestionsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityVerificationQuestionsBinding
    private lateinit var adapter: QuestionAdapter
    private var disposable: Disposable? = null

    companion object {
        private const val TAG = "VerificationQuestionsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerificationQuestionsBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        val entryAuditFailQuestions = RFConstant.entryAuditFailQuestions ?: arrayListOf()
        adapter = QuestionAdapter(entryAuditFailQuestions.map {
            Question(RFConstant.LANG.getText(it.langId ?: ""), it.questionId ?: "", it.langId ?: "")
        })
        binding.root.findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        binding.btnSubmit.text = RFConstant.LANG.getText("sdk_request_credit_submit_btn")
        binding.btnSubmit.setOnClickListener { submit(entryAuditFailQuestions) }
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun submit(entryAuditFailQuestions: List<RFRegionConfigHttp.EntryAuditFailQuestions>) {
        if (!adapter.allRadioGroupsHaveAtLeastOneSelected()) {
            Toast.makeText(this, RFConstant.LANG.getText("verification_questions_activity_ans_all"), Toast.LENGTH_LONG).show()
            return
        }
        // The adapter keeps the shown yes/no text of each answer; the option sent is the question's
        // option with that text.
        val selectedOptions = adapter.getSelectedOptions()
        val entryAuditFailAnswers = ArrayList(entryAuditFailQuestions.map { question ->
            val option = question.options.firstOrNull {
                RFConstant.LANG.getText(it.langId ?: "") == selectedOptions[question.questionId ?: ""]
            }
            TripHttp.EntryAuditFailAnswers(question.questionId, question.langId,
                arrayListOf(TripHttp.Options(option?.langId, option?.optionId)))
        })
        binding.btnSubmit.isEnabled = false
        disposable = RFHttpsProvider.get()
            .saveEntryAuditFailAnswers(RFUserProvider.currentUser().userId, entryAuditFailAnswers, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                RFConstant.entryAuditFailAnswerId = response.answerId
                RFConstant.entryAuditFailAnswerStatus = response.status
                // MainActivity is below this page: it gets the intent in onNewIntent and this page
                // is closed.
                startActivity(Intent(this, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("startTrip", "abc"))
            }, { e ->
                RFLog.e(TAG, "::saveEntryAuditFailAnswers", e)
                binding.btnSubmit.isEnabled = true
            })
    }
}
