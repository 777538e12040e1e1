// Stand-in for the AWS SDK (com.amazonaws.regions): a region is only its name here.
package com.amazonaws.regions

class Region private constructor(val name: String) {
    companion object {
        @JvmStatic
        fun getRegion(name: String): Region = Region(name)
    }
}
