/*
 * Computes minimum, maximum and default stop-loss and take-profit amounts for a position, and
 * converts between a price level and the money amount it stands for. The minimum path turns a
 * quote into a boundary rate with calculateRateMin, then into money with rateToAmount, using
 * calculateToGain for the sign. The default path builds its own estimate and falls back to a
 * multiple of the minimum. Margin-based amounts are floored to whole cents.
 */
package com.elladex.utils

import com.elladex.models.Asset
import com.elladex.models.Position
import com.elladex.models.Quote
import com.elladex.models.TradingSettings
import com.elladex.models.enums.OrderSide
import com.elladex.ui.trading.SlTpValueType
import com.elladex.ui.trading.SlTpValueType.STOP_LOSS
import com.elladex.ui.trading.SlTpValueType.TAKE_PROFIT
import com.elladex.utils.extensions.round
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.sqrt

object AssetsUtils {

    @JvmStatic
    fun calculateMinimumSlTp(dealRate: Double,
                             askBid: Double,
                             position: Position,
                             asset: Asset,
                             quote: Quote,
                             tradingSettings: TradingSettings,
                             valueType: SlTpValueType,
    ): Double {
        // Stop loss and take profit each have their own minimum distance from the market, given as
        // a percentage.
        val distanceRate = if (valueType == STOP_LOSS)
            tradingSettings.stopLossMinDistanceRate
        else
            tradingSettings.takeProfitMinDistanceRate
        val rateMin: Double = calculateRateMin(askBid,
                asset,
                distanceRate.toDouble(),
                valueType,
                position.side)
        // The result is never below 0.01, because rateToAmount already clamps at zero before the
        // cent is added.
        return maxOf(0.0,
                rateToAmount(rateMin,
                        dealRate,
                        position.amount,
                        calculateToGain(position.side, valueType),
                        quote.nbc2AbcValue)) + 0.01
    }

    /**
     * A buy starts from askBid minus the spread in price units, and a sell from askBid plus it.
     * The rate then moves by minDistance percent, downward for buy stop loss and sell take profit
     * and upward otherwise. For example, a buy stop loss with askBid 1.2000, spread 2, pipValue
     * 0.0001 and minDistance 1 gives 1.1998 × 0.99 = 1.187802.
     */
    private fun calculateRateMin(askBid: Double, asset: Asset, minDistance: Double, valueType: SlTpValueType, orderSide: OrderSide): Double {
        val midPoint = if (orderSide == OrderSide.Buy)
            askBid - asset.spread * asset.pipValue
        else
            askBid + asset.spread * asset.pipValue

        // minDistance is a percentage of the rate
        var aplicationRate = 1 + minDistance / 100.0
        val aplicationRateDistanceHalf = 1 - minDistance / 100.0
        // Any side other than Buy or Sell is rejected with IllegalArgumentException.
        when (orderSide) {
            OrderSide.Buy ->
                if (valueType == STOP_LOSS) {
                    aplicationRate = aplicationRateDistanceHalf
                }
            OrderSide.Sell ->
                if (valueType != STOP_LOSS) {
                    aplicationRate = aplicationRateDistanceHalf
                }
            else -> throw IllegalArgumentException()
        }
        return midPoint * aplicationRate
    }

    /**
     * A stop loss on a fixed-margin asset is capped by a share of the position's value. Every
     * other case caps at factorM × balance + factorK × margin, so M 0.5, K 2, balance 1000 and
     * margin 12 give 524.
     */
    @JvmStatic
    fun calculateMaximumSlTp(position: Position,
                             asset: Asset,
                             quote: Quote,
                             balance: Double,
                             tradingSettings: TradingSettings,
                             valueType: SlTpValueType,
    ): Double =
            if (valueType == STOP_LOSS && asset.isFixedMargin) {
                getMaximumPotentialLoss(asset.regulationOpenSlFactor,
                        position.amount,
                        asset.leverage,
                        quote.bc2AbcValue)
            } else {
                val factorK = if (valueType == STOP_LOSS)
                    tradingSettings.maxSlFactorK
                else
                    tradingSettings.maxTpFactorK
                val factorM = if (valueType == STOP_LOSS)
                    tradingSettings.maxSlFactorM
                else
                    tradingSettings.maxTpFactorM
                val marketRate = if (position.side == OrderSide.Buy)
                    quote.askValue
                else
                    quote.bidValue
                val margin = calculateRequiredMargin(
                        marketRate,
                        position.amount,
                        asset.leverage,
                        quote.nbc2AbcValue)
                factorM * balance + factorK * margin
            }

