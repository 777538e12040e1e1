/*
 * Builds a debug settings page entirely in code. A top bar with a back button and an enable switch
 * sits above a list that fills the remaining height. The presenter is created in onAttach and
 * supplies the switch state, the list adapter and the save step. Views are created in onCreateView
 * and wired in onViewCreated, so listeners never touch unset lateinit fields. Leaving the page
 * triggers a save in onPause.
 */
package com.lantetix.rf.pages.debugsets

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.R

class DebugFragment : Fragment(), DebugContract.ViewCtrl {

    private lateinit var presenter: DebugContract.Presenter
    private lateinit var backBtn:AppCompatImageButton
    private lateinit var enableBtn: SwitchCompat
    private lateinit var recycler: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws.
        presenter = DebugPresenter(context as AppCompatActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val topView = FrameLayout(inflater.context).apply self@{
            // The bar is 56 dp tall, converted by dp2px. At density 2.0 that gives 112 px.
            layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(56)
            ).apply {
                marginStart = 8
                topMargin = 8
                marginEnd = 8
                bottomMargin = 4
            }
            backBtn = AppCompatImageButton(inflater.context).apply {
                setImageResource(R.drawable.ic_arrow_back_black)
                setColorFilter(Color.BLACK)
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The back button sits vertically centred at the start edge, and the switch
                    // mirrors it at the end edge.
                    gravity = Gravity.CENTER_VERTICAL or Gravity.START
                }
            }
            enableBtn = SwitchCompat(inflater.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_VERTICAL or Gravity.END
                }
            }
            addView(backBtn)
            addView(enableBtn)
        }
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            isNestedScrollingEnabled = false
            layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // Weight 1 inside the vertical LinearLayoutCompat gives the list all the height
                // left below the top bar.
                weight = 1F
                marginStart = 8
                topMargin = 4
                marginEnd = 8
                bottomMargin = 8
            }
        }.let { recycler = it }
        return LinearLayoutCompat(inflater.context).apply {
            orientation = LinearLayoutCompat.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(topView)
            addView(recycler)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backBtn.setOnClickListener {
            // Back is handed to the host activity. If the fragment is detached, activity is null
            // and nothing happens.
            activity?.onBackPressed()
        }
        // The starting state is set before the listener exists, so this first assignment does not
        // call setDebugEnabled.
        enableBtn.isChecked = presenter.isDebugEnabled()
        enableBtn.setOnCheckedChangeListener { _, isChecked ->
            presenter.setDebugEnabled(isChecked).let {
                // setDebugEnabled returns the state actually applied. When it differs from the
                // request, the switch is reset, which fires this listener once more with that
                // value.
                if (it != isChecked) enableBtn.isChecked = it
            }
        }
        recycler.adapter = presenter.getAdapter()
    }

    override fun onPause() {
        // Saving before super.onPause stores the debug settings whenever the page leaves the
        // foreground, not only when back is pressed.
        presenter.saveDebug()
        super.onPause()
    }

    private fun dp2px(dp: Int): Int {
        // Multiplies by screen density and truncates toward zero. Without a context the density
        // falls back to 0, so every size becomes 0 px.
        return (dp * (context?.resources?.displayMetrics?.density ?: 0F)).toInt()
    }
}
