/*
 * Shows categories with a check on the row whose name equals selected. A tap stores the tapped
 * name in selected and tells the listener. It then redraws every row, so the old check disappears
 * and the new one shows. Matching is by name, so rows with equal names are checked together.
 */
package com.fenraria.thirtydayabchallengefree.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.model.community.Category

/** Category rows of the write-post sheet; the row named [selected] is marked, a tap moves the mark. */
class CategoryAdapter1(
    val items: ArrayList<Category>,
    val context: Context,
    var selected: String,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<CategoryAdapter1.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_community_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.name
        // INVISIBLE keeps the check's space, so names stay aligned whether or not they are
        // checked.
        holder.ivCheck.visibility = if (item.name == selected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // The position is read at tap time, because the position captured at bind time can be
            // stale after the list changes.
            val picked = items[holder.adapterPosition]
            selected = picked.name
            listener.onItemClick(picked, holder.adapterPosition)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_category_name)
        val ivCheck: ImageView = view.findViewById(R.id.iv_category_check)
    }

    interface OnItemClickListener {
        fun onItemClick(category: Category, position: Int)
    }
}
