/*
 * Shows the user's chat list. onResume triggers a refresh that loads chat ids from the interactor
 * off the main thread and hands them to the inner adapter, which renders one row per id or a
 * single placeholder row. The activity is held weakly, so navigation and dialogs silently do
 * nothing once it is gone. Refresh subscriptions live in a composite that onDestroy clears. Each
 * chat row keeps its own subscription to user updates and releases it when rebound or recycled.
 */
package com.lantetix.rf.pages.chat.list

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.pages.chat.one.ChatFragment
import com.lantetix.rf.utils.RFConstant
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class ChatListPresenter (
    rfActivity: RFActivity,
    private val viewCtrl: ChatListContract.ViewCtrl
) : ChatListContract.Presenter {

    /**
     * The placeholder row reads this when it binds. It is reset to false on success and on error,
     * before setChats, so the rebind triggered by setChats shows the final text.
     */
    private var isRefreshing = false

    private val activityWeak = WeakReference(rfActivity)
    private val currentActivity get() = activityWeak.get()
    private val interactor: ChatListContract.Interactor by lazy { ChatListInteractor() }
    /**
     * clear() in onDestroy disposes pending refreshes but leaves the composite usable, so a later
     * onRefresh can still add to it.
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    private val chatAdapter: ChatListAdapter by lazy { ChatListAdapter() }
    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> { return chatAdapter }

    override fun onPop() { currentActivity?.router?.pop() }
    override fun onResume() { onRefresh() }
    override fun onDestroy() { gcDisposable.clear() }

    /**
     * getChatList runs on the io scheduler and results arrive on the main thread. The view
     * controller is told the refresh completed in both branches.
     */
    override fun onRefresh() {
        isRefreshing = true
        gcDisposable.add(
            interactor.getChatList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ chats ->
                isRefreshing = false
                chatAdapter.setChats(chats)
                viewCtrl.setRefreshCompleted(true)
            }, {
                RFLog.e(javaClass.simpleName, "onRefresh", it)
                isRefreshing = false
                // On failure the list is emptied, so the adapter falls back to its single
                // placeholder row.
                chatAdapter.setChats(listOf())
                viewCtrl.setRefreshCompleted(true)
            })
        )
    }

    override fun addChat() {
        // Both the field and the dialog need a live activity. If it has been collected, no dialog
        // is shown.
        val editText = AppCompatEditText(currentActivity ?: return)
        RxDialog.Builder(currentActivity ?: return)
            .setView(editText)
            .setNegativeButton("Dismiss") { dialogInterface, _ -> dialogInterface.dismiss() }
            .setPositiveButton("Add") { dialogInterface, _ ->

                dialogInterface.dismiss()
                // The input must parse as a Long: "123" continues, while "12a" or blank just
                // closes the dialog. The parsed number is discarded, and the raw text is what goes
                // to RFUser.get.
                editText.text?.toString()?.toLongOrNull() ?: return@setPositiveButton

                currentActivity?.router?.push(
                    ChatFragment().setTarget(
                        RFUser.get(
                            currentActivity ?: return@setPositiveButton,
                            editText.text.toString()
                        )
                    )
                )

            }
            .create()
            .show()
    }

    private inner class ChatListAdapter : RFRecyclerAdapter() {

        private val chats: ArrayList<String> = ArrayList()

        fun setChats (list: List<String>) {
            chats.clear()
            chats.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * An empty list still produces one row for the placeholder. Three chats produce three
         * rows.
         */
        override fun getItemCount() = if (chats.isEmpty()) 1 else chats.size

        // 0: placeholder for an empty list, 1: numeric user id, -1: anything else
        override fun getItemViewType(position: Int) = if (chats.isEmpty()) 0 else
            if (chats[position].toLongOrNull() != null) 1 else -1

        /**
         * View types map 0 to the placeholder, 1 to a chat row, and anything else to
         * RFRecyclerHolder.Empty.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when(viewType) {
            0 -> StandAloneHolder(parent)
            1 -> SingleChatHolder(parent)
            else -> RFRecyclerHolder.Empty(parent)
        }

        private inner class StandAloneHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_central_string) {
            override fun onBind(position: Int, inDayTheme: Boolean) {
                itemView.findViewById<View>(R.id.cell_center_string_text)
                    .apply {
                        (this as AppCompatTextView).run {
                            // The text depends on isRefreshing at bind time: "Synchronizing" while
                            // loading, otherwise the empty-list message.
                            text = RFConstant.LANG.getText(if (isRefreshing) "Synchronizing" else "No Conversation Started")
                            setTextColor((if (inDayTheme) resHolder.colorText else resHolder.colorTextDark).secondary)
                        }
                    }
            }
        }

        private inner class SingleChatHolder (parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_chat_list) {

            /**
             * Subscription to the bound user's updates. It is replaced on every bind and released
             * on recycle.
             */
            private var disposable: Disposable? = null

            override fun onBind (position: Int, inDayTheme: Boolean) {
                val user = RFUser.get(itemView.context, chats[position])
                itemView.setOnClickListener {
                    currentActivity?.router?.push(ChatFragment().setTarget(user))
                }
                // Disposes any previous subscription that is still active, so a reused holder
                // stops receiving updates for the user it showed before. When the field is null,
                // the safe call does nothing.
                if (disposable == null || disposable?.isDisposed == false) disposable?.dispose()
                disposable = user.getOnUpdate().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        itemView.findViewById<AppCompatTextView>(R.id.cell_chat_list_name).text = it.name
                        // A null picture leaves the current image in place.
                        if (it.profilePicture != null)
                            itemView.findViewById<CircleImageView>(R.id.cell_chat_list_profile_picture).setImageBitmap(it.profilePicture)
                    }) {
                        RFLog.e(javaClass.simpleName, "userDisp", it)
                    }
                // Row background and text colours follow the theme flag passed into onBind.
                if (inDayTheme) {
                    itemView.setBackgroundColor(resHolder.colorBackground.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_chat_list_name).setTextColor(resHolder.colorText.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_chat_list_last).setTextColor(resHolder.colorText.secondary)
                } else {
                    itemView.setBackgroundColor(resHolder.colorBackgroundDark.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_chat_list_name).setTextColor(resHolder.colorTextDark.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_chat_list_last).setTextColor(resHolder.colorTextDark.secondary)
                }
            }

            override fun onRecycle() {
                // Releases the update subscription so a recycled row is not written to by a user
                // it no longer shows.
                if (disposable == null || disposable?.isDisposed == false) disposable?.dispose()
                disposable = null
            }
        }
    }

}
