package com.lantetix.rf.pages.main

/**
 * Mapper uit endTrip: combineert pair met de tripstatus tot een Triple.
 */
internal class EndTripTripleMapper(
    private val pair: Pair<Boolean, String>
) : (Pair<Int, Int>) -> Triple<Boolean, String, Pair<Int, Int>?> {
    /**
     * Keeps the audit flag and text, adding the fetched trip status.
     */
    override fun invoke(it: Pair<Int, Int>) = Triple(pair.first, pair.second, it)
}
