/*
 * Filters asset symbols by a text query and ranks them, matching the asset name and exchange code
 * without regard to case.
 */
package com.elladex.utils

import com.elladex.models.Asset

import java.util.Locale

object SearchUtils {

    @JvmStatic
    fun search(assets: Map<String, Asset>,
               symbols: ArrayList<String>,
               query: String): List<String> {
        val lowerInput = query.lowercase(Locale.getDefault())
        // Symbols with no entry in assets are dropped, and each of the four filters walks this
        // lazy sequence again.
        val sequence = symbols
                .asSequence()
                .mapNotNull { assets[it] }
        val nameStartsFrom = sequence.filter {
            it.name.startsWith(lowerInput, ignoreCase = true)
        }
        val codeStartsFrom = sequence.filter {
            it.exchangeCode!!.startsWith(lowerInput, ignoreCase = true)
        }
        val nameKeyWordMatching = sequence.filter {
            it.name.contains(lowerInput, ignoreCase = true)
        }
        val codeKeyWordMatching = sequence.filter {
            it.exchangeCode!!.contains(lowerInput, ignoreCase = true)
        }
        // The order of the filters sets the rank: name prefix, code prefix, name substring, then
        // code substring. distinct keeps each symbol at its first, best-ranked place, and an empty
        // query matches every asset.
        return nameStartsFrom
                .plus(codeStartsFrom)
                .plus(nameKeyWordMatching)
                .plus(codeKeyWordMatching)
                .mapNotNull { it.symbol }
                .toList()
                .distinct()
    }
}
