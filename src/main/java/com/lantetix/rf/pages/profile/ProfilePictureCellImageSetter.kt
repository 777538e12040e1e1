/*
 * Shows a BioIdentity's profile picture in the picture cell or, when there is none, a grey
 * placeholder person icon with a border.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.rf.R
import kotlin.jvm.internal.Lambda

internal class ProfilePictureCellImageSetter(
    private val cell: ProfilePresenter.ProfilePictureCell,
) : Lambda<Unit>(1), Function1<BioIdentity, Unit> {

    override fun invoke(it: BioIdentity) {
        // With a real picture, the colour filter and border width are set to 0, so the placeholder
        // styling does not stay on the image.
        if (it.profilePicture != null) {
            cell.binding.cellProfilePictureMainPicture.setImageBitmap(it.profilePicture)
            cell.binding.cellProfilePictureMainPicture.setColorFilter(0)
            cell.binding.cellProfilePictureMainPicture.borderWidth = 0
        } else {
            cell.binding.cellProfilePictureMainPicture.setImageResource(R.drawable.ph_person)
            cell.binding.cellProfilePictureMainPicture.setColorFilter(cell.colorCompat(R.color.grey_light))
            // The border is 1 dp, converted to pixels through the cell's dp2px extension.
            cell.binding.cellProfilePictureMainPicture.borderWidth = with(cell) { 1.dp2px() }
            cell.binding.cellProfilePictureMainPicture.borderColor =
                cell.colorCompat(R.color.grey_light)
        }
    }
}
