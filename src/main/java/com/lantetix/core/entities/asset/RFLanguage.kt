/*
 * Keeps one language's texts keyed by id. Lookups fall back to the id itself, merges overwrite
 * existing ids, and key comparisons report extra and missing entries.
 */
package com.lantetix.core.entities.asset

class RFLanguage(val languageCode: String, pool: HashMap<String,String>) {

    val pool: HashMap<String,String>

    constructor(languageCode: String, pool: Map<String,String>):this(languageCode, HashMap(pool)){}

    @Synchronized
    fun replace(pool: Map<String, String>): RFLanguage {
        // Incoming values overwrite entries that have the same id.
        this.pool.putAll(pool)
        return this
    }

    /**
     * For example, pool {a,b} with keys [b,c,c] gives ({a}, [c]), because duplicate keys collapse
     * in the set.
     */
    fun extractDifferences(keys: Iterable<String>): Pair<Map<String, String>, List<String>> {
        val sKeys = keys.toHashSet()
        val rLanguage = LinkedHashMap<String, String>()
        val rKeys = ArrayList<String>()

        for (entry in pool) {
            if (!sKeys.contains(entry.key)) {
                rLanguage[entry.key] = entry.value
            }
        }
        for (key in sKeys) {
            if(!pool.containsKey(key)){
                rKeys.add(key)
            }
        }
        return rLanguage to rKeys
    }

    fun getText(id: String) = pool.get(id) ?: id

    init{
        this.pool = pool
    }
}
