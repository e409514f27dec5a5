/*
 * Maps a country code string to a localized display name and to a flag drawable resource id. Both
 * methods switch over the same 51 lowercase codes in the same order, so a code added to one should
 * be added to the other to keep the name and the flag consistent. A code that isn't listed gets
 * the unknow string and the flag_un drawable rather than an error.
 */
package app.country

import com.calveria.wifi.vpn.free.R.drawable as DrawableRes
import app.res.StringRes
import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * Holds no state; each call depends only on its argument and, for names, on the application's
 * resources.
 */
object CountryLookup {
    /**
     * Looks up the string resource for the code and returns it as plain text, so the result is
     * never null. toString drops any styling spans that getText would keep. For example, "de"
     * resolves StringRes.de through the application context, so the text follows the locale of the
     * application's resources.
     */
    fun getCountryName(country: String): String {
        // This is read on every call, so LetsBaseApplication.instance must already be set before
        // any name is requested; the flag lookup has no such dependency.
        val application = LetsBaseApplication.instance
        // Matching is exact and case-sensitive, with no trimming: "us" finds a name, while "US", "
        // us" or "" all reach the else branch.
        when (country) {
            "us" -> {
                // Each branch returns at once, so the when has no fall-through and each call reads
                // only one resource.
                return application.getText(StringRes.us).toString()
            }
            "uk" -> {
                // The name comes from StringRes.uk while the flag for the same code is flag_gb, so
                // the two resources for one code need not share a suffix.
                return application.getText(StringRes.uk).toString()
            }
            "jp" -> {
                return application.getText(StringRes.jp).toString()
            }
            "au" -> {
                return application.getText(StringRes.au).toString()
            }
            "ca" -> {
                return application.getText(StringRes.ca).toString()
            }
            "sg" -> {
                return application.getText(StringRes.sg).toString()
            }
            "de" -> {
                return application.getText(StringRes.de).toString()
            }
            "in" -> {
                // The resource name is written in backticks because in is a Kotlin keyword; the
                // code string itself needs no escaping.
                return application.getText(StringRes.`in`).toString()
            }
            "id" -> {
                return application.getText(StringRes.id).toString()
            }
            "hk" -> {
                return application.getText(StringRes.hk).toString()
            }
            "br" -> {
                return application.getText(StringRes.br).toString()
            }
            "nz" -> {
                return application.getText(StringRes.nz).toString()
            }
            "vn" -> {
                return application.getText(StringRes.vn).toString()
            }
            "se" -> {
                return application.getText(StringRes.se).toString()
            }
            "ru" -> {
                return application.getText(StringRes.ru).toString()
            }
            "kr" -> {
                return application.getText(StringRes.kr).toString()
            }
            "nl" -> {
                return application.getText(StringRes.nl).toString()
            }
            "ae" -> {
                return application.getText(StringRes.ae).toString()
            }
            "th" -> {
                return application.getText(StringRes.th).toString()
            }
            "dk" -> {
                return application.getText(StringRes.dk).toString()
            }
            "ng" -> {
                return application.getText(StringRes.ng).toString()
            }
            "tw" -> {
                return application.getText(StringRes.tw).toString()
            }
            "af" -> {
                return application.getText(StringRes.af).toString()
            }
            "be" -> {
                return application.getText(StringRes.be).toString()
            }
            "cn" -> {
                return application.getText(StringRes.cn).toString()
            }
            "sa" -> {
                return application.getText(StringRes.sa).toString()
            }
            "pl" -> {
                return application.getText(StringRes.pl).toString()
            }
            "ch" -> {
                return application.getText(StringRes.ch).toString()
            }
            "ph" -> {
                return application.getText(StringRes.ph).toString()
            }
            "lu" -> {
                return application.getText(StringRes.lu).toString()
            }
            "fl" -> {
                return application.getText(StringRes.fl).toString()
            }
            "it" -> {
                return application.getText(StringRes.it).toString()
            }
            "no" -> {
                return application.getText(StringRes.no).toString()
            }
            "ir" -> {
                return application.getText(StringRes.ir).toString()
            }
            "my" -> {
                return application.getText(StringRes.my).toString()
            }
            "tm" -> {
                return application.getText(StringRes.tm).toString()
            }
            "fr" -> {
                return application.getText(StringRes.fr).toString()
            }
            "il" -> {
                return application.getText(StringRes.il).toString()
            }
            "za" -> {
                return application.getText(StringRes.za).toString()
            }
            "ie" -> {
                return application.getText(StringRes.ie).toString()
            }
            "ar" -> {
                return application.getText(StringRes.ar).toString()
            }
            "bh" -> {
                return application.getText(StringRes.bh).toString()
            }
            "hu" -> {
                return application.getText(StringRes.hu).toString()
            }
            "es" -> {
                return application.getText(StringRes.es).toString()
            }
            "cl" -> {
                return application.getText(StringRes.cl).toString()
            }
            "cu" -> {
                return application.getText(StringRes.cu).toString()
            }
            "pk" -> {
                return application.getText(StringRes.pk).toString()
            }
            "cz" -> {
                return application.getText(StringRes.cz).toString()
            }
            "er" -> {
                return application.getText(StringRes.er).toString()
            }
            "at" -> {
                return application.getText(StringRes.at).toString()
            }
            "az" -> {
                return application.getText(StringRes.az).toString()
            }
            else -> {
                // This is the fallback for every unlisted code, including the empty string and
                // upper-case codes. It reads the instance again instead of using the local val,
                // with the same result.
                return LetsBaseApplication.instance.getText(StringRes.unknow).toString()
            }
        }
    }

