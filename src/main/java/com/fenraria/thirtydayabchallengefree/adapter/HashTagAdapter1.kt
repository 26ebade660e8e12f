/*
 * Lists hashtags, one per row showing hashtag_data. A tap passes the tag and its current position
 * to the listener; the adapter keeps no selection of its own.
 */
package com.fenraria.thirtydayabchallengefree.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.model.community.HashTag

/** Hashtag cells of the write-post sheet; a tap hands the tag to the listener. */
class HashTagAdapter1(
    val items: ArrayList<HashTag>,
    val context: Context,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<HashTagAdapter1.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_hashtag, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTag.text = items[position].hashtag_data
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than the one captured when the row was
            // bound.
            listener.onItemClick(items[holder.adapterPosition], holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root of row_hashtag must itself be a TextView, or this cast fails when a row is
         * created.
         */
        val tvTag: TextView = view as TextView
    }

    interface OnItemClickListener {
        fun onItemClick(hashTag: HashTag, position: Int)
    }
}
