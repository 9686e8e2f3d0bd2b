/*
 * Shows the available sign-in methods as a list and routes a tap to the chosen login page through
 * Navigator. initView builds the list, the agreement text and the checkbox. loginTypeClick reads
 * the checkbox before navigating and passes its state on as check_status. showProgress and
 * hideProgress toggle the loading view together with the base class progress.
 */
package com.fenmetix.opensdk.ui

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.base.AbstractLoginFragment
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.util.ScreenUtil
import com.fenmetix.libopensdk.util.TextViewUtil
import com.fenmetix.opensdk.otherlogin.R

class OtherLoginFragment : AbstractLoginFragment() {

    private var loading: LinearLayout? = null
    private var contractContainer: LinearLayout? = null
    private var checkBox: CheckBox? = null

    override fun setRootLayoutId(): Int {
        return R.layout.opensdk_other_login_fragment
    }

    override fun initView(rootView: View) {
        loading = rootView.findViewById(R.id.loading)

        val backBtn: ImageView = rootView.findViewById(R.id.back)
        backBtn.setOnClickListener { onBack() }
        val closeBtn: ImageView = rootView.findViewById(R.id.close)
        closeBtn.setOnClickListener { onClose() }

        backBtn.visibility = View.INVISIBLE
        closeBtn.visibility = View.VISIBLE

        val otherLoginRecyclerView: RecyclerView = rootView.findViewById(R.id.other_login)
        // signInList is both the adapter data and the lookup for taps, so the tapped position
        // indexes this same list.
        val signInList = SignInRepository.findAll()
        otherLoginRecyclerView.addItemDecoration(ItemDecorationSpace(ScreenUtil.dip2px(activity, 6f)))
        val adapter =
                OtherLoginRecyclerViewAdapter(activity, signInList) {
                    loginTypeClick(signInList[it])
                }

        // With more than one stored key the methods are shown in two columns; with one or none the
        // list wraps its content in a single column.
        if (SignInRepository.findAllKeys().size > 1) {
            otherLoginRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        } else {
            otherLoginRecyclerView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            otherLoginRecyclerView.layoutManager = LinearLayoutManager(activity)
        }
        otherLoginRecyclerView.adapter = adapter

        contractContainer = rootView.findViewById(R.id.contract_container)
        val contractConfig = InitConfigRepository.getContractConfig()
        // The agreement row is shown only when the config switch is exactly the string "true". A
        // missing config hides the row, which also turns off the agreement check.
        if (contractConfig?.switch == "true") {
            contractContainer?.visibility = View.VISIBLE
        } else {
            contractContainer?.visibility = View.INVISIBLE
        }

        checkBox = rootView.findViewById(R.id.check_contract)
        // The box starts checked, so login is allowed unless the user clears it.
        checkBox?.isChecked = true

        if (isShowBackBtn) {
            backBtn.visibility = View.VISIBLE
        }

        // 用户协议
        val agreeTextView: TextView = rootView.findViewById(R.id.other_privacy_agree)
        val preAgree: String = getString(R.string.opensdk_already_read)
        val contract: String = getString(R.string.game_contract_url)
        val and: String = getString(R.string.opensdk_contract_and)
        val privacy: String = getString(R.string.game_privacy_url)
        // The click handler compares the text it receives with contract and privacy to decide
        // which page to open.
        val agreeContent: String = preAgree + contract + and + privacy
        val clickedTexts = arrayOf(contract, privacy)
        val blueColor = resources.getColor(R.color.opensdk_blueView)
        agreeTextView.movementMethod = LinkMovementMethod.getInstance()
        agreeTextView.setText(
            TextViewUtil.addClickPart(
                blueColor, agreeContent, clickedTexts
            ) {
                if (it == contract) {
                    displayContract()
                } else if (it == privacy) {
                    displayPrivacy()
                }
            }, TextView.BufferType.SPANNABLE
        )
    }

    override fun withStrMap(data: Map<String, String?>) {
        if (TextUtils.isEmpty(data["check_status"])) {

        }
    }

    private fun loginTypeClick(signInInfo: SignInInfo) {
        // Email code and mobile code logins skip the agreement check; every other method is
        // blocked with a toast while the visible box is unchecked.
        if (contractNotChecked() && (signInInfo.pageId != UIPageType.EMAIL_CODE && signInInfo.pageId != UIPageType.MOBILE_CODE)) {
            showToast(resources.getString(R.string.opensdk_agreement_not_checked))
            return
        }
        showProgress()
        // The next page gets back and close buttons and the checkbox state as the string true or
        // false. checkBox must already be set by initView, or the !! throws.
        Navigator.buildEvent()
                .pageId(signInInfo.pageId)
                .context(activity)
                .bridge(this)
                .withStr("back_button", "true")
                .withStr("close_button", "true")
                .withStr("check_status", "${checkBox!!.isChecked}")
                .broadcast()
    }

    private fun displayContract() {
        Navigator.buildEvent()
                .pageId(UIPageType.GAME_CONTRACT)
                .broadcast()
    }

    private fun displayPrivacy() {
        Navigator.buildEvent()
                .pageId(UIPageType.GAME_PRIVACY)
                .broadcast()
    }

    /**
     * Returns true only when the agreement row is visible and the checkbox exists and is
     * unchecked, so a hidden row never blocks login.
     */
    private fun contractNotChecked(): Boolean {
        if (contractContainer == null || contractContainer!!.visibility != View.VISIBLE) {
            return false
        }
        if (checkBox != null && !checkBox!!.isChecked) {
            return true
        }
        return false
    }

    /**
     * Shows this fragment's own loading view before the base class progress handling runs.
     */
    override fun showProgress() {
        loading?.visibility = View.VISIBLE
        super.showProgress()
    }

    override fun hideProgress() {
        loading?.visibility = View.GONE
        super.hideProgress()
    }
}