    /**
     * Returns a constant drawable id from the generated resource class imported as DrawableRes. It
     * needs no context, so it works whether or not the application instance is set.
     */
    fun getFlagResId(country: String): Int {
        // This uses the same exact, case-sensitive match as getCountryName, and the two lists must
        // stay aligned. For "jp" both branches exist, giving StringRes.jp and flag_jp, whereas a
        // code added only here would show its flag next to the unknow name.
        when (country) {
            "us" -> {
                // Only the id is returned and callers load the drawable themselves. A drawable
                // missing from resources fails the build, because the R field would not exist.
                return DrawableRes.flag_us
            }
            // "uk" uses the gb flag drawable
            "uk" -> {
                return DrawableRes.flag_gb
            }
            "jp" -> {
                return DrawableRes.flag_jp
            }
            "au" -> {
                return DrawableRes.flag_au
            }
            "ca" -> {
                return DrawableRes.flag_ca
            }
            "sg" -> {
                return DrawableRes.flag_sg
            }
            "de" -> {
                return DrawableRes.flag_de
            }
            "in" -> {
                return DrawableRes.flag_in
            }
            "id" -> {
                return DrawableRes.flag_id
            }
            "hk" -> {
                return DrawableRes.flag_hk
            }
            "br" -> {
                return DrawableRes.flag_br
            }
            "nz" -> {
                return DrawableRes.flag_nz
            }
            "vn" -> {
                return DrawableRes.flag_vn
            }
            "se" -> {
                return DrawableRes.flag_se
            }
            "ru" -> {
                return DrawableRes.flag_ru
            }
            "kr" -> {
                return DrawableRes.flag_kr
            }
            "nl" -> {
                return DrawableRes.flag_nl
            }
            "ae" -> {
                return DrawableRes.flag_ae
            }
            "th" -> {
                return DrawableRes.flag_th
            }
            "dk" -> {
                return DrawableRes.flag_dk
            }
            "ng" -> {
                return DrawableRes.flag_ng
            }
            "tw" -> {
                return DrawableRes.flag_tw
            }
            "af" -> {
                return DrawableRes.flag_af
            }
            "be" -> {
                return DrawableRes.flag_be
            }
            "cn" -> {
                return DrawableRes.flag_cn
            }
            "sa" -> {
                return DrawableRes.flag_sa
            }
            "pl" -> {
                return DrawableRes.flag_pl
            }
            "ch" -> {
                return DrawableRes.flag_ch
            }
            "ph" -> {
                return DrawableRes.flag_ph
            }
            "lu" -> {
                return DrawableRes.flag_lu
            }
            "fl" -> {
                return DrawableRes.flag_fl
            }
            "it" -> {
                return DrawableRes.flag_it
            }
            "no" -> {
                return DrawableRes.flag_no
            }
            "ir" -> {
                return DrawableRes.flag_ir
            }
            "my" -> {
                return DrawableRes.flag_my
            }
            "tm" -> {
                return DrawableRes.flag_tm
            }
            "fr" -> {
                return DrawableRes.flag_fr
            }
            "il" -> {
                return DrawableRes.flag_il
            }
            "za" -> {
                return DrawableRes.flag_za
            }
            "ie" -> {
                return DrawableRes.flag_ie
            }
            "ar" -> {
                return DrawableRes.flag_ar
            }
            "bh" -> {
                return DrawableRes.flag_bh
            }
            "hu" -> {
                return DrawableRes.flag_hu
            }
            "es" -> {
                return DrawableRes.flag_es
            }
            "cl" -> {
                return DrawableRes.flag_cl
            }
            "cu" -> {
                return DrawableRes.flag_cu
            }
            "pk" -> {
                return DrawableRes.flag_pk
            }
            "cz" -> {
                return DrawableRes.flag_cz
            }
            "er" -> {
                return DrawableRes.flag_er
            }
            "at" -> {
                return DrawableRes.flag_at
            }
            "az" -> {
                return DrawableRes.flag_az
            }
            else -> {
                // Unlisted codes, including "", "UK" and misspellings, show flag_un. Callers can't
                // tell this fallback from a real match, because both return a valid id.
                return DrawableRes.flag_un
            }
        }
    }
}
