/*
 * Binds each SignInInfo to a row whose background, icon, label and label color all come from that
 * entry's resource ids, and reports taps by position, so the caller looks the entry up in its own
 * list.
 */
package com.fenmetix.opensdk.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.opensdk.otherlogin.R

/**
 * One button per sign-in type, in its own look; a tap reports its position.
 */
class OtherLoginRecyclerViewAdapter(
    private val context: Context?,
    private val items: List<SignInInfo>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<OtherLoginRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The context given at construction may be null; the parent's context is used then.
        return ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.opensdk_other_login_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.setBackgroundResource(item.background)
        holder.icon.setImageResource(item.icon)
        holder.name.setText(item.name)
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.context, item.textColor))
        // bindingAdapterPosition is read when the tap happens, so a row that moved since binding
        // reports where it is now.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = items.size
}
