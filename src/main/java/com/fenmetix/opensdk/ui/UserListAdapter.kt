/*
 * Shows the submitted users followed by one add row: the count is the list size plus one, and the
 * view type picks which of the two layouts a position gets. The diff callback matches users by
 * open id and redraws a row when equals says the user changed.
 */
package com.fenmetix.opensdk.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.opensdk.quicklogin.R

/**
 * The stored accounts, each to pick or delete by its open id, then a row to add an account.
 */
class UserListAdapter(
    private val onUserClick: (String) -> Unit,
    private val onAddUserClick: () -> Unit,
    private val onDeleteUserClick: (String) -> Unit
) : ListAdapter<User, UserListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The extra item is the add row, so an empty list still shows one row.
     */
    override fun getItemCount() = super.getItemCount() + 1

    /**
     * Positions past the users are the add row, e.g. with two users positions 0 and 1 are users
     * and 2 is the add row.
     */
    override fun getItemViewType(position: Int) = if (position < currentList.size) USER else ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == USER) R.layout.opensdk_account_item else R.layout.opensdk_account_add_item
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == ADD) {
            holder.itemView.setOnClickListener { onAddUserClick() }
            return
        }
        // getItem is reached only for positions below the list size, since the add row returned
        // above.
        val user = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.account_name).text = user.name
        holder.itemView.setOnClickListener { onUserClick(user.openId) }
        holder.itemView.findViewById<View>(R.id.account_delete).setOnClickListener { onDeleteUserClick(user.openId) }
    }

    companion object {
        private const val USER = 0
        private const val ADD = 1

        private val DIFF = object : DiffUtil.ItemCallback<User>() {
            override fun areItemsTheSame(oldItem: User, newItem: User) = oldItem.openId == newItem.openId

            override fun areContentsTheSame(oldItem: User, newItem: User) = oldItem == newItem
        }
    }
}
