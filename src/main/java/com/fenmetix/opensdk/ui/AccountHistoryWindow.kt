/*
 * Shows saved users in a drop-down popup list. Choosing a user or the add entry runs the caller's
 * handler and then closes the popup, while deleting a user leaves it open.
 */
package com.fenmetix.opensdk.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.opensdk.quicklogin.R

class AccountHistoryWindow(
    contentView: View?,
    width: Int,
    height: Int,
    focus: Boolean,
    userViewHolderClick: (String) -> Unit,
    addUserViewHolderClick: () -> Unit,
    delUserViewHolderClick: (String) -> Unit
) : PopupWindow(contentView, width, height, focus) {

    private val adapter: UserListAdapter = UserListAdapter(
        {
            userViewHolderClick(it)
            dismiss()
        },
        {
            addUserViewHolderClick()
            dismiss()
        },
        delUserViewHolderClick
    )

    init {
        // Every step tolerates a null content view, which leaves the popup without a list.
        val recyclerView = contentView?.findViewById<RecyclerView>(R.id.account_list)
        recyclerView?.adapter = adapter
        val layoutManager = LinearLayoutManager(contentView?.context)
        layoutManager.isSmoothScrollbarEnabled = true
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        isTouchable = true
        isFocusable = true
        val colorDrawable = ColorDrawable(0x033FF000)
        setBackgroundDrawable(colorDrawable)
    }

    fun submitList(list: List<User>) {
        adapter.submitList(list)
    }

    /**
     * When the anchor is null, nothing is shown and the callback is skipped. Otherwise the content
     * is measured, the popup appears below the anchor, and then the callback runs.
     */
    fun show(v: View?, callback: () -> Unit) {
        v?.let {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            showAsDropDown(it)
            callback()
        }
    }
}
