/*
 * Models a tradable instrument that Gson fills from JSON using the keys named on each field.
 * Nested blocks (amount range, working hours, crypto data) are held whole and read through
 * flattened getters. The amount and working-hour getters dereference with !!, so callers must
 * already know the block exists. The crypto getters fall back to empty strings. Most fields have
 * private setters, so only deserialization sets them. isTradable and isFavorite stay writable from
 * outside.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

class Asset {
    @SerializedName("symbol")
    var symbol: String? = null
        private set

    @SerializedName("description")
    var description: String? = null
        private set

    private var mName: String = ""
    /**
     * The getter returns the stored text with each "+" turned into a space, so setting "Gold+Spot"
     * reads back "Gold Spot". The raw text stays in mName.
     */
    var name: String
        get() = mName.replace("+", " ")
        set(value) {
            mName = value
        }

    @SerializedName("isAllowedForTrading")
    @get:JvmName("getIsAllowedForTrading")
    var isAllowedForTrading: Boolean = false
        private set

    @SerializedName("amountRange")
    var amountRange: AmountRange? = null
        private set

    /**
     * These four read amountRange with !!, so each throws NullPointerException when the JSON
     * carried no amountRange.
     */
    val amountMin get() = amountRange!!.min
    val amountMax get() = amountRange!!.max
    val amountDefault get() = amountRange!!.default
    val amountJumps get() = amountRange!!.jumps

    @SerializedName("assetType")
    var assetType: String? = null
        private set

    @SerializedName("workingHours")
    private val mWorkingHours: WorkingHours? = null
    /**
     * hasDaily itself throws if the workingHours block is absent. When it returns false, dailyFrom
     * and dailyTo throw because mDaily is null.
     */
    val hasDaily get() = mWorkingHours!!.mDaily != null
    val dailyFrom get() = mWorkingHours!!.mDaily!!.mFrom
    val dailyTo get() = mWorkingHours!!.mDaily!!.mTo

    /**
     * True when a start entry exists. workingHoursEndDay reads mEnd with !!, so it also needs an
     * end entry.
     */
    val hasWorkingHoursDays get() = mWorkingHours!!.mStart != null
    val workingHoursStartDay get() = mWorkingHours!!.mStart!!.mDay
    val workingHoursEndDay get() = mWorkingHours!!.mEnd!!.mDay

    @SerializedName("cryptoData")
    private val mCryptoData: CryptoData? = null
    /**
     * A missing cryptoData block, or a missing value inside it, yields "" rather than null.
     */
    val marketCap get() = mCryptoData?.mMarketCap ?: ""
    val dailyVolume get() = mCryptoData?.mDailyVolume ?: ""
    val circulatingSupply get() = mCryptoData?.mCirculatingSupply ?: ""
    val totalSupply get() = mCryptoData?.mTotalSupply ?: ""
    val maxSupply get() = mCryptoData?.mMaxSupply ?: ""

    @SerializedName("contractExpiration")
    val contractExpiration: String = ""

    /**
     * Defaults such as 0.0001 here and 0.5 below hold only when the key is absent; otherwise Gson
     * sets the val to the parsed value.
     */
    @SerializedName("pipValue")
    val pipValue: Float = 0.0001F

    @SerializedName("regulationOpenSLFactor")
    val regulationOpenSlFactor: Double = 0.5

    @SerializedName("leverage")
    var leverage: Int = 0
        private set

    @SerializedName("spread")
    var spread: Float = 0F
        private set

    var units: String = ""

    @SerializedName("xchngCode")
    var exchangeCode: String? = null
        private set

    @SerializedName("quotePrecision")
    var quotePrecision: Int = 0
        private set

    var nbcUnits: String = ""

    @SerializedName("category")
    var category: String? = null
        private set

    @SerializedName("isTradable")
    @get:JvmName("getIsTradable")
    var isTradable: Boolean = false

    @SerializedName("popularityWorldwide")
    private val mPopularityWorldwide: Int = 0

    @SerializedName("popularityRegional")
    private val mPopularityRegional: Int = 0

    @SerializedName("isFixedMargin")
    var isFixedMargin: Boolean = false
        private set

    @SerializedName("isFavorite")
    @get:JvmName("getIsFavorite")
    @set:JvmName("setIsFavorite")
    var isFavorite: Boolean = false

    enum class AssetType {
        FOREX, Currencies, COMMODITIES, Indices, Stocks, OTHER, FutureIndices, ETF, CryptoCurrencies
    }

    /**
     * Start carries a from time and a day, and End an until time and a day. Asset exposes only the
     * two day values and the daily from/to strings.
     */
    private class WorkingHours {
        @SerializedName("daily")
        val mDaily: Daily? = null

        @SerializedName("start")
        val mStart: Start? = null

        @SerializedName("end")
        val mEnd: End? = null

        class Daily {
            @SerializedName("from")
            val mFrom: String? = null

            @SerializedName("to")
            val mTo: String? = null
        }

        class Start {
            @SerializedName("from")
            val mFrom: String? = null

            @SerializedName("day")
            val mDay = 0
        }

        class End {
            @SerializedName("until")
            val mUntil: String? = null

            @SerializedName("day")
            val mDay = 0
        }
    }

    /**
     * Each bound defaults to 0.0 when its key is missing, so a present but empty range reports
     * zeros everywhere.
     */
    class AmountRange {
        @SerializedName("min")
        val min: Double = 0.0

        @SerializedName("max")
        val max: Double = 0.0

        @SerializedName("default")
        val default: Double = 0.0

        @SerializedName("jumps")
        val jumps: Double = 0.0
    }

    private inner class CryptoData {
        @SerializedName("marketCap")
        val mMarketCap: String? = null

        @SerializedName("dailyVolume")
        val mDailyVolume: String? = null

        @SerializedName("circulatingSupply")
        val mCirculatingSupply: String? = null

        @SerializedName("totalSupply")
        val mTotalSupply: String? = null

        @SerializedName("maxSupply")
        val mMaxSupply: String? = null
    }
}
