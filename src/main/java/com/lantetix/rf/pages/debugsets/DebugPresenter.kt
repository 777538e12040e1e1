/*
 * Backs the debug settings list: the presenter hands saving and the debug switch to the
 * interactor, and exposes one adapter that reads the interactor's item list on every call. Each
 * holder is one vertical layout built in code with every control added once, and bind only toggles
 * their visibility and rewires listeners for the entry. Reads run on the io scheduler and land on
 * the main thread. Every subscription a row starts goes into that holder's CompositeDisposable,
 * which is cleared on rebind and on recycle so results from an earlier entry never reach the row.
 */
package com.lantetix.rf.pages.debugsets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.services.providers.RFLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Lists the interactor's debug entries, one row each: header, detail, the current value as its
 * label, and a control by type (a switch for BOOLEAN, a slider up to initValue for NUMERIC and
 * SELECTION, a button named initValue for BUTTON). A long press on a row puts its default back.
 */
class DebugPresenter(activity: AppCompatActivity, private val viewCtrl: DebugContract.ViewCtrl) : DebugContract.Presenter {

    private val interactor: DebugContract.Interactor = DebugInteractor(activity)
    /**
     * The one adapter instance returned by getAdapter, so the notify in setDebugEnabled reaches
     * the list on screen.
     */
    private val adapter = ConfigAdapter()

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = adapter

    override fun saveDebug() = interactor.saveDebug()

    override fun isDebugEnabled() = interactor.isDebugEnabled()

    /**
     * The list holds entries only while debug is on, so it is redrawn with the state applied.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setDebugEnabled(isEnabled: Boolean): Boolean =
        interactor.setDebugEnabled(isEnabled).also { adapter.notifyDataSetChanged() }

    private inner class ConfigAdapter : RecyclerView.Adapter<ConfigHolder>() {
        /**
         * No copy of the items is kept; count, type and binding all read the interactor, so any
         * change to its list needs a notify.
         */
        override fun getItemCount() = interactor.getItems().size

        override fun getItemViewType(position: Int) = interactor.getItems()[position].type.code

        /**
         * viewType is not used here: every row gets the same holder, and the type code only keeps
         * holders from being shared across types.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ConfigHolder(parent.context)

        /**
         * The cast lets a row pass Boolean, Int or Unit from its control to the entry's setter and
         * labeler.
         */
        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: ConfigHolder, position: Int) =
            holder.bind(interactor.getItems()[position] as DebugContract.Config<Any>)

        /**
         * clear, unlike dispose, leaves the container usable for the next bind.
         */
        override fun onViewRecycled(holder: ConfigHolder) = holder.disposables.clear()
    }

    private class ConfigHolder private constructor(private val root: LinearLayoutCompat) : RecyclerView.ViewHolder(root) {
        constructor(context: Context) : this(LinearLayoutCompat(context))

        val disposables = CompositeDisposable()
        private val header = AppCompatTextView(root.context).apply { setTypeface(typeface, Typeface.BOLD) }
        private val detail = AppCompatTextView(root.context)
        private val label = AppCompatTextView(root.context)
        private val switch = SwitchCompat(root.context)
        private val seekBar = SeekBar(root.context)
        private val button = AppCompatButton(root.context)
        /**
         * The switch listener is set once in init and calls whatever handler the current bind
         * installed; null makes toggles do nothing.
         */
        private var onSwitch: ((Boolean) -> Unit)? = null

        init {
            // 8dp in pixels, e.g. density 2.0 gives 16.
            val padding = (8 * root.context.resources.displayMetrics.density).toInt()
            root.orientation = LinearLayoutCompat.VERTICAL
            root.setPadding(padding, padding, padding, padding)
            root.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            header.setTextColor(Color.BLACK)
            detail.setTextColor(Color.DKGRAY)
            label.setTextColor(Color.DKGRAY)
            listOf(header, detail, label, switch, seekBar, button).forEach { root.addView(it) }
            switch.setOnCheckedChangeListener { _, isChecked -> onSwitch?.invoke(isChecked) }
        }

        fun bind(config: DebugContract.Config<Any>) {
            disposables.clear()
            header.text = config.header
            detail.text = config.detail
            // Listeners from the previous entry are dropped before show sets the controls, so its
            // progress or check state never reaches the old entry's setter.
            label.text = ""
            onSwitch = null
            seekBar.setOnSeekBarChangeListener(null)
            switch.visibility = if (config.type == DebugContract.ConfigType.BOOLEAN) View.VISIBLE else View.GONE
            button.visibility = if (config.type == DebugContract.ConfigType.BUTTON) View.VISIBLE else View.GONE
            seekBar.visibility = if (config.type == DebugContract.ConfigType.NUMERIC ||
                config.type == DebugContract.ConfigType.SELECTION) View.VISIBLE else View.GONE

            when (config.type) {
                DebugContract.ConfigType.BOOLEAN -> {
                    onSwitch = { isChecked ->
                        label.text = config.getLabel(isChecked)
                        set(config, isChecked)
                    }
                }
                DebugContract.ConfigType.NUMERIC, DebugContract.ConfigType.SELECTION -> {
                    // A non-numeric initValue gives a 0..100 slider; e.g. "4" gives five steps, 0
                    // to 4.
                    seekBar.max = config.initValue.toIntOrNull() ?: 100
                    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // Runs for programmatic changes too, so the progress that show sets
                            // updates the label without storing anything.
                            label.text = config.getLabel(progress)
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {}

                        // The value is stored once the slider is let go.
                        override fun onStopTrackingTouch(seekBar: SeekBar) = set(config, seekBar.progress)
                    })
                }
                DebugContract.ConfigType.BUTTON -> {
                    button.text = config.initValue
                    button.setOnClickListener { set(config, Unit) }
                }
            }
            // Resets to the default, then rereads the value so the control shows it; returning
            // true consumes the press.
            root.setOnLongClickListener {
                config.getAction()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ show(config) }, { report(config, it) })
                    .let { disposables.add(it) }
                true
            }
            show(config)
        }

        /**
         * Reads the entry's value into its control and label; an entry with no readable value
         * keeps an empty label.
         */
        private fun show(config: DebugContract.Config<Any>) {
            // The getter is subscribed on io and its value applied on the main thread.
            config.getter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ value ->
                    when (value) {
                        is Boolean -> {
                            // Showing the stored value does not store it again.
                            val listener = onSwitch
                            // The switch listener still fires, but finds no handler, so the shown
                            // value is not written back.
                            onSwitch = null
                            switch.isChecked = value
                            onSwitch = listener
                        }
                        is Int -> seekBar.progress = value
                    }
                    // A value that is neither Boolean nor Int changes only the label.
                    label.text = config.getLabel(value)
                }, { RFLog.d("DebugPresenter", "${config.header}: ${it.message}") })
                .let { disposables.add(it) }
        }

        private fun set(config: DebugContract.Config<Any>, value: Any) {
            // Only failures matter here: they are logged and shown as a toast.
            config.setter(value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { report(config, it) })
                .let { disposables.add(it) }
        }

        private fun report(config: DebugContract.Config<Any>, error: Throwable) {
            RFLog.e("DebugPresenter", config.header, error)
            // Falls back to the header when the error has no message.
            Toast.makeText(root.context, error.message ?: config.header, Toast.LENGTH_SHORT).show()
        }
    }
}
