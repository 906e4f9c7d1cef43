/*
 * Lets an Activity pick a gallery image, scales it to a fixed size, saves it as a JPEG and hands
 * both the file and the bitmap to a listener. The host activity calls pickImage and must forward
 * its own onActivityResult here. Only the pick request code with RESULT_OK is handled. By default
 * the output is a 300x300 face.jpg in the cache directory.
 */
package com.elvador.sequence.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

class PhotoPicker (private val activity: Activity,private val listener: PhotoListener,private var file: File = File(activity.cacheDir.path+"/face.jpg"),private var outputWidth: Int = 300,private var outputHeight: Int = 300,private var aspectX: Int = 1,private var aspectY: Int = 1){

    private val captureRequestCode = 289
    private val pickRequestCode = 290

    fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        activity.startActivityForResult(intent, pickRequestCode)
        activity.overridePendingTransition(0, 0)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                pickRequestCode -> {
                    data?.let {
                        // The image is scaled to outputWidth by outputHeight regardless of its own
                        // proportions, so a non-square image is stretched.
                        var bitmap = Bitmap.createScaledBitmap(
                                MediaStore.Images.Media.getBitmap(activity.contentResolver,data.data),
                                outputWidth,
                                outputHeight,
                                true
                        )
                        // Writes at JPEG quality 80. use closes the stream before the listener
                        // runs, so the file is complete by then, and each pick overwrites the same
                        // file.
                        FileOutputStream(file).use { bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                80,
                                it
                        ) }
                        listener.onPhotoPicked(file,bitmap)
                    }
                }
            }
        }
    }

    interface PhotoListener {
        fun onPhotoPicked(file: File, bitmap: Bitmap)
    }
}
