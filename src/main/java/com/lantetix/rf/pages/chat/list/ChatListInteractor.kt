/*
 * Supplies the chat list by delegating to the shared RFChatProvider instance's getChats stream.
 */
package com.lantetix.rf.pages.chat.list

import com.lantetix.rf.services.providers.RFChatProvider

import io.reactivex.Observable

class ChatListInteractor : ChatListContract.Interactor
{
    override fun getChatList(): Observable<List<String>> = RFChatProvider.get().getChats()
}
