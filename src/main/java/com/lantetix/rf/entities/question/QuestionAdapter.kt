/*
 * Shows each question as a row with yes/no radio buttons and records the chosen answers in
 * answers, keyed by list position. bind restores the stored choice into a possibly recycled row,
 * then reattaches a listener that writes new choices back to the map.
 * allRadioGroupsHaveAtLeastOneSelected checks that map for completeness, and getSelectedOptions
 * converts it into a map keyed by question id.
 */
package com.lantetix.rf.entities.question

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R

class QuestionAdapter(private val questions: List<Question>) : RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>() {

    /**
     * Keys are adapter positions, not question ids. A value of "" means the group ended up with no
     * selection.
     */
    val answers: MutableMap<Int, String> = mutableMapOf()

    inner class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val questionText: TextView = itemView.findViewById(R.id.questionText)
        private val radioGroup: RadioGroup = itemView.findViewById(R.id.radioGroup)
        private val radioButtonYes: RadioButton = itemView.findViewById(R.id.radioButtonYes)
        private val radioButtonNo: RadioButton = itemView.findViewById(R.id.radioButtonNo)

        fun bind(question: Question) {
            questionText.text = question.text
            // Detach the listener while the stored answer for this position is restored.
            radioGroup.setOnCheckedChangeListener(null)
            // Because rows are recycled, the restore must read the answer for the position being
            // bound now, not the one the holder showed before.
            val savedAnswer = answers[adapterPosition]
            when {
                savedAnswer.isNullOrEmpty() -> radioGroup.clearCheck()
                // The stored answer is the localized text, so matching it back to a button depends
                // on the same lookup giving the same string.
                savedAnswer == RFConstant.LANG.getText("entry_audit_fail_answer_yes") -> radioGroup.check(R.id.radioButtonYes)
                savedAnswer == RFConstant.LANG.getText("entry_audit_fail_answer_no") -> radioGroup.check(R.id.radioButtonNo)
                else -> radioGroup.clearCheck()
            }
            // Attached only after restoring, so the check and clearCheck calls above do not write
            // into answers.
            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                val selectedAnswer = when (checkedId) {
                    R.id.radioButtonYes -> RFConstant.LANG.getText("entry_audit_fail_answer_yes")
                    R.id.radioButtonNo -> RFConstant.LANG.getText("entry_audit_fail_answer_no")
                    else -> ""
                }
                answers[adapterPosition] = selectedAnswer
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_question, parent, false)
        return QuestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        holder.bind(questions[position])
    }

    override fun getItemCount(): Int = questions.size

    fun allRadioGroupsHaveAtLeastOneSelected(): Boolean {
        // Count plus non-empty values. For example, with 3 questions and answers {0: yes, 1: no},
        // the sizes are 2 and 3, so the result is false.
        return answers.size == questions.size && answers.values.all { it.isNotEmpty() }
    }

    // Every question id is present; unanswered questions map to null.
    fun getSelectedOptions(): Map<String, String?> {
        val selectedOptions = mutableMapOf<String, String?>()
        // If two questions share an id, the later one's answer overwrites the earlier one.
        questions.forEachIndexed { index, question ->
            selectedOptions[question.questionId] = answers[index]
        }
        return selectedOptions
    }
}
