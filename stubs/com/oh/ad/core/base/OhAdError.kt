// Stand-in for the maker's ad library error (com.oh.ad.core.base.OhAdError); not the real library.
package com.oh.ad.core.base

class OhAdError(val code: Int, val message: String) {
    override fun toString() = "OhAdError(code = $code, message = $message)"

    companion object {
        @JvmStatic
        fun create(code: Int, message: String) = OhAdError(code, message)
    }
}
