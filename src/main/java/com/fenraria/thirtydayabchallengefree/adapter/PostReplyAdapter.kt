/*
 * Binds each PostReply into a comment row and forwards like and report taps, with the item and its
 * current position, to the listener. The adapter changes no item itself. A tapped heart therefore
 * keeps its old look until new items are bound.
 */
package com.fenraria.thirtydayabchallengefree.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.model.community.PostReply
import com.fenraria.thirtydayabchallengefree.utility.DateUtils

/**
 * Comment rows of a forum post: author, avatar (profile picture or a gendered default), age, text,
 * like count and a like toggle drawn from isCommentLike. Taps on the like and report actions go to
 * the listener, which rebuilds the adapter with the new state.
 */
class PostReplyAdapter(
    val items: ArrayList<PostReply>,
    val context: Context,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<PostReplyAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_post_reply, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.userName
        holder.tvText.text = item.text
        // The age text is whatever DateUtils.getDaysBetweenTwoDates returns for the stored
        // creation date.
        holder.tvTime.text = DateUtils.getDaysBetweenTwoDates(item.createdDate)
        holder.tvLikeCount.text = item.likeCount
        // A blue heart when isCommentLike is true, grey otherwise.
        holder.ivLike.setImageResource(
            if (item.isCommentLike) R.drawable.ic_heart_blue else R.drawable.ic_heart_grey
        )
        // Both an empty string and the literal text "null" count as no picture. While Glide loads
        // a real picture, the male avatar is its placeholder.
        if (item.profilePic != "" && item.profilePic != "null") {
            Glide.with(context).load(item.profilePic).placeholder(R.drawable.avtar_male).into(holder.ivUser)
        } else {
            // With no picture, gender "Female" in any letter case gives the female avatar; any
            // other value, including empty, gives the male one.
            holder.ivUser.setImageResource(
                if (item.gender.equals("Female", true)) R.drawable.avtar_female else R.drawable.avtar_male
            )
        }
        holder.ivLike.setOnClickListener {
            // Positions are read at tap time, so a recycled holder reports the item it currently
            // shows.
            listener.onLikeClick(items[holder.adapterPosition], holder.adapterPosition)
        }
        holder.tvReport.setOnClickListener {
            listener.onReportClick(items[holder.adapterPosition], holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivUser: ImageView = view.findViewById(R.id.iv_reply_user)
        val tvName: TextView = view.findViewById(R.id.tv_reply_name)
        val tvTime: TextView = view.findViewById(R.id.tv_reply_time)
        val tvText: TextView = view.findViewById(R.id.tv_reply_text)
        val ivLike: ImageView = view.findViewById(R.id.iv_reply_like)
        val tvLikeCount: TextView = view.findViewById(R.id.tv_reply_like_count)
        val tvReport: TextView = view.findViewById(R.id.tv_reply_report)
    }

    interface OnItemClickListener {
        fun onLikeClick(item: PostReply, position: Int)
        fun onRelyClick(item: PostReply, position: Int)
        fun onReplyButtonVisibility()
        fun onReportClick(item: PostReply, position: Int)
    }
}
