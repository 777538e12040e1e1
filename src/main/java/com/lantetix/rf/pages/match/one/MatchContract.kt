/*
 * Declares the roles of the match screen. A view controller shows a user's name and picture, and
 * the state of chat, connect and ignore. A presenter supplies two list adapters and handles
 * lifecycle and button events. An interactor checks and requests a link as RxJava observables.
 */
package com.lantetix.rf.pages.match.one

import android.graphics.Bitmap

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

import kotlin.Pair

interface MatchContract {

    interface ViewCtrl {
        fun setUserName(name: String)
        fun setUserPicture(bitmap: Bitmap)
        fun setChat(chatEnabled: Boolean)
        fun setConnect(isConnected: Boolean)
        fun setIgnore(isLinked: Boolean)
    }

    interface Presenter {
        fun getScheduleAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun getRankAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>

        fun onResume()
        fun onDestroy()

        fun onChat()
        fun onConnect()
        fun onIgnore()

        fun onPop()

    }

    interface Interactor {
        /**
         * In MatchInteractor, first is whether the users are linked and second whether a link was
         * requested.
         */
        fun userIsLinked(): Observable<Pair<Boolean, Boolean>>
        fun userLink(): Observable<Boolean>
        fun userIgnore()
    }

}
