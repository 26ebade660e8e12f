/*
 * Binds each string of the given list to one row_receipe_detail row by position, with the count
 * taken from the list's current size. The list is used as passed, so changes to it show only after
 * the caller notifies the adapter.
 */
package com.fenraria.thirtydayabchallengefree.food.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenraria.thirtydayabchallengefree.R

/** The ingredient and method lines of one recipe or meal-plan entry, one row each. */
class CAReceipesFilterDetailAdapter(val context: Context, val lines: ArrayList<String>) :
    RecyclerView.Adapter<CAReceipesFilterDetailAdapter.ViewHolder>() {

    /**
     * Inflates with the context passed to the constructor rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_receipe_detail, parent, false))

    override fun getItemCount(): Int = lines.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLine.text = lines[position]
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvLine: TextView = view.findViewById(R.id.tv_line)
    }
}