    /**
     * Floors to whole cents, so price 1.2, amount 1000, nbc2Abc 1 and leverage 100 give 12.0.
     */
    private fun calculateRequiredMargin(price: Double, amount: Double, leverage: Int, nbc2Abc: Double): Double =
            floor(price * amount * nbc2Abc / leverage * 100) / 100

    private fun getMaximumPotentialLoss(regulationOpenSLFactor: Double, amount: Double, leverage: Int, bc2abc: Double): Double {
        // A regulation factor that is not positive falls back to 0.5; with amount 1000, leverage
        // 100 and bc2abc 1 the result is then 5.0.
        val factor = if (regulationOpenSLFactor > 0)
            regulationOpenSLFactor
        else
            0.5
        return floor(factor * (amount / leverage * bc2abc) * 100) / 100
    }

    @JvmStatic
    fun calculateDefaultSlTp(
            dealRate: Double,
            askBid: Double,
            position: Position,
            asset: Asset,
            quote: Quote,
            tradingSettings: TradingSettings,
            valueType: SlTpValueType,
    ): Double {
        val marketRate = if (position.side == OrderSide.Buy)
            quote.askValue
        else
            quote.bidValue
        val roundedProfitLoss = calculateSpreadProfitLoss(position.amount,
                asset,
                quote)
        val margin = calculateRequiredMargin(
                marketRate,
                position.amount,
                asset.leverage,
                quote.nbc2AbcValue)
        // Spread cost plus 2.5% of margin times the square root of leverage: 0.2 + 12 × 0.025 × 10
        // = 3.2, which round turns into 3.0, with halves going to the even neighbour.
        val corrected = roundedProfitLoss + margin * 0.025 * sqrt(asset.leverage.toDouble())
        val result = round(corrected)
        val minSlTp = calculateMinimumSlTp(dealRate,
                askBid,
                position,
                asset,
                quote,
                tradingSettings,
                valueType)
        // An estimate that is not above the minimum is replaced by 1.5 × the minimum, so the
        // default always exceeds the minimum.
        return if (result <= minSlTp)
            minSlTp * 1.5
        else
            result
    }

    private fun calculateSpreadProfitLoss(dealAmount: Double, asset: Asset, quote: Quote): Double {
        return (dealAmount * asset.spread * asset.pipValue * quote.nbc2AbcValue).round(2)
    }

    /**
     * True when the level lies above the deal price, which is a sell stop loss or a buy take
     * profit, matching the direction calculateRateMin moves.
     */
    @JvmStatic
    fun calculateToGain(side: OrderSide, valueType: SlTpValueType): Boolean =
            when (valueType) {
                STOP_LOSS -> side == OrderSide.Sell
                TAKE_PROFIT -> side != OrderSide.Sell
            }

    /**
     * Price difference times deal amount, converted by nbc2Abc, with the sign chosen by toGain.
     * For example, rate 1.187802, deal 1.1998, amount 1000, toGain false and nbc2Abc 1 give
     * 11.998; negative results become 0.
     */
    @JvmStatic
    fun rateToAmount(rate: Double, dealPrice: Double, dealAmount: Double, toGain: Boolean, nbc2Abc: Double): Double =
            maxOf(0.0, (if (toGain) 1 else -1) * (rate - dealPrice) * dealAmount * nbc2Abc)

    /**
     * The inverse of rateToAmount: amount 11.998 with the same inputs gives back 1.187802, and
     * levels below zero become 0.
     */
    @JvmStatic
    fun amountToRate(amount: Double, dealPrice: Double, dealAmount: Double, toGain: Boolean, nbc2Abc: Double): Double =
            maxOf(0.0, dealPrice + (if (toGain) 1 else -1) * amount / nbc2Abc / dealAmount)
}
