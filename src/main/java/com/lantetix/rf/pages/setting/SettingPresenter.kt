/*
 * Drives a settings screen in which the presenter is itself the RecyclerView adapter. It reads a
 * lazily built list of setting items from a SettingInteractor and creates one holder per item,
 * chosen by the item's type ordinal. Each holder colors its row from the region resource pack.
 * Switch, context and selection rows call the item's setter, which returns an Rx stream whose
 * result or error updates the row. Switch and selection subscriptions collect in gcDisposable,
 * which onDestroy clears before tearing down the interactor, while bucket rows push a nested
 * SettingFragment carrying their own configs.
 */
package com.lantetix.rf.pages.setting

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelCategoryBinding
import com.lantetix.rf.databinding.CellLabelIconBinding
import com.lantetix.rf.databinding.CellLabelParentRowBinding
import com.lantetix.rf.databinding.CellLabelSelectionBinding
import com.lantetix.rf.databinding.CellLabelSwitchBinding
import com.lantetix.rf.databinding.CellLabelTextInformBinding
import com.lantetix.rf.entities.internal.RFSettingItem
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.wrap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SettingPresenter(private val activity: RFActivity, private val viewCtrl: SettingContract.ViewCtrl, configs: RFSettingItem<*>?) : RFRecyclerAdapter(), SettingContract.Presenter{

	//MARK: variable
	private val interactor: SettingContract.Interactor = SettingInteractor(activity, configs)
	/**
	 * Fetched from the interactor on first access, normally the first getItemCount call, and the
	 * same list reference is used for every later position lookup.
	 */
	private val settings by lazy { interactor.getDisplayable() }
	/**
	 * Shared by the switch and selection rows so their pending setter streams outlive a recycled
	 * holder but still end with the screen.
	 */
	internal val gcDisposable = CompositeDisposable()

	//MARK: life cycle
	override fun onDestroy() {
		// clear disposes the pending subscriptions but leaves the container usable, unlike
		// dispose.
		gcDisposable.clear()
		interactor.onDestroy()
	}
	override fun pop() {
		activity.router.pop()
	}

	//MARK: RFRecyclerAdapter
	override fun getRecyclerAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder?> {
		return this
	}
	override fun getItemCount(): Int {
		return settings.size
	}
	override fun getItemViewType(position: Int): Int {
		// The enum ordinal doubles as the view type, and onCreateViewHolder maps it back through
		// values(), so both sides stay consistent as long as they use the same enum.
		return settings[position].type.ordinal
	}
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
		// getOrNull sends an unknown view type to an empty holder instead of throwing an index
		// error.
		return when(RFSettingItem.Type.values().getOrNull(viewType)) {
			RFSettingItem.Type.BUCKET-> BucketHolder(parent)
			RFSettingItem.Type.CATEGORY-> CategoryHolder(parent)
			RFSettingItem.Type.CONTEXT-> ContextHolder(parent)
			RFSettingItem.Type.SWITCH-> SwitchHolder(parent)
			RFSettingItem.Type.SELECTION-> SelectionHolder(parent)
			RFSettingItem.Type.DESCRIPTION-> DescriptionHolder(parent)
			null-> RFRecyclerHolder.Empty(parent)
		}
	}
	private inner class BucketHolder(rootView: ViewGroup) : RFRecyclerHolder(rootView, R.layout.cell_label_icon){
		private val binding = CellLabelIconBinding.bind(itemView)
		override fun onBind(position: Int, inDayTheme: Boolean) {
			val configs = settings[position]
			val resPack = RFRegionProvider.getResPack(itemView.context)
			binding.cellLabelIconText.text = configs.label
			// Unlike the other rows, the text color comes from resHolder, with colorText or
			// colorTextDark picked by inDayTheme.
			binding.cellLabelIconText.setTextColor((if(inDayTheme) resHolder.colorText else resHolder.colorTextDark).primary)
			binding.cellLabelIconImg.setColorFilter(resPack.colorIcon.primary)
			binding.cellLabelIconImg.setImageResource(R.drawable.ic_navigate_right)
			binding.root.setBackgroundColor(resPack.colorBackground.primary)
			// The clicked row's configs go to the new fragment, so the pushed screen lists this
			// bucket's nested items, with the router sliding it in from the right.
			binding.root.setOnClickListener {
				(it.context as RFActivity).router.push(SettingFragment().setConfigs(configs), RFRouterHolder.Animation.RIGHT_SLIDE)
			}
		}
	}
	private inner class CategoryHolder(rootView: ViewGroup) : RFRecyclerHolder(rootView, R.layout.cell_label_category){
		private val binding = CellLabelCategoryBinding.bind(itemView)
		private var disposable: Disposable? = null
		override fun onBind(position: Int, inDayTheme: Boolean) {
			val configs = settings[position]
			val resPack = RFRegionProvider.getResPack(itemView.context)
			binding.root.setBackgroundColor(resPack.colorBackground.primary)
			binding.cellLabelCategoryLabel.text = configs.label
			binding.cellLabelCategoryLabel.setTextColor(resPack.colorText.primary)
			binding.cellLabelCategoryBlTop.setBackgroundColor(resPack.colorBackground.secondary)
		}
		override fun onRecycle(){
			if(disposable?.isDisposed == false)
				disposable?.dispose()
		}
	}
	internal inner class ContextHolder(rootView: ViewGroup) : RFRecyclerHolder(rootView, R.layout.cell_central_string){
		private val binding = CellCentralStringBinding.bind(itemView)
		private var disposable: Disposable? = null
		override fun onBind(position: Int, inDayTheme: Boolean) {
			val resPack = RFRegionProvider.getResPack(itemView.context)
			// The setter of a context row takes a Context, so the item is cast accordingly and
			// called with the clicked view's context.
			@Suppress("UNCHECKED_CAST")
			val configs = settings[position] as RFSettingItem<Context>
			binding.cellCenterStringText.text = configs.label
			binding.cellCenterStringText.setTextColor(resPack.colorText.primary)
			binding.root.setBackgroundColor(resPack.colorBackground.primary)
			binding.root.setOnClickListener{
				// Each click replaces the stored disposable. Success is ignored and errors are
				// only logged.
				disposable = configs.setter.invoke(it.context)
					.subscribeOn(AndroidSchedulers.mainThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe({}, { e-> RFLog.e(javaClass.simpleName, e)})
			}
		}
		/**
		 * Disposing on recycle stops a stream started by this row's earlier binding from running
		 * on after the view is reused.
		 */
		override fun onRecycle(){
			if(disposable?.isDisposed == false)
				disposable?.dispose()
		}
	}
	private inner class DescriptionHolder(rootView: ViewGroup) : RFRecyclerHolder(rootView, R.layout.cell_label_text_inform){
		private val binding = CellLabelTextInformBinding.bind(itemView)
		private var disposable: Disposable? = null
		override fun onBind(position: Int, inDayTheme: Boolean) {
			val configs = settings[position]
			val resPack = RFRegionProvider.getResPack(itemView.context)
			binding.root.setBackgroundColor(resPack.colorBackground.primary)
			binding.cellLabelTextInformLabel.text = configs.label
			binding.cellLabelTextInformLabel.setTextColor(resPack.colorText.primary)
			binding.cellLabelTextInformValue.gravity = Gravity.END
			binding.cellLabelTextInformValue.setTextColor(resPack.colorText.secondary)
			// Description rows are expected to return their value text from the getter, and it is
			// shown right-aligned beside the label.
			@Suppress("UNCHECKED_CAST")
			binding.cellLabelTextInformValue.text = (configs.getter.invoke() as String)
		}
		override fun onRecycle(){
			if(disposable?.isDisposed == false)
				disposable?.dispose()
		}
	}
	internal inner class SelectionHolder(rootView: ViewGroup) : RFRecyclerHolder(rootView, R.layout.cell_label_selection){
		internal val binding = CellLabelSelectionBinding.bind(itemView)
		@Suppress("UNCHECKED_CAST")
		override fun onBind(position: Int, inDayTheme: Boolean) {
			// For a selection item the getter yields the index of the applied option, and the item
			// doubles as the list of option items handed to the spinner adapter.
			val configs = settings[position] as RFSettingItem<Int>
			val resPack = RFRegionProvider.getResPack(itemView.context)
			binding.root.setBackgroundColor(resPack.colorBackground.primary)
			binding.cellLabelSelectionLabel.text = configs.label
			binding.cellLabelSelectionLabel.setTextColor(resPack.colorText.primary)
			binding.cellLabelSelectionSpinner.adapter = SelectionAdapter(LayoutInflater.from(itemView.context), configs)
			binding.cellLabelSelectionSpinner.setSelection(configs.getter.invoke())
			binding.cellLabelSelectionSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
				// Holds the last successfully applied index so a failed setter can roll the
				// spinner back. For example, with 1 applied, picking 3 calls option 3's setter: on
				// success appliedIdx becomes 3 and option 3 is highlighted, and on error the
				// spinner is reset to 1.
				private var appliedIdx = configs.getter.invoke()
				override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
					val beforeVal = appliedIdx
					// Each option carries its own setter, so the chosen child item applies the
					// selection rather than the parent.
					val disposable = (configs[position] as RFSettingItem<String>).setter.invoke("")
						.subscribeOn(AndroidSchedulers.mainThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
							{
								// Updated only after the setter succeeds, so beforeVal for the
								// next pick is always a confirmed value.
								appliedIdx = position
								(binding.cellLabelSelectionSpinner.adapter as SelectionAdapter).selectedIdx = position
							},
							{ e->
								parent?.setSelection(beforeVal)
								RFLog.e(javaClass.simpleName, e)
							})
					// Held by the presenter rather than the holder, so recycling the row doesn't
					// cancel a pending apply.
					gcDisposable.add(disposable)
				}
				override fun onNothingSelected(parent: AdapterView<*>?) {

				}
			}
		}
		internal inner class SelectionAdapter(private val inflater: LayoutInflater, private val list: List<RFSettingItem<*>>) : BaseAdapter(){
			/**
			 * The option at this index is painted in the brand color by getView, and it is set
			 * only from a successful selection.
			 */
			var selectedIdx = 0
			override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
				val resPack = RFRegionProvider.getResPack(parent.context)
				// A recycled convertView is rebound instead of inflating a new row layout.
				val binding = convertView?.let { CellLabelParentRowBinding.bind(convertView) } ?: CellLabelParentRowBinding.inflate(inflater, parent, false)
				binding.cellLabelParentRowText.text = list[position].label
				binding.cellLabelParentRowText.setTextColor(if(selectedIdx == position) resPack.colorBrand.primary  else resPack.colorText.secondary)
				return binding.root
			}
			override fun getItem(position: Int): Any = list[position]
			override fun getCount(): Int = list.size
			override fun getItemId(position: Int): Long = position.toLong()

		}
	}
	internal inner class SwitchHolder(rootView: ViewGroup) : RFRecyclerHolder(rootView, R.layout.cell_label_switch){
		val binding: CellLabelSwitchBinding = CellLabelSwitchBinding.bind(itemView)
		@Suppress("UNCHECKED_CAST")
		override fun onBind(position: Int, inDayTheme: Boolean) {
			val resPack = RFRegionProvider.getResPack(itemView.context)
			val item = settings[position] as RFSettingItem<Boolean>
			binding.root.setBackgroundColor(resPack.colorBackground.primary)
			binding.cellLabelSwitchLabel.text = item.label
			binding.cellLabelSwitchLabel.setTextColor(resPack.colorText.primary)
			binding.cellLabelSwitchValue.text = item.desc.invoke()
			binding.cellLabelSwitchValue.setTextColor(resPack.colorText.primary)
			binding.cellLabelSwitchToggle.wrap(resPack)
			// The old listener is detached before setting isChecked, so restoring the stored value
			// on rebind doesn't invoke a setter, including one captured from a previously bound
			// item.
			binding.cellLabelSwitchToggle.setOnCheckedChangeListener(null)
			binding.cellLabelSwitchToggle.isChecked = item.getter.invoke()
			binding.cellLabelSwitchToggle.setOnCheckedChangeListener{ btn, isToggled->
				val disposable = item.setter.invoke(isToggled)
					.subscribeOn(AndroidSchedulers.mainThread())
					.observeOn(AndroidSchedulers.mainThread())
					.map {
						// The setter emits the state actually applied, so the toggle follows that
						// value rather than the user's tap, and the description is re-read to
						// match.
						btn.isChecked = it
						return@map item.desc.invoke()
					}
					.onErrorReturn {
						// On failure the toggle reverts to the stored value from the getter and
						// the description is re-read. The stream therefore still emits normally,
						// so the subscribe error branch is reached only if these callbacks
						// themselves throw.
						btn.isChecked = item.getter.invoke()
						return@onErrorReturn item.desc.invoke()
					}
					.subscribe({
						binding.cellLabelSwitchValue.text = it
					},{
						RFLog.e(javaClass.simpleName, it)
					})
				// Kept in the shared container so the stream survives recycling until the
				// presenter is destroyed.
				gcDisposable.add(disposable)
			}
		}
	}
}
