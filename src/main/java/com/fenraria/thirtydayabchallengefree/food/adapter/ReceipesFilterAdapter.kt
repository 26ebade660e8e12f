/*
 * Shows a list of filter strings as rows and marks the row whose text equals selectedStr with a
 * visible image, hiding that image on every other row. Tapping a row stores its string as the new
 * selection. It then passes the string and its adapter position to the OnItemClickListener and
 * redraws all rows so that only the new choice is marked. The selection lives only in selectedStr:
 * the caller sets it at construction and the adapter overwrites it on each tap.
 */
package com.fenraria.thirtydayabchallengefree.food.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView

class ReceipesFilterAdapter(val items: Array<String>?,
                   val context: Context,
                   var selectedStr: String,
                   val listener: OnItemClickListener
) :
    RecyclerView.Adapter<ReceipesFilterAdapter.ViewHolder>() {

    /** OVERRIDE METHODS */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_filterrecipe_selection, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName?.text = items!![position]

        // The match is by string value, so if two entries hold the same text, both rows are
        // marked.
        if (selectedStr == items!![position]) {
            holder.ivSelect.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so a row keeps the same layout
            // whether or not it is selected.
            holder.ivSelect.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            selectedStr = items!![position]
            // position, not holder.adapterPosition, which is unknown (-1) between the refresh
            // below and the next layout; the array never changes.
            listener.onItemClick(items!![position],position)
            // A full refresh is needed because the previously marked row must also hide its image,
            // and rebinding reruns the comparison for every visible row.
            notifyDataSetChanged()
        }
    }

    /**nested class----view Holder*/
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = view.findViewById<SFProTextView>(R.id.tv_text)
        val ivSelect = view.findViewById<ImageView>(R.id.iv_select)
    }
    /*on Item Click*/
    interface OnItemClickListener {
        fun onItemClick(name: String, position: Int)
    }

}
