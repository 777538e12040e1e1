/*
 * Shows one match: the current user's picture, the host schedule's arrival address, a horizontal
 * schedule list, the matched user with a rank list, and ignore, connect and chat buttons. onAttach
 * builds the presenter from the host activity, this fragment and the match, so setMatch must run
 * before the fragment is attached. onViewCreated fills the widgets and routes clicks and list
 * adapters to the presenter. The ViewCtrl setters below update the buttons and matched user, and
 * onThemeChange recolours the view for day or night.
 */
package com.lantetix.rf.pages.match.one

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentMatchBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.entities.schedules.RFMatch
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant

class MatchFragment : RFFragment(), MatchContract.ViewCtrl {
    /**
     * Non-null only between onCreateView and onDestroyView; the !! uses in onViewCreated depend on
     * that window, while the setters use safe calls and do nothing once it is null.
     */
    private var binding: FragmentMatchBinding?  = null
    override val reportName: String              = "MatchFragment"
    private lateinit var presenter: MatchContract.Presenter
    /**
     * Reading this before setMatch throws UninitializedPropertyAccessException, which onAttach and
     * onViewCreated would hit first.
     */
    private lateinit var match: RFMatch

    /**
     * Returns this so a caller can chain construction and setup, e.g. MatchFragment().setMatch(m).
     */
    fun setMatch(match: RFMatch): MatchFragment {
        this.match = match
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the hosting activity is not an RFActivity.
        this.presenter = MatchPresenter(
            context as RFActivity,
            this,
            this.match
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = FragmentMatchBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = this

        binding!!.fragMatchTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_match_title_default")
        binding!!.fragMatchTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        // Disabling the clicked button blocks a second tap from calling onPop again while the pop
        // is in progress.
        binding!!.fragMatchTopbar.cellTopbarBtnLeft.setOnClickListener { v ->
            v.isEnabled = false
            fragment.presenter.onPop()
        }

        // Schedules
        binding!!.fragMatchCurrentUserPicture.setImageBitmap(RFUserProvider.currentUser().profilePicture)
        binding!!.fragMatchArvAddress.text      = this.match.hostSchedule.arvAddress
        binding!!.fragMatchSchedule.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding!!.fragMatchSchedule.adapter     = this.presenter.getScheduleAdapter()
        // Turned off so this horizontal list does not take part in its parent's nested scrolling;
        // the rank list below does the same.
        binding!!.fragMatchSchedule.isNestedScrollingEnabled = false

        // Matched user
        if (this.match.matchedUser.profilePicture != null) {
            // The picture and name are only written when present, so missing values keep the
            // layout defaults until setUserPicture or setUserName fills them.
            binding!!.fragMatchMatchedUserPicture.setImageBitmap(this.match.matchedUser?.profilePicture)
        }
        if (this.match.matchedUser.name != null) {
            binding!!.fragMatchMatchedUserName.text = this.match.matchedUser?.name
        }
        // The description stays hidden here; nothing in this fragment makes it visible.
        binding!!.fragMatchMatchedUserDesc.visibility = View.GONE

        // Rank
        binding!!.fragMatchMatchedUserRank.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding!!.fragMatchMatchedUserRank.adapter = this.presenter.getRankAdapter()
        binding!!.fragMatchMatchedUserRank.isNestedScrollingEnabled = false


        // Actions
        binding!!.fragMatchIgnore.background = this.resHolder.drawableBtnAlert.primary
        binding!!.fragMatchIgnore.text = RFConstant.LANG.getText("frag_match_btn_ignore")
        binding!!.fragMatchIgnore.setOnClickListener { fragment.presenter.onIgnore() }
        // Ignore starts hidden and only appears when setIgnore(false) is called.
        binding!!.fragMatchIgnore.visibility = View.GONE

        binding!!.fragMatchConnect.background = this.resHolder.drawableBtn.primary
        binding!!.fragMatchConnect.text = RFConstant.LANG.getText("frag_match_btn_connect")
        binding!!.fragMatchConnect.setOnClickListener {
            // The label switches to the connecting text before the presenter works, and safe calls
            // cover a click that lands after the view is gone.
            fragment.binding?.fragMatchConnect?.text = RFConstant.LANG.getText("frag_match_btn_connecting")
            fragment.presenter.onConnect()
        }
        // Connect starts disabled and the loading indicator stays shown until setConnect or
        // setChat reports a state.
        binding!!.fragMatchConnect.isEnabled = false

        binding!!.fragMatchChat.background = this.resHolder.drawableBtn.secondary
        binding!!.fragMatchChat.text = RFConstant.LANG.getText("frag_match_btn_chat")
        binding!!.fragMatchChat.setOnClickListener { fragment.presenter.onChat() }

        // Loading color
        binding!!.fragMatchLoading.setColor(this.resHolder.colorBrand.primary)
    }

    override fun onResume() {
        super.onResume()
        this.presenter.onResume()
    }

    override fun onDestroyView() {
        // The presenter is told first, while the binding still exists, then the binding is dropped
        // so views are not held after destruction.
        this.presenter.onDestroy()
        this.binding = null
        super.onDestroyView()
    }

    /**
     * Only the back arrow tint comes from resPack; all other colours come from resHolder, picking
     * the Dark sets when inDayTime is false. Chat text colour is not touched in either branch.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        if (inDayTime) {
            this.binding?.fragMatchTopbar?.root?.setBackgroundColor(this.resHolder.colorBackground.primary)
            this.binding?.fragMatchTopbar?.cellTopbarTitle?.setTextColor(this.resHolder.colorText.primary)
            this.binding?.fragMatchTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)

            this.binding?.fragMatchBase?.setBackgroundColor(this.resHolder.colorBackground.secondary)
            this.binding?.fragMatchContainer?.setBackgroundColor(this.resHolder.colorBackground.primary)

            this.binding?.fragMatchMatchedUserName?.setTextColor(this.resHolder.colorText.primary)
            this.binding?.fragMatchMatchedUserDesc?.setTextColor(this.resHolder.colorText.secondary)

            this.binding?.fragMatchArvAddress?.setTextColor(this.resHolder.colorText.primary)

            this.binding?.fragMatchActions?.setBackgroundColor(this.resHolder.colorBackground.primary)
            this.binding?.fragMatchIgnore?.setTextColor(this.resHolder.colorBtnText.primary)
            this.binding?.fragMatchConnect?.setTextColor(this.resHolder.colorBtnText.primary)
        }
        else {
            this.binding?.fragMatchTopbar?.root?.setBackgroundColor(this.resHolder.colorBackgroundDark.primary)
            this.binding?.fragMatchTopbar?.cellTopbarTitle?.setTextColor(this.resHolder.colorTextDark.primary)
            this.binding?.fragMatchTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)

            this.binding?.fragMatchBase?.setBackgroundColor(this.resHolder.colorBackgroundDark.secondary)
            this.binding?.fragMatchContainer?.setBackgroundColor(this.resHolder.colorBackgroundDark.primary)

            this.binding?.fragMatchMatchedUserName?.setTextColor(this.resHolder.colorTextDark.primary)
            this.binding?.fragMatchMatchedUserDesc?.setTextColor(this.resHolder.colorTextDark.secondary)

            this.binding?.fragMatchArvAddress?.setTextColor(this.resHolder.colorTextDark.primary)

            this.binding?.fragMatchActions?.setBackgroundColor(this.resHolder.colorBackgroundDark.primary)
            this.binding?.fragMatchIgnore?.setTextColor(this.resHolder.colorBtnTextDark.primary)
            this.binding?.fragMatchConnect?.setTextColor(this.resHolder.colorBtnTextDark.primary)
        }
    }

    override fun setUserPicture(bitmap: Bitmap) {
        this.binding?.fragMatchMatchedUserPicture?.setImageBitmap(bitmap)
    }

    override fun setUserName(name: String) {
        // Fills the localized title pattern with the name, replacing the default title set in
        // onViewCreated; the same name also goes under the matched user's picture.
        this.binding?.fragMatchTopbar?.cellTopbarTitle?.text = String.format(
            RFConstant.LANG.getText("frag_match_title"),
            name
        )
        this.binding?.fragMatchMatchedUserName?.text = name
    }

    override fun setIgnore(isLinked: Boolean) {
        // isLinked true hides and disables Ignore; false shows and enables it and restores its
        // label.
        this.binding?.fragMatchIgnore?.isEnabled = !isLinked
        if (isLinked) {
            this.binding?.fragMatchIgnore?.visibility = View.GONE
        } else {
            this.binding?.fragMatchIgnore?.visibility = View.VISIBLE
            this.binding?.fragMatchIgnore?.text = RFConstant.LANG.getText("frag_match_btn_ignore")
        }
    }

    override fun setConnect(isConnected: Boolean) {
        // Any connect result ends loading. A connected state disables the button with the
        // connected label; otherwise it is re-enabled with the connect label, which also undoes
        // the connecting text set on click.
        this.binding?.fragMatchLoading?.visibility = View.GONE
        this.binding?.fragMatchConnect?.isEnabled = !isConnected
        if (isConnected) {
            this.binding?.fragMatchConnect?.text = RFConstant.LANG.getText("frag_match_btn_connected")
        } else {
            this.binding?.fragMatchConnect?.text = RFConstant.LANG.getText("frag_match_btn_connect")
        }
    }

    override fun setChat(chatEnabled: Boolean) {
        // Chat and connect are never shown together: chat enabled hides connect, disabled shows
        // connect and hides chat.
        this.binding?.fragMatchLoading?.visibility = View.GONE

        if (chatEnabled) {
            this.binding?.fragMatchConnect?.visibility = View.GONE
            this.binding?.fragMatchChat?.visibility = View.VISIBLE
        } else {
            this.binding?.fragMatchConnect?.visibility = View.VISIBLE
            this.binding?.fragMatchChat?.visibility = View.GONE
        }
    }
}
