/*
 * Mutable builder state for a shared photo, which can be filled from an existing SharePhoto.
 */
package share.photo

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.share.model.SharePhoto

class SharePhotoContentBuilder : ShareParamsBuilder() {
  companion object

  var bitmap: Bitmap? = null
  var imageUri: Uri? = null
  var userGenerated: Boolean = false
  var caption: String? = null

  fun populateFrom(photo: SharePhoto?) {
    // A null photo leaves all fields unchanged. Otherwise its parameters are merged in, replacing
    // any equal keys.
    if (photo == null) {
      return
    }
    parameters.putAll(photo.parameters)
    bitmap = photo.q
    imageUri = photo.X
    userGenerated = photo.Y
    caption = photo.Z
  }
}
