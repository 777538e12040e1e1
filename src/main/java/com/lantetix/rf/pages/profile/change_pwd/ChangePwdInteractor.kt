/*
 * Wraps RFAuthProvider.changePassword(oldPwd, newPwd) as a Single, which errors if that Observable
 * completes empty or emits more than one item.
 */
package com.lantetix.rf.pages.profile.change_pwd

import android.content.Context

import com.lantetix.rf.services.providers.RFAuthProvider

import io.reactivex.Single

class ChangePwdInteractor(context:Context) : ChangePwdContract.Interactor {
    
    override fun updatePwd(oldPwd:String, newPwd:String):Single<Boolean> {
        return Single.fromObservable(RFAuthProvider.changePassword(oldPwd, newPwd))
    }
}
