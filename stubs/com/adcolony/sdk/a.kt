// Stand-in for AdColony's class `a`, which no registry here serves: it keeps an instance in its
// static field `a`, which AdManager clears.
package com.adcolony.sdk

class a {
    companion object {
        @JvmField
        var a: a? = a()
    }
}
