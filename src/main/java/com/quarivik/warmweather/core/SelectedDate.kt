package com.quarivik.warmweather.core

import com.oh.app.R

/** The 12 signs with their date ranges (month, day of the first day). */
enum class SelectedDate(val title: String, val dateRange: String, val imageRes: Int, val startMonth: Int, val startDay: Int) {
    ARIES("白羊座", "03.21-04.19", R.drawable.constellation_aries, 3, 21),
    TAURUS("金牛座", "04.20-05.20", R.drawable.constellation_taurus, 4, 20),
    GEMINI("双子座", "05.21-06.21", R.drawable.constellation_gemini, 5, 21),
    CANCER("巨蟹座", "06.22-07.22", R.drawable.constellation_cancer, 6, 22),
    LEO("狮子座", "07.23-08.22", R.drawable.constellation_leo, 7, 23),
    VIRGO("处女座", "08.23-09.22", R.drawable.constellation_virgo, 8, 23),
    LIBRA("天秤座", "09.23-10.23", R.drawable.constellation_libra, 9, 23),
    SCORPIO("天蝎座", "10.24-11.22", R.drawable.constellation_scorpio, 10, 24),
    SAGITTARIUS("射手座", "11.23-12.21", R.drawable.constellation_sagittarius, 11, 23),
    CAPRICORN("摩羯座", "12.22-01.19", R.drawable.constellation_capricorn, 12, 22),
    AQUARIUS("水瓶座", "01.20-02.18", R.drawable.constellation_aquarius, 1, 20),
    PISCES("双鱼座", "02.19-03.20", R.drawable.constellation_pisces, 2, 19)
}
