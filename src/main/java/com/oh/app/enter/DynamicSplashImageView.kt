/*
 * Shows a special splash image on chosen days of the year and hides itself on all other days. The
 * check runs once, in init, when the view is created, and reads the current device time. The year
 * is never compared, so each image comes back every year on the same day.
 */
package com.oh.app.enter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.oh.app.R
import java.util.Calendar

class DynamicSplashImageView(context: Context,
                             attrs: AttributeSet?) : AppCompatImageView(context, attrs) {


    /**
     * Calendar.MONTH counts from 0, so a month argument of 6 matches the seventh month. Each call
     * reads a new Calendar in the default time zone.
     */
    fun isDate(month: Int, day: Int) = Calendar.getInstance().let {
        it[Calendar.MONTH] == month && it[Calendar.DAY_OF_MONTH] == day
    }

    init {
        // The first matching branch wins, and since every month and day pair is distinct at most
        // one matches. On a day with no entry the view becomes GONE and takes no layout space.
        when {
            isDate(6, 1) -> setImageResource(R.drawable.splash_bg_20210701)
            isDate(6, 7) -> setImageResource(R.drawable.splash_bg_20210707)
            isDate(6, 22) -> setImageResource(R.drawable.splash_bg_20210722)
            isDate(7, 1) -> setImageResource(R.drawable.splash_bg_20210801)
            isDate(7, 7) -> setImageResource(R.drawable.splash_bg_20210807)
            isDate(7, 8) -> setImageResource(R.drawable.splash_bg_20210808)
            isDate(7, 14) -> setImageResource(R.drawable.splash_bg_20210814)
            isDate(7, 23) -> setImageResource(R.drawable.splash_bg_20210823)
            isDate(8, 7) -> setImageResource(R.drawable.splash_bg_20210907)
            isDate(8, 10) -> setImageResource(R.drawable.splash_bg_20210910)
            isDate(8, 21) -> setImageResource(R.drawable.splash_bg_20210921)
            isDate(8, 23) -> setImageResource(R.drawable.splash_bg_20210923)
            isDate(9, 1) -> setImageResource(R.drawable.splash_bg_20211001)
            isDate(9, 8) -> setImageResource(R.drawable.splash_bg_20211008)
            isDate(9, 14) -> setImageResource(R.drawable.splash_bg_20211014)
            isDate(9, 23) -> setImageResource(R.drawable.splash_bg_20211023)
            isDate(10, 7) -> setImageResource(R.drawable.splash_bg_20211107)
            isDate(10, 22) -> setImageResource(R.drawable.splash_bg_20211122)
            isDate(11, 7) -> setImageResource(R.drawable.splash_bg_20211207)
            isDate(11, 21) -> setImageResource(R.drawable.splash_bg_20211221)
            else -> visibility = View.GONE
        }
    }

}
