/*
 * Declares the three roles of the password-change screen: a view whose submit button the presenter
 * can toggle, a presenter that receives each field's text and the clicks, and an interactor that
 * runs the update as a Single<Boolean>.
 */
package com.lantetix.rf.pages.profile.change_pwd

import io.reactivex.Single

interface ChangePwdContract {
    
    interface ViewCtrl {
        fun setSubmitBtn(clickable:Boolean):Unit
    }
    
    interface Presenter {
        fun onPop():Unit
        
        fun onOldPwdInput(password:String):Boolean
        fun onNewPwdInput(password:String):Boolean
        fun onPwdConfirm(password:String):Boolean
        fun onSubmit():Unit
        
        fun onDestroy():Unit
    }
    
    interface Interactor {
        fun updatePwd(oldPwd:String, newPwd:String):Single<Boolean>
    }
}
