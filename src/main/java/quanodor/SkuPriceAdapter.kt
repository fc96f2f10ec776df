/*
 * Turns a list of Play Billing SkuDetails into RecyclerView rows of subscription prices, with one
 * of three row layouts chosen per item. onBindViewHolder reads each SkuDetails, builds a period
 * label, a price description and a styled saving text through the private helpers, then passes
 * them to a BaseViewHolder subclass through bind and setOriginalPrice. Two pieces of adapter state
 * are shared by all helpers: the selected row index and a monthly price in micros that is cached
 * on first use. A row click changes the selection and rebinds every row. Binding the selected row
 * reports its title and description to priceSelectListener.
 */
package quanodor

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import common.widget.view.ContainerLayout
import com.android.billingclient.api.SkuDetails
import com.fennomex.camera.account.R
import kotlin.math.roundToInt

/**
 * isTestB puts every row on the single TestB layout. priceSelectListener receives the button title
 * and the price description of whichever row is bound as selected.
 */
class SkuPriceAdapter(
    private val context: Context,
    private var skuDetailsList: List<SkuDetails>,
    private val isTestB: Boolean,
    private val priceSelectListener: (String, String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_PRICE = 1
        private const val VIEW_TYPE_PRICE_TEST_B = 0
        private const val VIEW_TYPE_PRICE_YEARLY = 2

        /**
         * Maps a sku id to a period key by substring match, so any id containing the fragment
         * matches. An id matching none of the fragments yields an empty string.
         */
        fun getSkuPeriodName(sku: String): String {
            return when {
                sku.contains("subs_weekly") -> "weekly"
                sku.contains("subs_monthly") -> "monthly"
                sku.contains("subs_quarterly") -> "quarter"
                sku.contains("subs_half_yearly") -> "half_yearly"
                sku.contains("subs_yearly") -> "yearly"
                sku.contains("inapp_subs_lifelong_vip") -> "forever"
                else -> ""
            }
        }
    }

    /**
     * Holds -1 while nothing is selected. Any value outside the list range leaves every row
     * unselected, and getSelectedSkuDetails returns null for it.
     */
    private var selectedPosition = -1
    /**
     * Price in micros of the first sku containing "subs_monthly". Zero means not yet looked up, or
     * that no monthly sku exists. Once it is positive, the helpers keep reusing it, including
     * after setSkuDetailsList swaps the list.
     */
    private var monthlyPrice = 0L

    /**
     * The yearly layout is chosen only when isTestB is false. "subs_half_yearly" does not contain
     * "subs_yearly", so half-yearly rows get the plain price layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (isTestB) {
            return VIEW_TYPE_PRICE_TEST_B
        } else {
            return if (skuDetailsList[position].sku.contains("subs_yearly")) VIEW_TYPE_PRICE_YEARLY else VIEW_TYPE_PRICE
        }
    }

    /**
     * Each view type returned by getItemViewType has its own layout and holder here. Any other
     * value falls back to PriceViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PRICE_TEST_B -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_price_test_b, parent, false)
                TestBViewHolder(itemView)
            }
            VIEW_TYPE_PRICE_YEARLY -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_price_yearly, parent, false)
                YearlyViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_price, parent, false)
                PriceViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (skuDetailsList.isNotEmpty()) {
            skuDetailsList.size
        } else {
            0
        }
    }

    /**
     * The lifelong check runs first, so a lifelong sku with a free trial still gets
     * lifelong_vip_start. Skus without a trial fall back to the same string.
     */
    private fun getTitleForSku(details: SkuDetails): String {
        return when {
            details.sku.contains("inapp_subs_lifelong_vip") -> context.getString(R.string.lifelong_vip_start)
            !TextUtils.isEmpty(details.freeTrialPeriod) -> context.getString(R.string.free_trial)
            else -> context.getString(R.string.lifelong_vip_start)
        }
    }

    /**
     * The introductory branch wins over the free-trial branch. As a result, the price argument
     * reaching after_trial_ends is always details.price, because onBindViewHolder substitutes
     * introductoryPrice only when the introductory amount is positive. The result is empty when
     * neither branch applies.
     */
    private fun getPriceDescription(details: SkuDetails, price: String, period: String, periodName: String): String {
        return when {
            details.introductoryPriceAmountMicros > 0 ->  String.format(context.getString(R.string.subscribe_has_discount), details.introductoryPrice, period, details.price, periodName)
            !TextUtils.isEmpty(details.freeTrialPeriod) -> context.getString(R.string.after_trial_ends, price, periodName)
            else -> ""
        }
    }

    /**
     * Builds what a longer plan would cost at the monthly rate. With a monthly price of 9,990,000
     * micros and a yearly sku, 9,990,000 × 12 / 1,000,000 gives "USD 119.88". Skus with an
     * introductory price return their regular formatted price instead.
     */
    private fun getPriceWithMonthly(details: SkuDetails): String {
        if (details.introductoryPriceAmountMicros > 0) {
            return details.price
        }
        if (monthlyPrice <= 0) {
            monthlyPrice = skuDetailsList.firstOrNull { it.sku.contains("subs_monthly") }?.priceAmountMicros ?: 0
        }
        // An empty result makes TestBViewHolder.setOriginalPrice hide its view. The other holders
        // ignore the value.
        if (monthlyPrice == 0L) {
            return ""
        }
        // Monthly, weekly and lifelong skus have no multiplier and return empty.
        val monthlyCount = when {
            details.sku.contains("subs_quarterly") -> 3
            details.sku.contains("subs_half_yearly") -> 6
            details.sku.contains("subs_yearly") -> 12
            else -> return ""
        }
        return details.priceCurrencyCode + " " + String.format("%.2f", (monthlyPrice * monthlyCount).toFloat() / (1000 * 1000))
    }

    // 0: percent off, 1: average monthly price, 2: amount saved
    private fun getSaveText(details: SkuDetails, selected: Boolean): CharSequence {
        // An unknown style value yields the "0" sentinel, which onBindViewHolder reads as "no
        // discount to show".
        return when (SubscribeConfig.getPriceStyle()) {
            0 -> {
                buildSavingTextForMonthly(details, selected)
            }
            1 -> {
                getQuarterlyAverageText(details, selected)
            }
            2 -> {
                getDiscountSaveText(details, selected)
            }
            else -> "0"
        }
    }

    /**
     * Rounds the ratio to a whole percent. For example, 39,880,000 / 119,880,000 = 0.3327, which
     * becomes "33% " followed by the off string. The enlarged, weighted span covers everything
     * before the off string.
     */
    private fun buildDiscountPercent(discountPrice: Long, originPrice: Long, selected: Boolean): CharSequence {
        val text = (((discountPrice / originPrice.toDouble()) * 100).roundToInt().toString() + "% " + context.getString(R.string.subscribe_off))
        return createStyledText(text, 0, text.length - context.getString(R.string.subscribe_off).length, 1.4F, selected)
    }

    private fun buildSavingTextForMonthly(details: SkuDetails, selected: Boolean): CharSequence {
        // With an introductory price, the percent compares the introductory amount against the
        // regular price of the same sku. The monthly sku is not involved in that case.
        if (details.introductoryPriceAmountMicros > 0) {
            val discount = details.priceAmountMicros - details.introductoryPriceAmountMicros
            if (discount <= 0) {
                return "0"
            }
            return buildDiscountPercent(discount, details.priceAmountMicros, selected)
        }
        val originalPrice = details.priceAmountMicros
        val monthlyCount  = when {
            details.sku.contains("subs_monthly") -> 1
            details.sku.contains("subs_quarterly") -> 3
            details.sku.contains("subs_half_yearly") -> 6
            details.sku.contains("subs_yearly") -> 12
            else -> return "0"
        }
        // Fills the monthlyPrice cache on first use. The same lookup is repeated in each helper,
        // so any of them may be the first to run.
        if (monthlyPrice <= 0) {
            monthlyPrice = skuDetailsList.firstOrNull { it.sku.contains("subs_monthly") }?.priceAmountMicros ?: 0
        }
        if (monthlyPrice == 0L) {
            return "0"
        }
        // A percent is produced only when the plan is cheaper than paying monthly. A yearly price
        // of 80,000,000 against 9,990,000 × 12 = 119,880,000 saves 39,880,000, which shows as 33%.
        // Equal or higher prices return "0". A monthly sku compares with itself, so it also
        // returns "0".
        if ((originalPrice > 0) && (monthlyPrice * monthlyCount > originalPrice)) {
            val saveAmount = (monthlyPrice * monthlyCount) - originalPrice
            val originalMonthlyPrice = monthlyPrice * monthlyCount
            return buildDiscountPercent(saveAmount, originalMonthlyPrice, selected)
        }
        return "0"
    }

    /**
     * getQuarterlyAverageText passes the currency code as period, which gives text such as "USD
     * 8.00/" plus the month string. Size and weight apply to everything before the month string.
     */
    private fun buildMonthlyPrice(price: Float, period: String, selected: Boolean) : CharSequence {
        val text = period + " " + (String.format("%.2f", price)) + "/" + context.getString(R.string.month)
        return createStyledText(text, 0, text.length - context.getString(R.string.month).length, 1.2F, selected)
    }

    /**
     * Divides the introductory amount when present, otherwise the regular amount, by the plan
     * length in months. A quarterly 24,000,000 micros gives 8.00. Weekly, monthly and lifelong
     * skus return "0".
     */
    private fun getQuarterlyAverageText(details: SkuDetails, selected: Boolean): CharSequence {
        var price = if (details.introductoryPriceAmountMicros > 0) {
            details.introductoryPriceAmountMicros
        } else {
            details.priceAmountMicros
        }
        if (details.sku.contains("subs_quarterly")) {
            return buildMonthlyPrice(price.toFloat() / (3 * 1000 * 1000), details.priceCurrencyCode, selected)
        } else if (details.sku.contains("subs_half_yearly")) {
            return buildMonthlyPrice(price.toFloat() / (6 * 1000 * 1000), details.priceCurrencyCode, selected)
        }  else if (details.sku.contains("subs_yearly")) {
            return buildMonthlyPrice(price.toFloat() / (12 * 1000 * 1000), details.priceCurrencyCode, selected)
        }
        return "0"
    }

    /**
     * The text is the save string, the currency code, then the amount in units with two decimals.
     * Only the save string is enlarged and weighted.
     */
    private fun buildSavingText(saveAmount: Long, originPrice: String, selected: Boolean): CharSequence {
        val text =  context.getString(R.string.subscribe_save) + " " + originPrice + " " + String.format("%.2f", saveAmount.toFloat() / (1000 * 1000))
        return createStyledText(text, 0, context.getString(R.string.subscribe_save).length, 1.2F, selected)
    }

    /**
     * Used for yearly rows outside TestB. Without an introductory price, the saving is twelve
     * monthly payments minus the yearly price: 119,880,000 − 80,000,000 = 39,880,000, which shows
     * as 39.88. The average is 80,000,000 / 12,000,000 = 6.67 per month.
     */
    private fun getYearlySaveText(details: SkuDetails, selected: Boolean): CharSequence {
        if (monthlyPrice <= 0) {
            monthlyPrice = skuDetailsList.firstOrNull { it.sku.contains("subs_monthly") }?.priceAmountMicros ?: 0
        }
        if (monthlyPrice == 0L) {
            return "0"
        }
        var originalPrice = details.priceAmountMicros
        var saveAmount = (monthlyPrice * 12) - details.priceAmountMicros
        // With an introductory price, the saving becomes regular minus introductory, and the
        // monthly average is based on the introductory amount.
        if (details.introductoryPriceAmountMicros > 0) {
            saveAmount = details.priceAmountMicros - details.introductoryPriceAmountMicros
            originalPrice = details.introductoryPriceAmountMicros
        }
        // No positivity check is made here, so the saving text is built whatever the sign of
        // saveAmount.
        val fullText = (context.getString(R.string.subscribe_save) + " " + details.priceCurrencyCode + " " + (String.format("%.2f", saveAmount.toFloat() / (1000 * 1000))))
        var styledSequence: CharSequence = fullText
        // Only selected rows get colour spans: white over the save string and color_ff2d67 over
        // the rest. Unselected rows get plain text.
        if (selected) {
            val text = SpannableString(fullText)
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff2d67)),
                context.getString(R.string.subscribe_save).length, fullText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
                0, context.getString(R.string.subscribe_save).length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            styledSequence = text
        }
        val averageText = details.priceCurrencyCode + " " + String.format("%.2f", originalPrice.toFloat() / (12 * 1000 * 1000)) + "/" + context.getString(R.string.month)
        // The saving part and the monthly average are joined by a comma. Only the saving part
        // carries spans.
        return SpannableStringBuilder().append(styledSequence).append(",").append(averageText)
    }

    /**
     * An introductory price returns its difference from the regular price directly. That
     * difference is not checked for sign.
     */
    private fun getDiscountSaveText(details: SkuDetails, selected: Boolean): CharSequence {
        if (details.introductoryPriceAmountMicros > 0) {
            val saveAmount = details.priceAmountMicros - details.introductoryPriceAmountMicros
            return buildSavingText(saveAmount, details.priceCurrencyCode, selected)
        }
        if (monthlyPrice <= 0) {
            monthlyPrice = skuDetailsList.firstOrNull { it.sku.contains("subs_monthly") }?.priceAmountMicros ?: 0
        }
        if (monthlyPrice == 0L) {
            return "0"
        }
        // The value held in originPrice is the amount saved against paying monthly. Zero or
        // negative savings return "0" below.
        val originPrice = when {
            details.sku.contains("subs_quarterly") -> monthlyPrice * 3 - details.priceAmountMicros
            details.sku.contains("subs_half_yearly") -> monthlyPrice * 6 - details.priceAmountMicros
            details.sku.contains("subs_yearly") -> monthlyPrice * 12 - details.priceAmountMicros
            else -> return "0"
        }
        if (originPrice <= 0) {
            return "0"
        }
        return buildSavingText(originPrice, details.priceCurrencyCode, selected)
    }

    /**
     * The relative size and the bold or normal style cover start to end only. The colour span
     * always covers the whole text.
     */
    private fun createStyledText(text: String, start: Int, end: Int, sizePro: Float, selected: Boolean): SpannableString {
        val spannableText = SpannableString(text)
        spannableText.setSpan(RelativeSizeSpan(sizePro), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (selected) {
            spannableText.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff2d67)), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            spannableText.setSpan(StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_1c190e)), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableText
    }

    /**
     * Each bind rebuilds all texts from the current SkuDetails and the current selectedPosition. A
     * selection change therefore needs a full rebind, which the click listener triggers.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val selected = position == selectedPosition
        val priceDetails = skuDetailsList[position]
        val buttonTitle = getTitleForSku(priceDetails)
        val withOldPrice = priceDetails.introductoryPriceAmountMicros > 0
        val price = if (withOldPrice) {
            priceDetails.introductoryPrice
        } else {
            priceDetails.price
        }

        val viewType = getItemViewType(position)
        // Only TestB and yearly rows compute a saving text. Plain price rows get an empty string,
        // which is not "0", so showOriginalPrice stays true for them.
        val discountText: CharSequence = when (viewType) {
            VIEW_TYPE_PRICE_TEST_B -> {
                getSaveText(priceDetails, selected)
            }
            VIEW_TYPE_PRICE_YEARLY -> {
                getYearlySaveText(priceDetails, selected)
            }
            else -> ""
        }
        // The helpers return the literal String "0" whenever no saving applies. Styled results are
        // SpannableStrings and never equal it.
        val showOriginalPrice = discountText != "0"
        var testBDate = ""
        var testBDateOfPrice = ""
        (holder as? BaseViewHolder)?.apply {
            // For periodic skus, the row label is the "first" wording with an introductory price
            // and the plain period name without one. A sku that matches no branch gets empty texts
            // and a collapsed container.
            when {
                priceDetails.sku.contains("subs_weekly") -> {
                    val period = if (withOldPrice) {
                        context.getString(R.string.first_time, context.getString(R.string.week))
                    } else {
                        context.getString(R.string.weekly)
                    }
                    testBDate = period
                    testBDateOfPrice = getPriceDescription(priceDetails, price, context.getString(R.string.week), context.getString(R.string.weekly))
                }
                priceDetails.sku.contains("subs_monthly") -> {
                    val period = if (withOldPrice) {
                        context.getString(R.string.first_time, context.getString(R.string.month))
                    } else {
                        context.getString(R.string.monthly)
                    }
                    testBDate = period
                    testBDateOfPrice = getPriceDescription(priceDetails, price, context.getString(R.string.month), context.getString(R.string.monthly))
                }
                priceDetails.sku.contains("subs_quarterly") -> {
                    val period = if (withOldPrice) {
                        context.getString(R.string.first_time, context.getString(R.string.quarter))
                    } else {
                        context.getString(R.string.quarterly)
                    }
                    testBDate = period
                    testBDateOfPrice = getPriceDescription(priceDetails, price, context.getString(R.string.quarter), context.getString(R.string.quarterly))
                }
                priceDetails.sku.contains("subs_half_yearly") -> {
                    val period =  if (withOldPrice) {
                        context.getString(R.string.first_time, context.getString(R.string.half_year))
                    } else {
                        context.getString(R.string.half_yearly)
                    }
                    testBDate = period
                    testBDateOfPrice = getPriceDescription(priceDetails, price, context.getString(R.string.half_year), context.getString(R.string.half_yearly))
                }
                priceDetails.sku.contains("subs_yearly") -> {
                    val period =  if (withOldPrice) {
                        context.getString(R.string.first_time, context.getString(R.string.year))
                    } else {
                        context.getString(R.string.yearly)
                    }
                    testBDate = period
                    testBDateOfPrice = getPriceDescription(priceDetails, price, context.getString(R.string.year), context.getString(R.string.yearly))
                }
                priceDetails.sku.contains("inapp_subs_lifelong_vip") -> {
                    testBDate = context.getString(R.string.lifelong_vip)
                    testBDateOfPrice = ""
                }
                else -> {
                    testBDate = ""
                    testBDateOfPrice = ""
                    // hide collapses the row container. Nothing in bind makes the container
                    // visible again.
                    hide()
                }
            }
            // bind is called for every row, including hidden ones. For the selected row it invokes
            // priceSelectListener during binding.
            bind(testBDate, buttonTitle, testBDateOfPrice, price, discountText, selected, showOriginalPrice, priceSelectListener)
            // Only TestBViewHolder overrides setOriginalPrice. The other holders discard this
            // value.
            setOriginalPrice(getPriceWithMonthly(priceDetails))
            // The lambda captures the position of this bind. notifyDataSetChanged then rebinds all
            // rows, so the old row loses its selected state and the new row reports to
            // priceSelectListener.
            setOnItemClickListener(View.OnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
            })
        }
    }

    /**
     * Common contract that lets onBindViewHolder fill any of the three layouts without knowing
     * which one it has.
     */
    abstract class BaseViewHolder(view: View): RecyclerView.ViewHolder(view) {
        abstract fun bind(date: String,
                          btnTitle: String,
                          dateOfPrice: String,
                          price: String,
                          rate: CharSequence,
                          showSelect: Boolean,
                          showDiscount: Boolean,
                          selectPrice: (String, String) -> Unit)

        abstract fun hide()
        abstract fun setOnItemClickListener(listener: View.OnClickListener)

        /**
         * The default does nothing, so holders without an original-price view can ignore the
         * value.
         */
        open fun setOriginalPrice(originalPrice: String) { }
    }

    /**
     * Plain layout for non-TestB, non-yearly rows. It shows only the date and price and ignores
     * rate and showDiscount.
     */
    class PriceViewHolder(view: View): BaseViewHolder(view) {

        private val dateView: TextView = view.findViewById(R.id.tv_date)
        private val priceView: TextView = view.findViewById(R.id.tv_price)
        private val container: LinearLayout = view.findViewById(R.id.ll_container)
        private val selectIcon: ImageView = view.findViewById(R.id.iv_select)

        override fun setOnItemClickListener(listener: View.OnClickListener) {
            container.setOnClickListener(listener)
        }


        override fun bind(date: String,
                          btnTitle: String,
                          dateOfPrice: String,
                          price: String,
                          rate: CharSequence,
                          showSelect: Boolean,
                          showDiscount: Boolean,
                          selectPrice: (String, String) -> Unit) {
            // The callback fires only for the selected row, so it runs again on every rebind of
            // that row.
            if (showSelect) {
                selectPrice(btnTitle, dateOfPrice)
            }
            selectIcon.isSelected = showSelect
            container.isSelected = showSelect
            dateView.text = date
            priceView.text = price

            if (showSelect) {
                dateView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_1d1d1d))
                priceView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_1d1d1d))
            } else {
                dateView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_801c190e))
                priceView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_801c190e))
            }
        }

        override fun hide() {
            container.visibility = View.GONE
        }
    }

    /**
     * Yearly layout. It always shows the rate text, including the "0" sentinel, because
     * showDiscount is ignored here.
     */
    class YearlyViewHolder(view: View): BaseViewHolder(view) {
        private val dateView: TextView = view.findViewById(R.id.tv_date)
        private val priceView: TextView = view.findViewById(R.id.tv_price)
        private val container: ConstraintLayout = view.findViewById(R.id.ll_container)
        private val discountView: TextView = view.findViewById(R.id.tv_discount)
        private val selectIcon: ImageView = view.findViewById(R.id.iv_select)
        private val contentContainer: ContainerLayout = view.findViewById(R.id.rl_content_container)

        override fun bind(date: String, btnTitle: String, dateOfPrice: String, price: String, rate: CharSequence, showSelect: Boolean, showDiscount: Boolean, selectPrice: (String, String) -> Unit) {
            if (showSelect) {
                selectPrice(btnTitle, dateOfPrice)
            }
            selectIcon.isSelected = showSelect
            container.isSelected = showSelect
            dateView.text = date
            priceView.text = price
            discountView.text = rate

            if (showSelect) {
                dateView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_1d1d1d))
                priceView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_1d1d1d))
                // Selected and unselected states swap the content background and the discount
                // badge colours together, so both branches must set the same views.
                contentContainer.setBackground(ContextCompat.getDrawable(contentContainer.context, R.drawable.rectangle_stroke_1d1d1d_8dp))
                discountView.setBackground(ContextCompat.getDrawable(discountView.context, R.color.color_1c190e))
                discountView.setTextColor(ContextCompat.getColor(discountView.context, R.color.white))
            } else {
                contentContainer.setBackground(ContextCompat.getDrawable(contentContainer.context, R.drawable.subscribe_bg_unselect))
                discountView.setBackground(ContextCompat.getDrawable(discountView.context, R.color.color_e0e0e0))
                discountView.setTextColor(ContextCompat.getColor(discountView.context, R.color.color_1c190e))
                dateView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_801c190e))
                priceView.setTextColor(ContextCompat.getColor(dateView.context, R.color.color_801c190e))
            }
        }

        override fun hide() {
            container.visibility = View.GONE
        }

        override fun setOnItemClickListener(listener: View.OnClickListener) {
            container.setOnClickListener(listener)
        }

    }

    /**
     * Layout used for every row when isTestB is set. Its discount badge and original-price view
     * are shown or hidden per row.
     */
    class TestBViewHolder(view: View): BaseViewHolder(view) {
        private val dateView: TextView = view.findViewById(R.id.tv_date)
        private val priceView: TextView = view.findViewById(R.id.tv_price)
        private val discountContainer: LinearLayout = view.findViewById(R.id.ll_discount)
        private val discountText: TextView = view.findViewById(R.id.tv_discount)
        private val originalPriceView: TextView = view.findViewById(R.id.tv_original_price)
        private val container: LinearLayout = view.findViewById(R.id.ll_container)
        private val selectIcon: ImageView = view.findViewById(R.id.iv_select)

        override fun bind(date: String, btnTitle: String, dateOfPrice: String, price: String, rate: CharSequence, showSelect: Boolean, showDiscount: Boolean, selectPrice: (String, String) -> Unit) {
            if (showSelect) {
                selectPrice(btnTitle, dateOfPrice)
            }
            selectIcon.isSelected = showSelect
            container.isSelected = showSelect
            if (showSelect) {
                discountContainer.setBackground(ContextCompat.getDrawable(discountContainer.context, R.drawable.rectangle_d0ff2d67_13dp))
            } else {
                discountContainer.setBackground(ContextCompat.getDrawable(discountContainer.context, R.drawable.rectangle_b3ffffff_13dp))
            }
            dateView.text = date
            priceView.text = price
            discountText.text = rate
            // Collapses the badge when onBindViewHolder found no saving, meaning the rate was the
            // "0" sentinel.
            discountContainer.visibility = if (showDiscount) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        /**
         * An empty string means no monthly-based comparison price exists, for example with an
         * introductory price or no monthly sku.
         */
        override fun setOriginalPrice(originalPrice: String) {
            if (TextUtils.isEmpty(originalPrice)) {
                originalPriceView.visibility = View.GONE
            } else {
                originalPriceView.visibility = View.VISIBLE
                originalPriceView.text = originalPrice
            }
        }

        override fun hide() {
            container.visibility = View.GONE
        }

        override fun setOnItemClickListener(listener: View.OnClickListener) {
            container.setOnClickListener(listener)
        }
    }

    /**
     * Changes the index without notifying the adapter, so rows already on screen keep their old
     * state until they are next bound.
     */
    fun setSelectedPosition(pos: Int) {
        this.selectedPosition = pos
    }

    /**
     * Returns null while nothing is selected or when the stored index no longer fits the current
     * list.
     */
    fun getSelectedSkuDetails(): SkuDetails? {
        if (skuDetailsList.isNotEmpty() && selectedPosition >= 0 && selectedPosition < skuDetailsList.size) {
            return skuDetailsList[selectedPosition]
        }
        return null
    }

    /**
     * Replaces the list and rebinds everything. selectedPosition and the cached monthlyPrice are
     * kept as they were.
     */
    fun setSkuDetailsList(data: List<SkuDetails>) {
        skuDetailsList = data
        notifyDataSetChanged()
    }

}
