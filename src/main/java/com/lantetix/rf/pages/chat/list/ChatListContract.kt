/*
 * Declares the chat list screen's roles: a view that toggles the refresh indicator, a presenter
 * for user and lifecycle events that supplies the adapter, and an interactor streaming chats as
 * strings.
 */
package com.lantetix.rf.pages.chat.list

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

interface ChatListContract
{
    interface ViewCtrl
    {
        fun setRefreshCompleted(isCompleted: Boolean)
    }

    interface Presenter
    {
        fun onRefresh()
        fun onResume()
        fun addChat()
        fun onPop()
        fun onDestroy()
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
    }

    interface Interactor
    {
        fun getChatList(): Observable<List<String>>
    }
}
