/*
 * Lists open-source libraries as its own RecyclerView adapter. The license list is read from the
 * interactor the first time it is needed and then cached for the adapter's lifetime. Each row
 * shows a library's name, license type and text, coloured for the day or night theme. Tapping a
 * name tints it with the brand colour and pushes a WebFragment for that library; RxOnClick's
 * completion callback restores the colour. The activity is held weakly, and onPop clears that
 * reference after navigating back.
 */
package com.lantetix.rf.pages.license

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.pages.web.WebFragment

import java.lang.ref.WeakReference

class OsLicensePresenter(rfActivity: RFActivity): RFRecyclerAdapter(), OsLicenseContract.Presenter {
    private val activityWeak = WeakReference(rfActivity)

    private val interactor = OsLicenseInteractor()
    /**
     * Because this is lazy, the list is fetched once, and later changes in the interactor do not
     * show.
     */
    private val content by lazy {
        interactor.getOslList()
    }

    override fun getItemCount(): Int = content.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        return OsHolder(parent)
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return this
    }

    override fun onPop() {
        activity?.router?.pop()
        // Once cleared, activity returns null, so router calls from rows that are still bound are
        // skipped.
        activityWeak.clear()
    }

    private val activity: RFActivity?
        get() = activityWeak.get()

    inner class OsHolder(parent: ViewGroup): RFRecyclerHolder(parent, R.layout.cell_oslicense) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            // This shadows the list with the row's entry, so every later use of content in onBind
            // refers to this single library.
            val content = content[position]

            val title = itemView.findViewById<AppCompatTextView>(R.id.cell_oslicense_title)
            title.text = content.libName
            // inDayTheme picks between the light and dark text palettes; the same choice is
            // repeated for each text view below.
            title.setTextColor(if(inDayTheme) { resHolder.colorText.primary } else { resHolder.colorTextDark.primary })
            title.setOnClickListener(object: RxOnClick(){
                override fun performOnClick(v: View) {
                    (v as AppCompatTextView).setTextColor(resHolder.colorBrand.primary)

                    activity?.router?.push(
                        WebFragment()
                            .setTitle(content.libName)
                            .setUrl(content.urlLicense ?: content.urlWebsite)
                    )
                }
                // Restores the theme colour chosen at bind time, undoing the brand tint set on
                // click.
                override fun performOnComplete(v: View) {
                    (v as AppCompatTextView).setTextColor(
                        if(inDayTheme) { resHolder.colorText.primary }
                        else { resHolder.colorTextDark.primary }
                    )
                }
            })

            val type = itemView.findViewById<AppCompatTextView>(R.id.cell_oslicense_type)
            type.text = content.type
            type.setTextColor(if(inDayTheme) { resHolder.colorText.primary } else { resHolder.colorTextDark.primary })

            itemView.findViewById<AppCompatTextView>(R.id.cell_oslicense_content).apply {
                text = content.content
                setTextColor(if(inDayTheme) { resHolder.colorText.secondary } else { resHolder.colorTextDark.secondary })
            }
        }

    }
}
