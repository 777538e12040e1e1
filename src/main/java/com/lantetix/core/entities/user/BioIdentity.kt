/*
 * Represents a person by a uid, which defaults to a random UUID, plus an optional name, picture
 * and face signature vector. Equality and hashing use only the uid. similarTo compares two
 * signatures by cosine similarity rescaled to [0, 1], and rem exposes the same result as an infix
 * operator.
 */
package com.lantetix.core.entities.user

import android.graphics.Bitmap
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.utils.face.signature.FaceSignature
import java.util.UUID
import kotlin.math.sqrt

open class BioIdentity (
    @Expose @SerializedName("uid") val uid: String = UUID.randomUUID().toString(),
    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("profile_picture") var profilePicture: Bitmap? = null,
    @Expose @SerializedName("signature") var signature: FloatArray? = null,
) {

    /**
     * The new instance shares the source's signature array rather than copying it.
     */
    protected constructor(bioId: BioIdentity):
            this(bioId.uid, bioId.name, bioId.profilePicture, bioId.signature)

    infix fun rem(other: BioIdentity): Float = similarTo(other)

    fun similarTo(other: BioIdentity): Float {
        val a = this.signature
        val b = other.signature
        // Both signatures must exist and match FaceSignature.SIGNATURE_SIZE in length, otherwise a
        // plain Exception is thrown.
        if (a == null || b == null) throw Exception ("Not Comparable")
        else if (a.size != FaceSignature.SIGNATURE_SIZE) throw Exception ("Not Comparable")
        else if (a.size != b.size) throw Exception ("Not Comparable")
        else {
            var xy = 0f
            var xx = 0f
            var yy = 0f

            for (i in 0 until FaceSignature.SIGNATURE_SIZE) {
                xy += a[i] * b[i]
                xx += a[i] * a[i]
                yy += b[i] * b[i]
            }
            // Cosine similarity: a=(1,0) and b=(0,1) give 0, which maps to 0.5; identical vectors
            // give 1; an all-zero signature yields NaN.
            val correlation = xy / sqrt(xx) / sqrt(yy)

            // maps the correlation from [-1, 1] to [0, 1]
            return (1 + correlation) / 2
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BioIdentity
        if (uid != other.uid) return false
        return true
    }

    override fun hashCode(): Int = uid.hashCode()
}
