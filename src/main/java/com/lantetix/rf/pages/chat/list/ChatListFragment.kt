/*
 * Hosts the chat list screen and forwards user and lifecycle events to a presenter built on
 * attach. The view binding is created in onCreateView and cleared in onDestroy. onViewCreated
 * wires the top bar, pull-to-refresh and the presenter's adapter. Theme and refresh callbacks use
 * null-safe access, so they do nothing once the binding is gone.
 */
package com.lantetix.rf.pages.chat.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentChatListBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.widgets.RecyclerEdge

class ChatListFragment : RFFragment(), ChatListContract.ViewCtrl
{
    private lateinit var presenter: ChatListContract.Presenter
    private var binding: FragmentChatListBinding? = null
    override val reportName = "ChatListFragment"

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is an RFActivity, and the presenter
        // must exist here because onViewCreated reads it.
        presenter = ChatListPresenter(context as RFActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FragmentChatListBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        binding!!.fragChatListTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragChatListTopbar.cellTopbarBtnLeft.setOnClickListener { presenter.onPop() }
        binding!!.fragChatListTopbar.cellTopbarTitle.text = "Conversations"
        binding!!.fragChatListTopbar.cellTopbarTextRight.text = "Add"
        binding!!.fragChatListTopbar.cellTopbarTextRight.visibility = View.VISIBLE
        binding!!.fragChatListTopbar.cellTopbarTextRight.setOnClickListener { presenter.addChat() }
        binding!!.fragChatListContainer.setOnRefreshListener { presenter.onRefresh() }
        binding!!.fragChatListRecycler.adapter = presenter.getAdapter()
        binding!!.fragChatListRecycler.addItemDecoration(RecyclerEdge(R.dimen.decorator))
    }

    override fun onResume()
    {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroyView()
    {
        // Runs before super.onDestroyView, so the presenter tears down while the view still
        // exists.
        presenter.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy()
    {
        // Binding is cleared only here, so between onDestroyView and a later onCreateView it still
        // points at the old view; the non-null assertions in onViewCreated rely on onCreateView
        // having set it.
        binding = null
        super.onDestroy()
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean)
    {
        binding?.fragChatListTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
        binding?.fragChatListTopbar?.cellTopbarTitle?.setTextColor(resPack.colorText.primary)
        binding?.fragChatListTopbar?.cellTopbarTextRight?.setTextColor(resPack.colorText.secondary)
        binding?.fragChatListTopbar?.root?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragChatListContainer?.setBackgroundColor(resPack.colorBackground.secondary)
        binding?.fragChatListRecycler?.setBackgroundColor(resPack.colorBackground.secondary)
    }

    override fun setRefreshCompleted(isCompleted: Boolean)
    {
        // The spinner shows the inverse of the flag: true stops it, false keeps it visible.
        binding?.fragChatListContainer?.isRefreshing = !isCompleted
    }
}
