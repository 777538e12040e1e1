package com.lantetix.rf.pages.main

import io.reactivex.ObservableSource

/**
 * Mapper die voor elke waarde opnieuw assetsCheckAndSignIn() aanroept.
 */
internal class AssetsCheckSignInMapper(
    private val presenter: MainPresenter
) : (Boolean) -> ObservableSource<out Boolean> {
    /**
     * The incoming value is ignored; each emission starts a fresh check and sign-in.
     */
    override fun invoke(it: Boolean) = presenter.assetsCheckAndSignIn()
}
