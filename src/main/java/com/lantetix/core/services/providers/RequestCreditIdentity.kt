/*
 * Returns its input string unchanged, for use where a string transform is expected.
 */
package com.lantetix.core.services.providers

object RequestCreditIdentity : (String) -> String {

    override fun invoke(input: String) = input

}
