/*
 * Hosts the side menu screen: it inflates the layout, creates a presenter bound to the host
 * activity, and wires the dismiss button, profile picture and menu list to that presenter. The
 * presenter pushes the signed-in user back through setUserInfo. Collapsing is delegated to an
 * observable factory set from outside with setMenuCollapseActionObservable, and does nothing until
 * one is set. Theme changes recolor the root and the header.
 */
package com.lantetix.rf.pages.main.side

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat

import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentSidemenuBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SideMenuFragment: RFFragment(), SideMenuContract.ViewCtrl {
    override val reportName = "SideMenuFragment"

    /**
     * Created in onAttach, so any use before attach throws an uninitialized-property error.
     */
    private lateinit var presenter: SideMenuContract.Presenter
    /**
     * Null before onCreateView and after onDestroy; onViewCreated uses !! because the view exists
     * there, while the callbacks use safe calls.
     */
    private var binding: FragmentSidemenuBinding? = null

    private var menuCollapse: () -> Unit = {}
    /**
     * The default factory returns an empty stream, which completes at once, so collapseMenu has no
     * effect until this is replaced.
     */
    private var menuCollapseObservable: () -> Observable<Boolean> = {Observable.empty()}

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setMenuCollapseActionObservable(collapseMenuObservable: () -> Observable<Boolean>): SideMenuFragment {
        this.menuCollapseObservable = collapseMenuObservable
        return this
    }

    private lateinit var sideMenuEmitter: Emitter<Boolean>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity; any other context throws ClassCastException here.
        presenter = SideMenuPresenter(context as RFActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSidemenuBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.fragSidemenuBtnDismiss.setOnClickListener { collapseMenu() }

        // The profile arrives later through setUserInfo.
        presenter.requestProfile()

        // When the config is imageless, the picture is hidden and the name below is aligned to the
        // start instead of centered.
        if(RFConstant.APP_CONFIG.imageless) {
            binding!!.fragSidemenuProfilePicture.visibility = View.GONE
        }else{
            binding!!.fragSidemenuProfilePicture.visibility = View.VISIBLE
        }
        binding!!.fragSidemenuProfilePicture.setOnClickListener(object: RxOnClick(){
            override fun performOnClick(v: View) {
                presenter.onProfileClick()
            }

        })
        (binding!!.fragSidemenuUsername as View).layoutParams = (binding!!.fragSidemenuUsername as View).layoutParams.apply {
            (this as LinearLayoutCompat.LayoutParams).gravity = when(RFConstant.APP_CONFIG.imageless){
                true -> Gravity.START
                false -> Gravity.CENTER_HORIZONTAL
            }
        }

        binding!!.fragSidemenuEnv.visibility = View.GONE

        binding!!.fragSidemenuRecycler.apply {
            // The presenter owns the adapter; the fragment only attaches it to the list.
            adapter = presenter.recyclerAdapter
        }
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.root?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragSidemenuHead?.setBackgroundColor(resPack.colorMenuBanner.secondary)
    }

    override fun onDestroyView() {
        // Runs before super, while the binding still exists.
        presenter.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun setUserInfo(rfUser: RFUser) {
        // A null picture leaves the current image in place, but the name is overwritten on every
        // call.
        rfUser.profilePicture?.let {
            binding?.fragSidemenuProfilePicture?.setImageBitmap(it)
        }
        binding?.fragSidemenuUsername?.text = rfUser.name
    }

    override fun collapseMenu() {
        // Each call gets a fresh observable from the factory and subscribes on the main thread.
        // Emitted values are ignored, errors are only logged, and the subscription is disposed on
        // completion.
        collapseMenuObservable().subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<Boolean>{
                private var d: Disposable? = null
                override fun onNext(t: Boolean) {}
                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }
                override fun onError(e: Throwable) {
                    RFLog.e(reportName, "::collapseMenu", e)
                }
                override fun onComplete() {
                    if(d !=null && !d!!.isDisposed) {
                        d?.dispose()
                    }
                }
            })
    }

    override fun collapseMenuObservable(): Observable<Boolean> {
        return menuCollapseObservable()
    }
}
