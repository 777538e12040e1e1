/*
 * Shows a list of Visual views with an optional top-left button, an optional complete button and
 * an optional auto-advance timer. Callers configure it through chainable setters, which store
 * values in fields and call a matching render method. The list and button render methods do
 * nothing until onViewCreated sets isViewAccessible, and onViewCreated then replays the stored
 * state. The timer starts from onResume or setTimeout. nextStep runs from the complete button,
 * from a tap on the root when no button text is set, or when the timer fires.
 */
package com.lantetix.rf.pages.display

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentDisplayBinding
import com.lantetix.rf.entities.internal.ResPackage

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class DisplayFragment : RFFragment(),
        DisplayContract.ViewCtrl
{

    companion object {
        private const val TAG = "DisplayFragment"

        fun newInstance() = DisplayFragment()
    }

    private lateinit var binding: FragmentDisplayBinding
    private lateinit var presenter: DisplayContract.Presenter

    // True only between onViewCreated and onDestroyView, so setters called outside that window
    // just store their values.
    private var isViewAccessible = false
    private val visuals = mutableListOf<DisplayContract.Visual<out View>>()
    private var topLeftBtnText: String? = null
    private var topLeftBtnListener: View.OnClickListener? = null
    private var completeBtnText: String? = null
    // requireActivity() is evaluated only when the lambda runs, so the fragment must be attached
    // at that moment.
    private var nextStep: () -> Unit = { (requireActivity() as RFActivity).router.pop() }
    private var bgDay: Drawable? = null
    private var bgNight: Drawable? = null
    // Seconds before nextStep runs automatically; zero or a negative value starts no timer.
    private var completeTimeout = 0L
    // Non-null while a timer is pending; renderTimeout returns early when it is set, so only one
    // timer runs at a time.
    private var completeTimeoutDisposable: Disposable? = null

    fun setVisuals(vararg visual: DisplayContract.Visual<out View>) = setVisuals(visual.toList())

    // Replaces the stored visuals instead of appending, then hands them to the presenter if the
    // view exists.
    fun setVisuals(visuals: Iterable<DisplayContract.Visual<out View>>) = apply {

        this.visuals.clear()
        this.visuals += visuals

        renderRecycler()
    }



    // colorNight defaults to colorDay, so one colour covers both themes; null leaves that theme's
    // drawable empty, and onThemeChange then falls back to the resource package colour.
    fun setBackgroundColor(@ColorInt colorDay: Int?, @ColorInt colorNight: Int? = colorDay): DisplayFragment {
        bgDay = colorDay?.let { ColorDrawable(it) }
        bgNight = colorNight?.let { ColorDrawable(it) }
        renderBackground()
        return this
    }

    fun setBackground(drawableDay: Drawable?, drawableNight: Drawable? = drawableDay): DisplayFragment {
        bgDay = drawableDay
        bgNight = drawableNight
        renderBackground()
        return this
    }

    // If a timer is already pending, the new value is only used after the next pause and resume.
    fun setTimeout(timeoutInSec: Long): DisplayFragment {
        completeTimeout = timeoutInSec
        renderTimeout()
        return this
    }

    // Null restores the router-pop default. Click listeners and the timer read this field when
    // they fire, but the presenter keeps the value it got in its last update.
    fun setNextStep(function: (() -> Unit)?): DisplayFragment {
        nextStep = function ?: { (requireActivity() as RFActivity).router.pop() }
        return this
    }

    fun setCompleteBtn(text: String?) = apply {
        completeBtnText = text
        renderCompleteBtn()
    }

    fun setTopLeftBtn(text: String?, listener: View.OnClickListener?) = apply {
        topLeftBtnText = text
        topLeftBtnListener = listener
        renderTopLeftBtn()
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = FragmentDisplayBinding.inflate(inflater, container, false)
        presenter = ViewModelProvider(this).get(DisplayPresenter::class.java)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        isViewAccessible = true

        // The adapter is attached before renderRecycler, so the presenter's update lands in a list
        // that is already bound.
        binding.fragDisplayRecycler.adapter = presenter.adapter
        binding.fragDisplayRecycler.layoutManager = LinearLayoutManager(requireContext())

        renderRecycler()
        renderTopLeftBtn()
        renderCompleteBtn()
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // The complete button gets its themed background only if it is visible when this runs.
        binding.root.background = (if (inDayTime) bgDay else bgNight) ?: ColorDrawable(resPack.colorBackground.primary)
        binding.fragDisplayBtnTopLeft.setTextColor(resPack.colorBtnText.secondary)
        binding.fragDisplayCompleteBtn.setTextColor(resPack.colorBtnText.primary)
        if(binding.fragDisplayCompleteBtn.visibility == View.VISIBLE)
            binding.fragDisplayCompleteBtn.background = resPack.drawableBtn.primary
    }


    override fun onResume() {
        super.onResume()
        // onPause discards the pending timer, so each resume starts a full countdown again.
        renderTimeout()
    }

    override fun onPause() {
        if(completeTimeoutDisposable?.isDisposed == false) completeTimeoutDisposable?.dispose()
        // Clearing the field lets the next renderTimeout start a new timer.
        completeTimeoutDisposable = null
        // Pause the parent
        super.onPause()
    }

    override fun onDestroyView() {
        isViewAccessible = false
        super.onDestroyView()
    }


    private fun renderBackground() { }


    private fun renderRecycler() {
        if(!isViewAccessible) return
        if(visuals.isNotEmpty()) presenter.update(visuals, nextStep)
    }

    private fun renderTopLeftBtn() {
        if(!isViewAccessible) return
        // Null or blank text leaves the button's visibility unchanged. The listener reads
        // topLeftBtnListener at click time, so a null listener makes taps do nothing.
        if(topLeftBtnText?.isNotBlank() == true) {
            binding.fragDisplayBtnTopLeft.visibility = View.VISIBLE
            binding.fragDisplayBtnTopLeft.text = topLeftBtnText
        }
        binding.fragDisplayBtnTopLeft.setOnClickListener { view -> topLeftBtnListener?.onClick(view) }
    }

    private fun renderCompleteBtn() {
        if(!isViewAccessible) return
        // Example: setCompleteBtn("") hides the button and turns the whole root into a tap target
        // for nextStep; non-blank text makes only the button advance.
        if(completeBtnText?.isNotBlank() == true) {
            binding.fragDisplayCompleteBtn.text = completeBtnText
            binding.fragDisplayCompleteBtn.visibility = View.VISIBLE
            binding.fragDisplayCompleteBtn.setOnClickListener { nextStep() }
            binding.root.setOnClickListener(null)
            binding.root.isClickable = false
        } else {
            binding.fragDisplayCompleteBtn.visibility = View.GONE
            binding.root.setOnClickListener { nextStep() }
        }
    }

    // Synchronized so two callers cannot both pass the null check and start two timers.
    @Synchronized
    private fun renderTimeout() {
        if(completeTimeoutDisposable != null) return
        if(completeTimeout > 0L) {
            // Example: with completeTimeout = 5, the timer emits once after 5 s. nextStep runs on
            // the main thread in the completion callback, and errors are only logged.
            completeTimeoutDisposable = Observable
                    .timer(completeTimeout, TimeUnit.SECONDS, Schedulers.computation()).subscribeOn(Schedulers.computation()).observeOn(
                            AndroidSchedulers.mainThread()).subscribe({}, { err -> RFLog.e(TAG, err) }
                    ) { nextStep() }
        }
    }
}
