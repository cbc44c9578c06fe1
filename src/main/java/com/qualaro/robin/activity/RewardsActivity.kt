/*
 * Builds the loyalty screen in code and drives it through the rewards view model, keyed by the
 * signed-in customer's e-mail. On create it lays out the balance, the reward list, the
 * earning-rule field and the birthdate field, each field with its button, then fetches the balance
 * with the birthdate and the reward list. Each reply that carries points updates the balance
 * through showPoints, and each failure goes to fail, which toasts the error.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.RewardsViewModel
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.utils.ViewUtils
import factory.RewardsViewModelFactory

/** The customer's loyalty account: points, the rewards to spend them on, earning points, and the birthdate. */
class RewardsActivity : AppCompatActivity() {
    private lateinit var viewModel: RewardsViewModel
    val points by lazy { TextView(this) }
    val rewards by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }
    val birthdate by lazy { EditText(this).apply { hint = "yyyy-MM-dd" } }
    val ruleType by lazy { EditText(this).apply { hint = getString(R.string.earning_rule_hint) } }
    /**
     * Read again on each use, so a change of signed-in customer is picked up; with nobody signed
     * in it is the empty string.
     */
    private val email get() = UserSession.getCurrentUser()?.email.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.my_rewards_title_text)
        viewModel = ViewModelProvider(this, RewardsViewModelFactory(this)).get(RewardsViewModel::class.java)
        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        page.addView(points)
        page.addView(rewards)
        page.addView(ruleType)
        page.addView(Button(this).apply {
            setText(R.string.earn_points)
            setOnClickListener { viewModel.earnPoints(email, ruleType.text.toString(), { showPoints(it.points) }, ::fail) }
        })
        page.addView(birthdate)
        page.addView(Button(this).apply {
            setText(R.string.save_birthdate)
            setOnClickListener { viewModel.updateBirthdate(email, birthdate.text.toString(), { showPoints(it.points) }, ::fail) }
        })
        setContentView(ScrollView(this).apply { addView(page) })
        viewModel.fetchRewardsPoints(email, { showPoints(it.points); birthdate.setText(it.birthdate.orEmpty()) }, ::fail)
        loadRewards()
    }

    /**
     * Clears and rebuilds the list on each call; a reward the customer can't redeem stays listed
     * but disabled.
     */
    private fun loadRewards(): Unit = viewModel.fetchRewards(email, { answer ->
        rewards.removeAllViews()
        answer.rewards.forEach { reward ->
            rewards.addView(Button(this).apply {
                text = "${reward.title} (${reward.cost})"
                isEnabled = reward.redeemable
                setOnClickListener {
                    viewModel.redeemRewardRule(reward.id, email, { r ->
                        showPoints(r.points)
                        ViewUtils.showToast(this@RewardsActivity, r.code)
                        // Reloads after every redeem, because the lower balance can change which
                        // rewards are redeemable.
                        loadRewards()
                    }, ::fail)
                }
            })
        }
    }, ::fail)

    private fun showPoints(balance: Int) {
        points.text = getString(R.string.reward_points, balance)
    }

    private fun fail(e: Throwable) = ViewUtils.showToast(this, ViewUtils.errorMessage(e))
}
