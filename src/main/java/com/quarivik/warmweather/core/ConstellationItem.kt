/*
 * Supplies the horoscope card for a flexible RecyclerView adapter: createViewHolder gathers the
 * card's nine child views into a LayoutConstellationBinding, and bindViewHolder fills them for
 * today's date. bindViewHolder resolves a SelectedDate from the current Calendar, renders it
 * through bindConstellation, and wires two click listeners that share that date through one
 * mutable reference. bindConstellation takes rating and lucky constellation from
 * SelectedDateHolder, and seeds lucky number and color from day of year plus sign ordinal, so both
 * stay fixed for a given day and sign.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.modules.constellation.ConstellationRatingView
import java.util.Calendar
import java.util.Random
import kotlin.jvm.internal.Ref

class ConstellationItem(private val context: Context) : BaseItem(), AdapterItem {

  /**
   * Loaded once per item instance, so every bind reuses the same face instead of reading the font
   * asset again.
   */
  private val typeface = Typeface.createFromAsset(context.assets, "fonts/ConstellationFont.ttf")

  override fun getLayoutId(): Int {
    return R.layout.layout_constellation
  }

  /**
   * Hash follows the context while equality is identity; two items on one context share a hash but
   * are never equal, which still keeps the equals/hashCode contract.
   */
  override fun hashCode(): Int {
    return context.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    return other === this
  }

  override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
    // Binds every child view; the first one missing is reported by its resource name.
    var missingId = R.id.iv_choose_constellation
    // missingId is moved to the next ID before each lookup, so when a lookup returns null it
    // already names that view; e.g. a missing tv_lucky_color leaves it at R.id.tv_lucky_color.
    val ivChooseConstellation = view.findViewById<ImageView>(R.id.iv_choose_constellation)
    if (ivChooseConstellation != null) {
      missingId = R.id.iv_cover
      val ivCover = view.findViewById<ImageView>(R.id.iv_cover)
      if (ivCover != null) {
        missingId = R.id.rating_view
        val ratingView = view.findViewById<ConstellationRatingView>(R.id.rating_view)
        if (ratingView != null) {
          missingId = R.id.tv_constellation
          val tvConstellation = view.findViewById<TextView>(R.id.tv_constellation)
          if (tvConstellation != null) {
            missingId = R.id.tv_constellation_date
            val tvConstellationDate = view.findViewById<TextView>(R.id.tv_constellation_date)
            if (tvConstellationDate != null) {
              missingId = R.id.tv_go_to_detail
              val tvGoToDetail = view.findViewById<TextView>(R.id.tv_go_to_detail)
              if (tvGoToDetail != null) {
                missingId = R.id.tv_lucky_color
                val tvLuckyColor = view.findViewById<TextView>(R.id.tv_lucky_color)
                if (tvLuckyColor != null) {
                  missingId = R.id.tv_lucky_constellation
                  val tvLuckyConstellation = view.findViewById<TextView>(R.id.tv_lucky_constellation)
                  if (tvLuckyConstellation != null) {
                    missingId = R.id.tv_lucky_number
                    val tvLuckyNumber = view.findViewById<TextView>(R.id.tv_lucky_number)
                    if (tvLuckyNumber != null) {
                      // The root view must be a LinearLayout, otherwise this cast throws
                      // ClassCastException before the holder is built.
                      val binding = LayoutConstellationBinding(
                        view as LinearLayout, ivChooseConstellation, ivCover, ratingView, tvConstellation,
                        tvConstellationDate, tvGoToDetail, tvLuckyColor, tvLuckyConstellation, tvLuckyNumber
                      )
                      return ConstellationViewHolder(binding, adapter)
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when some lookup returned null; the resource name makes the thrown message
    // identify the missing child.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int,
                              payloads: List<Any>) {
    // The holder must come from createViewHolder; any other type fails this cast.
    val viewHolder = holder as ConstellationViewHolder
    val calendar: Calendar = Calendar.getInstance()
    // The date sits in a mutable ObjectRef and that same ref goes to both listeners, so whatever
    // element holds when a listener runs is shared by both rather than frozen at bind time.
    val date = Ref.ObjectRef<SelectedDate>().apply {
      this.element = SelectedDateHolder.of(calendar)
    }
    bindConstellation(viewHolder, date.element, calendar)
    viewHolder.binding.ivChooseConstellation.apply {
      setOnClickListener(CalendarClickListener(this@ConstellationItem, date, viewHolder, calendar))
    }
    viewHolder.binding.root.setOnClickListener(ConstellationItemClickListener(this, date))
  }

  fun bindConstellation(viewHolder: ConstellationViewHolder, sign: SelectedDate, calendar: Calendar) {
    val constellationTextView = viewHolder.binding.tvConstellation
    constellationTextView.text = sign.title
    constellationTextView.typeface = typeface

    val dateTv = viewHolder.binding.tvConstellationDate
    dateTv.text = sign.dateRange

    val ratingView = viewHolder.binding.ratingView
    // Rating level and lucky constellation both come from SelectedDateHolder for this calendar and
    // sign.
    val score = SelectedDateHolder.ratingLevel(calendar, sign)
    ratingView.setLevel(score)

    val luckyConstellation = viewHolder.binding.tvLuckyConstellation
    luckyConstellation.text = SelectedDateHolder.luckyConstellation(calendar, sign)

    val luckyNumberTv = viewHolder.binding.tvLuckyNumber
    val random = Random()
    // Seeded from day of year plus sign ordinal, so a given day and sign always give the same
    // number in 0..20; e.g. day 45 and ordinal 3 seed 48, and a rebind later that day repeats it.
    random.setSeed(calendar.get(Calendar.DAY_OF_YEAR).toLong() + sign.ordinal)
    luckyNumberTv.text = (random.nextInt(21)).toString()

    val luckyColorTv = viewHolder.binding.tvLuckyColor
    val colorRandom = Random()
    // Same seed as the number, giving a color that is stable for the day and sign; the
    // lucky_colors array must be non-empty, since nextInt(0) throws IllegalArgumentException.
    colorRandom.setSeed(calendar.get(Calendar.DAY_OF_YEAR).toLong() + sign.ordinal)
    val luckyColorArray = AppContextHolder.appContext.resources.getStringArray(R.array.lucky_colors)
    val colorIndex = colorRandom.nextInt(luckyColorArray.size)
    val luckyColor = luckyColorArray[colorIndex]
    luckyColorTv.text = luckyColor
    viewHolder.binding.ivCover.setImageResource(sign.imageRes)
    // Clips the cover image to the view's outline, so an outline shape set on the view also shapes
    // the image.
    viewHolder.binding.ivCover.clipToOutline = true
  }

  override fun getItemType(): Int {
    return 7
  }

  /**
   * Keeps the binding so bindConstellation can reach each child view without further lookups.
   */
  class ConstellationViewHolder(
    val binding: LayoutConstellationBinding,
    adapter: Adapter<*>
  ) : FlexibleViewHolder(binding.root, adapter, false)

}
